/*
 * Deletes depth-first, because a directory can be removed only when empty; listFiles gives null
 * for a plain file, which ends the recursion.
 */
package com.bm001.jfe.util;

import java.io.File;

public class FileUtil {

    /**
     * 删除文件或文件夹（含其中所有文件）
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
