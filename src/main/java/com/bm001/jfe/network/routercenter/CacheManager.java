/*
 * Singleton that maps each Router to a file in a download cache and writes downloaded route files
 * there. The cache root is the app's external "download" files directory when storage is mounted,
 * otherwise files/download under internal storage. saveRouter, getRouterLocalFile and hasRouter
 * each build the same path (root + uri scheme + hash of remote_file + "." + URL extension), so a
 * change to that formula must be made in all three places. getRouterLocalFile reports a cached
 * file at once; otherwise it queues a DownloadManager job on SerialExecutor, and that job later
 * calls saveRouter.
 */
package com.bm001.jfe.network.routercenter;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.bm001.jfe.base.Constant;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.FileUtil;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.StrUtils;
import com.bm001.jfe.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheManager {
    private String basePath;
    public static String BUNDLE = "bundle";
    public static String DOWNLOAD = "download";
    /*临时文件 后缀*/
    public static final String FILE_TEMP = ".temp";
    /**
     * Eager static init runs the constructor when the class loads, so AppContext.getInstance()
     * must already return a context by then.
     */
    private static CacheManager sCacheManager = new CacheManager();

    private CacheManager() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File cache = AppContext.getInstance().getExternalFilesDir(DOWNLOAD);
            if (cache != null) {
                // The trailing separator lets later code append the scheme directly.
                basePath = cache.getPath() + File.separator;
            }
        }
        // Fallback covers both unmounted storage and getExternalFilesDir returning null.
        if (StrUtils.isNull(basePath)) {
            basePath = AppContext.getInstance().getFilesDir().getPath() + File.separator + DOWNLOAD + File.separator;
        }
        LogUtils.d("baseFile:" + basePath);
    }

    public static CacheManager getInstance() {
        return sCacheManager;
    }

    public String getBasePath() {
        return basePath;
    }

    public void saveRouter(Router router, InputStream is) throws IOException {
        String[] uris = router.getUri().split("://");
        String path = basePath + uris[0] + File.separator + Utils.hash(router.getRemote_file()) + "." + MimeTypeMap.getFileExtensionFromUrl(router.getRemote_file());
        String path_temp = basePath + uris[0] + File.separator + Utils.hash(router.getRemote_file()) + "." + MimeTypeMap.getFileExtensionFromUrl(router.getRemote_file()) + FILE_TEMP;
        File targetFile = new File(path);
        File targetFileParent = targetFile.getParentFile();
        if (!targetFileParent.exists()) {
            targetFileParent.mkdirs();
        }
        // An already cached file ends the call without writing, and local_remote_file is not set
        // on this path.
        if (targetFile.exists()) {
            return;
        }
        File targetTempFile = new File(path_temp);
        // A leftover temp file from an earlier interrupted write is discarded before writing
        // starts fresh.
        if (targetTempFile.exists()) {
            targetTempFile.delete();
        }
        targetTempFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(targetTempFile, false);

        int byteCount = 0;
        byte[] buffer = new byte[1024];
        // With the split flag on, the bundled Constant.COMMON_BUNDLE asset is written first and
        // the download is appended, so the cached file is the common bundle followed by the route
        // content.
        if (router.getProperties() != null && router.getProperties().getSplit()) {
            InputStream common = AppContext.getInstance().getAssets().open(Constant.COMMON_BUNDLE);
            while ((byteCount = common.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            common.close();
        }
        while ((byteCount = is.read(buffer)) != -1) {
            fos.write(buffer, 0, byteCount);
        }
        is.close();
        fos.flush();
        fos.close();
        // The rename happens only after flush and close, so the final path never holds a partly
        // written file; the local path is recorded only after the rename.
        renameFile(path_temp);
        router.setLocal_remote_file(path);
    }

    /**
     * Deletes every entry of filePath whose absolute path differs from targetPath.
     */
    private void deleteOutdateFile(File filePath, String targetPath) {
        File[] files = filePath.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getAbsolutePath().equals(targetPath)) {
                FileUtil.deleteFile(files[i]);
            }
        }
    }

    /**
     * 修改文件名
     *
     * @param oldPath 原文件名
     */
    private void renameFile(String oldPath) throws IOException {
        try {
            File file = new File(oldPath);
            if (file.exists()) { // 判断文件是否存在
                // replace removes every ".temp" occurrence in the path, not only the suffix.
                String newPath = oldPath.replace(FILE_TEMP, "");
                if (!file.renameTo(new File(newPath))) {
                    throw new IOException("rename file fail");
                }
            } else {
                LogUtils.i("file", "file not exist");
            }
        } catch (Exception e) {
            // Every failure, including the renameTo failure above, is rethrown with this one
            // message, so callers cannot tell the two apart. A missing temp file is only logged
            // and does not throw.
            throw new IOException("没有下载到临时文件");
        }
    }

    public void getRouterLocalFile(Router router, DownloadManager.DownloadRouterCallBack callBack) {

        // A null router fails at once through callBack; unlike the branch below, callBack is not
        // null-checked here.
        if (router == null) {
            callBack.onFailure("router == null");
            return;
        }
        String[] uris = router.getUri().split("://");
        String path = basePath + uris[0] + File.separator + Utils.hash(router.getRemote_file()) + "." + MimeTypeMap.getFileExtensionFromUrl(router.getRemote_file());
        File targetFile = new File(path);
        //当前路由远程文件的本地地址
        router.setLocal_remote_file(path);
        if (targetFile.exists()) {
            if (callBack != null) {
                callBack.onSuccess(router);
            }
        } else {
            // Queued under remote_file together with callBack; DownloadManager later looks up the
            // callback by that same key, reports the result to it, and removes it. scheduleNext is
            // then called so the queue can run.
            SerialExecutor.getInstance().add(router.getRemote_file(), callBack, new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().downloadRouter(router, callBack);
                }
            });
            SerialExecutor.getInstance().scheduleNext();
        }
    }

    /**
     * Uses the same path formula as saveRouter but only checks that the file exists, without
     * downloading anything.
     */
    public boolean hasRouter(Router router) {
        String[] uris = router.getUri().split("://");
        String path = basePath + uris[0] + File.separator + Utils.hash(router.getRemote_file()) + "." + MimeTypeMap.getFileExtensionFromUrl(router.getRemote_file());
        File targetFile = new File(path);
        return targetFile.exists();
    }
}
