/*
 * Manages two on-disk directories: one for downloaded source images, named by the MD5 of their
 * URL, and one for scaled copies, named after the source plus a size suffix. init must run before
 * the other methods, because they dereference the directory fields it sets. Scaled bitmaps are
 * written on one background thread, one after another. A write that fails, or leaves an empty file
 * or a recycled bitmap, deletes its file.
 */
package com.obveren.core.widget.imagecache;

import android.graphics.Bitmap;

import com.obveren.core.base.AppContext;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskCache {
    /**
     * Both directories are null until init sets them.
     */
    public static File scaledCacheDir;
    public static File srcCacheDir;
    /**
     * A single thread, so scaled files are written in submit order and never concurrently.
     */
    private static ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    public static void init(File dir) {
        // A null dir falls back to the app's external cache directory, then to the internal cache
        // directory when external storage is unavailable.
        if (dir == null) {
            dir = AppContext.getApplication().getExternalCacheDir();
            if (dir == null) {
                dir = AppContext.getApplication().getCacheDir();
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        scaledCacheDir = new File(dir, "cache-cache");
        srcCacheDir = new File(dir, "src-cache");
    }

    public static File getSourceFile(String url) {
        if (!srcCacheDir.exists()) {
            srcCacheDir.mkdirs();
        }
        // Always ends in .jpg whatever the real format, which getScaledFile relies on to insert
        // its size suffix.
        return new File(srcCacheDir, Md5Hasher.md5(url) + ".jpg");
    }

    public static File getScaledFile(File source, int width, int height) {
        if (!scaledCacheDir.exists()) {
            scaledCacheDir.mkdirs();
        }
        // e.g. a source named abc.jpg at 200x100 maps to abc_200x100.jpg, so each scaled copy
        // belongs to one view size.
        return new File(scaledCacheDir, source.getName().replace(".jpg", "_" + width + "x" + height + ".jpg"));
    }

    public static void clearSourceCache() {
        // listFiles returns null when the directory is missing or unreadable; only plain files are
        // deleted, and subdirectories are left.
        File[] files = srcCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void saveBitmapAsync(final String mimeType, final Bitmap bitmap, final File file) {
        // An existing target skips the save; on the worker thread a file that appeared since is
        // deleted and rewritten.
        if (!file.exists()) {
            saveExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BufferedOutputStream fileOutputStream = null;
                    try {
                        Thread.currentThread().setName("Save Scaled Bitmap");
                        // The bitmap may already have been recycled by eviction when this task
                        // runs, and then nothing is written.
                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(file);
                        fileOutputStream = new BufferedOutputStream(stream, 20480);

                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        // PNG sources stay PNG and every other type becomes JPEG; quality 80
                        // applies to JPEG only, since PNG is lossless.
                        if (mimeType.toLowerCase().contains("png")) {
                            format = Bitmap.CompressFormat.PNG;
                        }
                        if (bitmap.compress(format, 80, fileOutputStream)) {
                            fileOutputStream.close();
                            stream.close();
                        } else {
                            fileOutputStream.close();
                            stream.close();
                            // When compress returns false, the file is closed and then deleted.
                            file.delete();
                        }
                    } catch (Exception e) {
                        file.delete();
                        ExceptionReporter.report(e);
                    } finally {
                        // Closing again is harmless; this also closes the file after compress throws.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception ignore) {
                            }
                        }
                        // An empty file, or a bitmap recycled during the write, removes the file
                        // so a possibly incomplete copy is not read later.
                        if (file.length() == 0 || bitmap.isRecycled()) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }

    public static class Md5Hasher {
        public static String md5(String str) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.reset();
                md5.update(str.getBytes("UTF-8"));
                byte[] bytes = md5.digest();
                StringBuilder sb = new StringBuilder();
                for (byte each : bytes) {
                    // Pads single-digit bytes with a leading zero, giving 32 hex characters for
                    // the 16-byte digest.
                    if (Integer.toHexString(0xFF & each).length() == 1) {
                        sb.append("0").append(Integer.toHexString(0xFF & each));
                    } else {
                        sb.append(Integer.toHexString(0xFF & each));
                    }
                }
                return sb.toString();
            } catch (Exception ignored) {
                // If MD5 or UTF-8 is unavailable, the name falls back to the string's hash code
                // and length.
                return str.hashCode() + "_" + str.length();
            }
        }
    }
}
