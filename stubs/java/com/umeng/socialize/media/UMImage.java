package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Part of the Umeng share stand-in (see com.umeng.socialize.ShareAction for why): an image to share, from a URL,
 * a bitmap or a file.
 */
public class UMImage {

    private final Object source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    /** For tests: the URL, Bitmap or File the image was made from. */
    public Object getSource() {
        return source;
    }
}
