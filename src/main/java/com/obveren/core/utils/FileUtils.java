/*
 * Provides file helpers. It locates an "open" cache directory and builds shareable URIs for its
 * files. It downloads a URL on a background thread into a ".tmp" sibling and renames it into
 * place, delivering callbacks on the main thread. It measures and deletes file trees recursively,
 * and extracts zip archives while rejecting entries that would land outside the target directory.
 */
package com.obveren.core.utils;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.obveren.core.base.AppContext;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 */

public class FileUtils {

    /**
     * Only builds the path; the file itself is not created.
     */
    public static File getCacheFile(String fileName) {
        return new File(getOpenDir(), fileName);
    }

    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(AppContext.getApplication(),
                AppContext.getApplication().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getCacheFileUri(String fileName) {
        return getFileUri(getCacheFile(fileName));
    }

    public static File uriToFile(Uri uri) {
        String path = uri.toString().replace("content://" + AppContext.getApplication().getPackageName() + ".fileprovider", AppContext
            .getApplication().getExternalCacheDir().getAbsolutePath());
        return new File(path);
    }

    public static File getOpenDir() {
        File photoDir = null;
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            // Index 0 is the primary external storage's cache directory.
            File[] sdCardFiles = ContextCompat.getExternalCacheDirs(AppContext.getApplication());
            if (sdCardFiles.length > 0) {
                photoDir = sdCardFiles[0];
            } else {

                photoDir = AppContext.getApplication().getExternalCacheDir();
            }
        } else {
            photoDir = AppContext.getApplication().getCacheDir();
        }

        // The "open" subdirectory is created on demand; a `mkdirs` failure is ignored, so the
        // returned directory may not exist.
        File openDir = new File(photoDir, "open");
        if (!openDir.exists()) {
            openDir.mkdirs();
        }

        return openDir;
    }

    /**
     * 下载进度回调
     */
    public interface ProgressCallback extends DownloadCallback {
        /**
         * 下载进度回调
         * @param totalProgress 总进度，0 - 100
         * @param totalLength 总长度
         */
        void onProgress(int totalProgress, long totalLength);
    }

    /**
     * 下载回调接口
     *
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    public static void downloadFile(final String fileUrl, final File file, DownloadCallback downloadCallback) {
        downloadFile(fileUrl, null, file, downloadCallback);
    }

    /**
     * Each call starts a new thread; every callback is posted to the main looper.
     */
    public static void downloadFile(final String fileUrl, final Map<String, String> header, final File file, DownloadCallback downloadCallback) {
        new Thread(new Runnable() {
            private Handler handler = new Handler(Looper.getMainLooper());
            DownloadCallback callback = downloadCallback;

            @Override public void run() {
                // Locking on the interned path serializes downloads to the same target. A second
                // caller waits, then finds the finished file and succeeds without a network
                // request.
                synchronized (file.getPath().intern()) {
                    if (file.exists()) {
                        // An existing file counts as success, reported on the main thread like
                        // every other result.
                        notifySuccess();
                        return;
                    }

                    FileOutputStream fos = null;
                    HttpURLConnection httpConn = null;
                    // Data is written to the ".tmp" sibling first, so a partial download never
                    // appears at the final path.
                    File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
                    boolean success = false;
                    try {
                        if (tempFile.exists()) {
                            // A leftover temp file from an earlier failed attempt is cleared here.
                            tempFile.delete();
                        }
                        URL url = new URL(fileUrl);
                        httpConn = (HttpURLConnection) url.openConnection();

                        if (header != null && !header.isEmpty()) {
                            for (Map.Entry<String, String> headerEntry : header.entrySet()) {
                                httpConn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                            }
                        }
                        httpConn.connect();

                        int responseCode = httpConn.getResponseCode();

                        // Codes 301 to 399 with a Location header restart the download on a new
                        // thread, using the overload without custom headers. A 3xx response
                        // lacking Location falls through, and its body is written out.
                        if (responseCode > 300 && responseCode < 400) {
                            String redirectUrl = httpConn.getHeaderField("Location");
                            if (redirectUrl != null) {
                                downloadFile(redirectUrl, file, callback);
                                return;
                            }
                        } else if (responseCode == HttpURLConnection.HTTP_OK || responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                            // 成功
                        } else {
                            MobclickAgent.reportError(AppContext.getApplication(), "FileUtil：服务器响应错误");
                            notifyFailure();
                            return;
                        }

                        fos = new FileOutputStream(tempFile, false);

                        InputStream is = httpConn.getInputStream();

                        byte[] buffer = new byte[20480];

                        int size = 0;
                        long len = 0;
                        ProgressCallback[] progressCallback = new ProgressCallback[1];
                        if (callback instanceof ProgressCallback) {
                            progressCallback[0] = (ProgressCallback) callback;
                        }
                        String contentLength = httpConn.getHeaderField("content-length");
                        // A missing or non-numeric Content-Length gives -1.
                        long fileLength = parseContentLength(contentLength);

                        // The first pass writes zero bytes; the final read of -1 adds nothing.
                        do {
                            fos.write(buffer, 0, size);
                            size = is.read(buffer);
                            len += Math.max(size, 0);
                            // Without a known length (chunked or empty answers) no progress is
                            // reported.
                            if (progressCallback[0] != null && fileLength > 0) {
                                handler.removeCallbacks(null);
                                // For example, with a `fileLength` of 1000 and 250 bytes read so
                                // far, this posts 25. A progress post is queued after every read.
                                notifyProgress(progressCallback, fileLength, (int) (100L * len / fileLength));
                            }
                        } while (size != -1);

                        fos.flush();
                        success = true;
                    } catch (final Throwable e) {
                        MobclickAgent.reportError(AppContext.getApplication(), "FileUtil：下载异常" + Log.getStackTraceString(e));
                        notifyFailure();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                ExceptionReporter.report(e);
                            }
                        }
                        if (httpConn != null) {
                            httpConn.disconnect();
                        }

                        // The rename happens only after the stream is closed. If it fails, the
                        // temp file is deleted, a toast is shown and failure is reported.
                        if (success) {
                            if (tempFile.renameTo(file)) {
                                notifySuccess();
                            } else {
                                tempFile.delete();
                                ToastUtils.show("FileUtil：文件夹重命名失败");
                                MobclickAgent.reportError(AppContext.getApplication(), "FileUtil：文件夹重命名失败");
                                notifyFailure();
                            }
                        }
                    }
                }
            }


            // Exceptions from the callback are reported on the main thread instead of propagating
            // into the looper.
            private void notifyFailure() {
                handler.post(() -> {
                    try {
                        callback.onFailure();
                    } catch (Exception e1) {
                        ExceptionReporter.report(e1);
                    }
                });
            }

            private void notifySuccess() {
                handler.post(() -> {
                    try {
                        callback.onSuccess();
                    } catch (Exception e1) {
                        ExceptionReporter.report(e1);
                    }
                });
            }

            private void notifyProgress(ProgressCallback[] progressCallback, long fileLength, int totalProgress) {
                handler.post(() -> {
                    try {
                        progressCallback[0].onProgress(totalProgress, fileLength);
                    } catch (Exception e1) {
                        ExceptionReporter.report(e1);
                    }
                });
            }
        }).start();
    }

    /**
     * Null or non-numeric input is reported and yields -1.
     */
    static private long parseContentLength(String fileLength) {
        long flen = -1;
        try {
            flen = Long.parseLong(fileLength);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return flen;
    }

    /**
     * 获取文件/文件目录大小，可能会导致阻塞，请避免在主线程中使用
     */
    public static long getFileSize(File file) {
        // A directory's size is the recursive sum of its children. If listing fails, for example
        // for a missing path or an unreadable directory, the exception is swallowed and the sum so
        // far is returned; a missing path gives 0.
        long size = 0;
        try {
            if (file.isFile()) {
                size = file.length();
            } else {
                for (File child : file.listFiles()) {
                    size += getFileSize(child);
                }
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * 删除文件、文件夹
     * @param file 文件
     * @return 成功or失败
     */
    public static boolean deleteRecursively(File file) {
        // A missing file counts as success. Deletion stops at the first child that cannot be
        // removed, and any exception yields false.
        boolean success = false;
        try {
            if (!file.exists()) {
                success = true;
            } else if (file.isFile()) {
                success = file.delete();
            } else {
                for (File child : file.listFiles()) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
                success = file.delete();
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * 解压缩文件
     * @param zipFile 待解压文件
     * @param targetDir 目标文件夹
     * @return 成功or失败
     */
    public static boolean unzip(File zipFile, File targetDir) {
        ZipFile zip = null;
        try {
            if (zipFile.exists()) {
                zip = new ZipFile(zipFile);
                // The trailing separator keeps a sibling such as "/a/bc" from passing the prefix
                // check for "/a/b".
                String targetDirPath = targetDir.getCanonicalPath() + File.separator;

                for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();

                    // Directory entries are skipped; directories are created from each file's
                    // parent instead.
                    if (!entry.isDirectory()) {
                        File target = new File(targetDir + "/" + entry.getName());
                        // An entry such as "../x" resolves outside the target, and the thrown
                        // `IOException` is handled below.
                        if (!target.getCanonicalPath().startsWith(targetDirPath)) {
                            throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                        }
                        InputStream is = zip.getInputStream(entry);
                        File dir = target.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        try (FileOutputStream fos = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        }
                        is.close();
                    }

                }

                return true;
            }
            // A missing archive returns false without touching `targetDir`.
            return false;
        } catch (final Throwable e) {
            // On any failure the whole `targetDir` is deleted, including files that existed before
            // this call.
            deleteRecursively(targetDir);
            ExceptionReporter.report(e);
            return false;
        } finally {
            // Closing the zip also closes an entry stream left open by a failure.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    ExceptionReporter.report(e);
                }
            }
        }
    }

}
