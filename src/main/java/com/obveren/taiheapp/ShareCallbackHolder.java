/*
 * Holds one process-wide share callback that any code can set and read later, through a lazily
 * created single instance. The callback reports a cancel, or success or failure with the SDK's
 * BaseResp.
 */
package com.obveren.taiheapp;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ShareCallbackHolder {

    private static ShareCallbackHolder instance;
    private ShareCallback callback;

    public interface ShareCallback {
        void onCancel();
        void onSuccess(BaseResp resp);
        void onFailure(BaseResp resp);
    }

    public static ShareCallbackHolder getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new ShareCallbackHolder();
        }
        return instance;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
}
