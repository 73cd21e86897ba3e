/*
 * Reads the file in one readFully call into a buffer sized to its length, then encodes it with
 * NO_WRAP, so the Base64 text has no line breaks.
 */
package com.bm001.jfe.util;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ImgHelp {

    /** 文件内容的 Base64，读不到时为 null */
    public static String imgToBase64(String path) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
