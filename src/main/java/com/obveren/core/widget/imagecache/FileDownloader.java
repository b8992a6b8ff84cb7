/*
 * Downloads a URL into a local file on a shared pool of five worker threads and reports the
 * outcome to a listener. download() treats a zero-length file as absent, answers onSuccess at once
 * when the file exists, and otherwise queues a DownloadTask and returns its Future. The task locks
 * on the interned URL so requests for one URL run in turn, follows redirects, streams the body
 * into a sibling .tmp file and renames it onto the target. Its finally block posts onSuccess or
 * onFailure to the main thread, while onProgress is called directly on the worker thread.
 */
package com.obveren.core.widget.imagecache;

import android.os.Handler;
import android.os.Looper;

import com.obveren.core.utils.Logger;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloader {

    /**
     * Shared by every download, so at most five run at once and later tasks wait in the pool's
     * queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static interface DownloadListener {
        void onSuccess();
        void onFailure();
        void onProgress(int progress);
    }

    /**
     * Bound to the main looper, so the completion callbacks posted through it run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Future<DownloadTask> download(String url, File file, FileDownloader.DownloadListener listener) {
        // A zero-length file counts as absent and is removed; for a file that does not exist
        // length() is also 0, and the delete does nothing.
        if (file.length() == 0) {
            file.delete();
        }
        if (file.exists()) {
            // This runs on the caller's thread, and the null return means no task was queued.
            listener.onSuccess();
            return null;
        }
        // Calling cancel(true) on the returned Future interrupts the worker, which the task treats
        // as cancellation.
        Future future = executor.submit(new DownloadTask(url, file, listener));
        return future;
    }

    public static class DownloadTask implements Runnable {

        String url;
        File file;
        FileDownloader.DownloadListener listener;

        public DownloadTask(String url, File file, FileDownloader.DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            File tempFile = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;
            // Downloads of the same URL are serialized through the interned string
            String url = this.url.intern();
            synchronized (url) {
                Thread.currentThread().setName("Download:" + url);
                try {
                    // A task for the same URL may have finished while this one waited for the
                    // lock; the return still runs finally, which finds the file and posts
                    // onSuccess.
                    if (file.exists()) {
                        return;
                    }
                    tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
                    while (true) {
                        URL currentUrl = new URL(url);
                        connection = (HttpURLConnection) currentUrl.openConnection();
                        // Asks for an uncompressed body so Content-Length matches the bytes read,
                        // which the progress percentage depends on.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.connect();
                        int code = connection.getResponseCode();
                        // Codes 301 to 399 are followed by reading Location into the local url and
                        // reconnecting; the monitor stays the original interned string, and
                        // this.url keeps the first address for the log.
                        if (code > 300 && code < 400) {
                                url = connection.getHeaderField("Location");
                                Logger.e("图片被重定向：from:" + this.url + "   to:" + url);
                                continue;
                        }
                        // Any other code, such as 404, writes nothing and reaches break, so the
                        // file stays absent and finally posts onFailure.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            fos = new FileOutputStream(tempFile, false);
                            InputStream is = connection.getInputStream();
                            byte[] buffer = new byte[20 * 1024];
                            int len = 0;
                            int total = 0;
                            // Writing at the top of each pass stores the previous chunk before the
                            // next read; the first pass writes zero bytes, and a -1 from read ends
                            // the loop before it is used as a length.
                            do {
                                fos.write(buffer, 0, len);
                                len = is.read(buffer);
                                total += len;
                                // The percentage is total bytes times 100 over Content-Length, for
                                // example 51200 of 204800 bytes gives 25; none without a length.
                                if (connection.getContentLength() > 0) {
                                    listener.onProgress((int) (total * 100L / connection.getContentLength()));
                                }
                            } while (len != -1);
                            fos.flush();
                            // The target name appears only after the whole body has been written
                            // to the temp file.
                            tempFile.renameTo(file);
                        }
                        break;
                    }
                }
                catch (IOException e) {
                    // An InterruptedIOException means the task was cancelled, so it is only
                    // logged; the listener hears of any failure in finally.
                    if (e instanceof InterruptedIOException) {
                        Logger.d("取消下载:" + url);
                    }

                }
                finally {
                    // After a successful rename the temp file no longer exists; otherwise this
                    // removes the partial data.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        }
                        catch (IOException e) {
                            ExceptionReporter.report(e);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // onSuccess is posted only when the final file exists; a failed download that
                    // was not cancelled posts onFailure.
                    if (file.exists()) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess();
                                    }
                                });
                    } else if (!Thread.currentThread().isInterrupted()) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure();
                                    }
                                });
                    }
                }
            }
        }
    }
}
