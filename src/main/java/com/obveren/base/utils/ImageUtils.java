/*
 * Shrinks a picture in two steps: a power-of-two subsampled decode, then an exact scale to the
 * pixel target. The result is written as a JPEG into core's cache; any failure is reported and the
 * original file comes back.
 */
package com.obveren.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * 压缩图片: scales the picture down to at most targetSize pixels (width * height) and writes it as
     * a JPEG of the given quality (0-100) into the cache. Returns the new file, or the given file when it
     * cannot be read as a picture.
     */
    public static File compressImage(File file, int quality, int targetSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                return file;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves only while the next halving still keeps at least targetSize pixels. E.g.
            // 4000x3000 with target 1,000,000: 2000x1500 = 3,000,000 passes, giving a sample size
            // of 2; 1000x750 = 750,000 fails, so the loop stops.
            while ((long) (width / (options.inSampleSize * 2)) * (height / (options.inSampleSize * 2)) >= targetSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                return file;
            }
            // Long product avoids int overflow. In the example above, sqrt(1,000,000 / 3,000,000)
            // ≈ 0.577 gives about 1154x866. A scale of 1 or more, from a picture already small
            // enough, leaves the bitmap as decoded.
            double scale = Math.sqrt((double) targetSize / ((long) bitmap.getWidth() * bitmap.getHeight()));
            if (scale < 1) {
                // Math.max keeps each side at least 1 pixel for very thin pictures.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                bitmap.recycle();
                bitmap = scaled;
            }
            File out = com.obveren.core.utils.FileUtils.getCacheFile("compressed_" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out;
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return file;
        }
    }
}
