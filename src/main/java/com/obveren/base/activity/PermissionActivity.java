/*
 * When the permission is already granted, the request is answered at once without opening a
 * screen. Otherwise the listener is kept in a static field, the permission and hint travel as
 * extras, and this activity asks the system once and reports the outcome. Only one request can be
 * pending, since a new one replaces the stored listener.
 */
package com.obveren.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obveren.core.utils.ToastUtils;

/**
 * Asks the user for one permission (a transparent screen around the system prompt) and tells the
 * caller whether it was granted. On a denial the caller's hint says what the user misses.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_PERMISSION = "permission";
    private static final String EXTRA_DENIED_HINT = "denied_hint";

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private static PermissionListener pendingListener;

    public static void request(Context context, String permission, String deniedHint, PermissionListener listener) {
        // On this path onGranted runs before request returns.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        intent.putExtra(EXTRA_DENIED_HINT, deniedHint);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the system prompt is not raised again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{getIntent().getStringExtra(EXTRA_PERMISSION)}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = pendingListener;
        // Cleared and finished first, so a listener that starts another request gets its own slot.
        pendingListener = null;
        finish();
        // Empty results, as when the request is interrupted, count as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            String hint = getIntent().getStringExtra(EXTRA_DENIED_HINT);
            if (!TextUtils.isEmpty(hint)) {
                ToastUtils.show(hint);
            }
        }
        if (listener != null) {
            if (granted) {
                listener.onGranted();
            } else {
                listener.onDenied();
            }
        }
    }
}
