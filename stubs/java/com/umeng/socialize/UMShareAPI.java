package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Part of the Umeng share stand-in (see ShareAction for why): where the share service would read the answers of
 * the apps it handed content to. This stand-in hands content to no app, so no answer comes back to read.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
