/*
 * Chains PermissionActivity and the system contact picker. start() asks for READ_CONTACTS; on a
 * grant it stores the callback in a static field and opens this activity, which launches the
 * picker once and passes its result back. The static field holds one pending callback at a time.
 */
package com.obveren.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Lets the user pick a contact (after asking to read the contacts) and hands the picked contact's
 * uri to the caller; a cancel or a denial hands nothing.
 */
public class ContactHelperActivity extends Activity {

    public interface ContactPickCallback {
        void onPicked(Uri contactData);
    }

    private static ContactPickCallback pendingCallback;

    public static void start(final Activity activity, final ContactPickCallback callback) {
        PermissionActivity.request(activity, Manifest.permission.READ_CONTACTS, "如果禁用则不能选择联系人，需要手动输入",
                new PermissionActivity.PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Set only after the grant, so a denied request leaves no callback behind.
                        pendingCallback = callback;
                        activity.startActivity(new Intent(activity, ContactHelperActivity.class));
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already open, so it is not launched a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactPickCallback callback = pendingCallback;
        // Cleared before finishing so the callback is used at most once.
        pendingCallback = null;
        finish();
        if (resultCode == RESULT_OK && data != null && data.getData() != null && callback != null) {
            callback.onPicked(data.getData());
        }
    }
}
