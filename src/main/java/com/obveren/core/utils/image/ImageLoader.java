/*
 * A fluent wrapper around a Picasso RequestCreator, built from one shared Picasso instance that is
 * tied to the application context. A static factory (fromUrl, fromFile, fromResource) creates the
 * request. The chainable methods change that request in place and return the same loader, and a
 * terminal call (into, fetch, get) runs it. loadFile and loadUrl join a factory with into for the
 * common case.
 */
package com.obveren.core.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.obveren.core.base.AppContext;

import java.io.File;
import java.io.IOException;

public class ImageLoader {

    /**
     * Initialized once when the class loads, from the application that AppContext supplies.
     */
    private static Picasso picasso = Picasso.with(AppContext.getApplication());

    private RequestCreator request;

    private ImageLoader() {
    }

    public static ImageLoader fromUrl(String url) {
        // A null or empty URL is swapped for a bare scheme string, so picasso.load always receives
        // a non-empty value.
        url = (url == null || "".equals(url)) ? "http://" : url;
        ImageLoader loader = new ImageLoader();
        loader.request = picasso.load(url);
        return loader;
    }

    public static ImageLoader fromFile(File file) {
        ImageLoader loader = new ImageLoader();
        loader.request = picasso.load(file);
        return loader;
    }

    public static ImageLoader fromResource(int resId) {
        ImageLoader loader = new ImageLoader();
        loader.request = picasso.load(resId);
        return loader;
    }

    public void into(ImageView imageView) {
        request.into(imageView);
    }

    public void into(ImageView imageView, Callback callback) {
        request.into(imageView, callback);
    }

    /**
     * The key comes from the anonymous Transformation's identity-based toString. Each transform
     * call therefore gets its own cache key, and bitmaps it produces are never matched to another
     * transformer instance.
     */
    public ImageLoader transform(final ImageTransformer transformer) {
        request.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                return transformer.apply(bitmap);
            }

            @Override
            public String key() {
                return this.toString();
            }
        });
        return this;
    }

    public void fetch(Callback callback) {
        request.fetch(callback);
    }

    public ImageLoader centerCrop() {
        request.centerCrop();
        return this;
    }

    public ImageLoader fit() {
        request.fit();
        return this;
    }

    public ImageLoader resize(int width, int height) {
        request.resize(width, height);
        return this;
    }

    public ImageLoader config(Bitmap.Config config) {
        request.config(config);
        return this;
    }

    /**
     * Loads synchronously and blocks the calling thread until the bitmap is ready or loading
     * fails.
     */
    public Bitmap get() throws IOException {
        return request.get();
    }

    public ImageLoader placeholder(int placeHolderResId) {
        request.placeholder(placeHolderResId);
        return this;
    }

    public ImageLoader error(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public static void loadFile(File file, ImageView imageView) {
        fromFile(file).into(imageView);
    }

    public static void loadUrl(String url, ImageView imageView) {
        fromUrl(url).into(imageView);
    }

    public interface ImageTransformer {

        Bitmap apply(Bitmap bitmap);
    }
}
