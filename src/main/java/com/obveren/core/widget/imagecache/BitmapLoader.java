/*
 * Decodes an image file on a background pool into a bitmap sized for a target view, and reports
 * the result on the main thread. decodeScaledBitmap first reuses a scaled copy from DiskCache.
 * Otherwise it reads only the bounds, crops the source to the view's aspect ratio around its
 * center with a power-of-two sample size, and downscales the result if it is still much wider than
 * the view. It then saves that downscaled result to disk asynchronously. pendingKeys makes a
 * concurrent request for the same file and size return null at once. loadAsync runs this on a
 * four-thread pool, asks the cache to trim memory first, and posts onLoaded or onFailed.
 */
package com.obveren.core.widget.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BitmapLoader {
    private static final String jpegMimeType = "image/jpeg";
    private static ExecutorService decodeExecutor = Executors.newFixedThreadPool(4);
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keys of decodes in progress; it is synchronized because the decode threads add and remove
     * concurrently, and add returning false marks a duplicate request.
     */
    private static Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());

    private static String cacheKey(File file, int viewWidth, int viewHeight) {
        // Combines the file name's hash with height and width, so the same file requested at two
        // sizes decodes independently.
        return file.getName().hashCode() + "_" + viewHeight + "_" + viewWidth;
    }

    //注意：同步方法，依赖于原文件及缓存目录
    public static Bitmap decodeScaledBitmap(final File file, final int viewWidth, final int viewHeight) {
        Bitmap dst = null;

        String key = cacheKey(file, viewWidth, viewHeight);
        // Each break jumps to the shared cleanup that releases the pending key; falling out of the
        // try without a break only happens after a caught Throwable, which is then reported.
        do {
            // A zero-length file is deleted and yields null, which loadAsync turns into onFailed.
            if (file.exists() && file.length() == 0) {
                file.delete();
                break;
            }
            if (!pendingKeys.add(key)) {
                break;
            }

            Throwable error;
            File scaledPhoto = null;
            try {
                scaledPhoto = DiskCache.getScaledFile(file, viewWidth, viewHeight);

                //已经存在缓存
                if (scaledPhoto.exists()) {
                    dst = BitmapFactory.decodeFile(scaledPhoto.getAbsolutePath());
                    // The cached copy's ratio is checked by cross-multiplying; e.g. a 300x200
                    // bitmap for a 150x100 view passes, since 200*150 == 300*100. A failed decode
                    // or a mismatch deletes the file, so the next request decodes from the source
                    // again.
                    if (dst == null || dst.getHeight() * viewWidth != dst.getWidth() * viewHeight) { //已存缓存图片损坏或目标大小变化了
                        scaledPhoto.delete();
                    }
                    break;
                }

                //解码图片
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // Bounds-only pass that fills outWidth, outHeight and outMimeType without
                // allocating pixels.
                BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                opt.inJustDecodeBounds = false;

                if (jpegMimeType.equals(opt.outMimeType)) {
                    // JPEGs carry no alpha, so the 2-byte RGB_565 format halves memory compared
                    // with ARGB_8888.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                }

                // Zero width or height means the bounds could not be read, so the source file is
                // deleted and the result is null.
                if (opt.outWidth * opt.outHeight == 0) { //文件坏图片
                    file.delete();
                    break;
                }

                float targetRatio = viewWidth * 1.0f / viewHeight;
                float srcRatio = opt.outWidth * 1.0f / opt.outHeight;

                int targetViewHeight;
                int targetViewWidth;
                // Takes the largest centered crop matching the view's ratio: a relatively wider
                // view keeps the full width and cuts the height, a taller one keeps the full
                // height; e.g. a 1000x1000 source for a 200x100 view gives a 1000x500 crop.
                if (targetRatio == srcRatio) {
                    targetViewWidth = opt.outWidth;
                    targetViewHeight = opt.outHeight;
                } else if (targetRatio > srcRatio) {
                    targetViewWidth = opt.outWidth;
                    targetViewHeight = targetViewWidth * viewHeight / viewWidth;
                } else {
                    targetViewHeight = opt.outHeight;
                    targetViewWidth = targetViewHeight * viewWidth / viewHeight;
                }
                // A crop that rounds to zero on either side falls back to decoding the whole file
                // at full size.
                if (targetViewWidth * targetViewHeight == 0) {
                    dst = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    break;
                }
                opt.inSampleSize = 1;
                // Doubles inSampleSize while the crop is at least twice that many view widths; for
                // a 1000-wide crop and a 200-wide view, 1000/200 = 5 gives 1, 2, 4 and stops at 4,
                // so the decoded region is 250 wide.
                while (targetViewWidth / viewWidth >= opt.inSampleSize * 2) {
                    opt.inSampleSize *= 2;
                }
                opt.inJustDecodeBounds = false;
                if (targetRatio == srcRatio) {
                    dst = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                } else {
                    // Offsets center the crop rectangle inside the source; the region decoder
                    // applies the sample size to the crop.
                    int left = (opt.outWidth - targetViewWidth) / 2;
                    int top = (opt.outHeight - targetViewHeight) / 2;
                    FileInputStream in = new FileInputStream(file);
                    try {
                        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                        dst = decoder.decodeRegion(
                                new Rect(left, top, targetViewWidth + left, targetViewHeight + top), opt);
                        decoder.recycle();
                    } finally {
                        // Closed in finally, so the stream is released even if newInstance or
                        // decodeRegion throws.
                        in.close();
                    }
                }
                // Scales to the exact view size only when the decoded width exceeds the view by
                // more than 25%; the 250-wide example is not above 200*1.25 = 250, so it stays
                // 250x125 and is not written to disk.
                if (dst != null && viewWidth * 1.25 < dst.getWidth()) {
                    Bitmap scaled = Bitmap.createScaledBitmap(dst, viewWidth, viewHeight, false);
                    dst.recycle();
                    dst = scaled;
                    // Only this exactly scaled result goes to the scaled-file cache, whose file
                    // name carries the view size.
                    DiskCache.saveBitmapAsync(opt.outMimeType, dst, scaledPhoto);
                }
                break;
            } catch (Throwable err) {
                error = err;
            }
            ExceptionReporter.report(error);
        } while (false);

        // Reached on every path, errors included, so the same key can be decoded again later.
        pendingKeys.remove(key);
        return dst;
    }

    /**
     * The Future lets the view cancel a queued decode; cancelling without interrupt leaves a
     * decode that has already started to finish and post its callback.
     */
    public static Future loadAsync(final File file, final int viewWidth, final int viewHeight, final LoadCallback callback) {
        return decodeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Thread.yield();
                Thread.currentThread().setName("DecodeBitmap:" + file.getName());
                // Frees unused cached bitmaps when the heap is near its limit, on the main thread
                // because eviction clears the views that show them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapCache.getInstance().trimIfLowMemory();
                    }
                });
                final Bitmap bitmap = decodeScaledBitmap(file, viewWidth, viewHeight);
                // Callbacks run on the main thread, where the views and BitmapCache are used; a
                // null result, from any failure or a duplicate request, becomes onFailed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }
}
