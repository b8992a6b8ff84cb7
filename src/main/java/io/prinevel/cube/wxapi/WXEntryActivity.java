/*
 * Receives WeChat's answers through the WeChat SDK. Each intent that reaches the activity, whether
 * it starts it or arrives later, goes to the SDK's handleIntent with this activity as the handler,
 * and the SDK then calls onReq or onResp. onResp takes the pending callback out of
 * ShareCallbackHolder, clears it, and picks success, cancel or failure from the error code. The
 * activity finishes once the answer is handled, and also when the SDK does not handle the intent.
 */
package io.prinevel.cube.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obveren.taiheapp.ShareCallbackHolder;
import com.obveren.taiheapp.WxApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its answer (SendAuth) to this activity, named after the app's package; the answer
 * goes on to the callback held by ShareCallbackHolder.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was first started with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false for an intent the SDK does not handle; then neither onReq nor
        // onResp runs to finish the activity, so it finishes here.
        if (!WxApiHolder.getWxApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareCallbackHolder.ShareCallback callback = ShareCallbackHolder.getInstance().getCallback();
        // one answer per request
        ShareCallbackHolder.getInstance().setCallback(null);
        // The callback is null when no caller registered one, or when an earlier answer already
        // took it.
        if (callback != null) {
            // ERR_OK goes to onSuccess and ERR_USER_CANCEL to onCancel; every other code, such as
            // a denial, goes to onFailure with the full response.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess(baseResp);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onFailure(baseResp);
            }
        }
        finish();
    }
}
