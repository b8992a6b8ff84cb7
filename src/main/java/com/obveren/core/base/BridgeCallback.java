/*
 * Hooks that BridgeActivity calls on the callback it was started with; all are empty by default,
 * so subclasses override only what they need.
 */
package com.obveren.core.base;

import android.content.Intent;

public abstract class BridgeCallback {

    public void onResume(BridgeActivity activity) {

    }

    public void onCreate(BridgeActivity activity) {

    }

    public void onPause(BridgeActivity activity) {

    }

    public void onDestroy(BridgeActivity activity) {

    }

    public void onActivityResult(BridgeActivity bridgeActivity, int resultCode, Intent data) {

    }

}
