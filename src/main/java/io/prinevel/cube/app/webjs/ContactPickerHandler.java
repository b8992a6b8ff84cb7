package io.prinevel.cube.app.webjs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import com.obveren.base.activity.PermissionActivity;
import com.obveren.base.utils.IntentUtils;
import com.obveren.base.webview.UrlOverrideCallback;
import com.obveren.core.base.BridgeActivity;
import com.obveren.core.base.BridgeCallback;
import com.tencent.smtt.sdk.WebView;

public class ContactPickerHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        if ("jsbridge".equals(uri.getScheme()) && "getContactPhoneNum".equals(uri.getHost())) {
            pickContact(view);
            return true;
        }
        return false;
    }

    private void pickContact(final WebView view) {
        final Context context = view.getContext();
        // The message is the rationale shown with the permission request; on denial nothing
        // happens and the page gets no callback.
        PermissionActivity.request(context, Manifest.permission.READ_CONTACTS, "如果禁用则不能选择联系人，需要手动输入", new PermissionActivity.PermissionListener() {
            @Override
            public void onGranted() {
                BridgeActivity.start(IntentUtils.getContactPickIntent(), new BridgeCallback() {
                    @Override
                    public void onActivityResult(BridgeActivity activity, int resultCode, Intent data) {
                        // The bridge activity is finished on every result, so it does not stay on
                        // screen whether or not a contact was picked.
                        activity.finish();
                        if (resultCode == Activity.RESULT_OK) {
                            onContactPicked(view, context, data.getData());
                        }
                    }
                });
            }

            @Override
            public void onDenied() {
            }
        });
    }

    private void onContactPicked(final WebView view, final Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // The picked contact URI yields one row; its _ID selects that contact's rows in the phone
        // table.
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            int phoneCount = phones.getCount();
            final CharSequence[] phoneNumbers = new CharSequence[phoneCount];
            // A contact without phone numbers returns here, after both cursors are closed.
            if (phoneNumbers.length == 0) {
                phones.close();
                cursor.close();
                return;
            }
            // Starting before the first row, moveToNext fills slots 0 to count-1; each number
            // loses every space, hyphen and +86, so +86 10-1234 becomes 101234.
            for (int k = 0; phones.moveToNext(); k++) {
                phoneNumbers[k] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))
                        .replace(" ", "")
                        .replace("-", "")
                        .replace("+86", "");
            }
            phones.close();
            // A single number is sent at once; otherwise the dialog sends the chosen number when
            // it is tapped.
            if (phoneNumbers.length == 1) {
                view.loadUrl("javascript:onContactResult('" + phoneNumbers[0].toString() + "')");
            } else
                new AlertDialog.Builder(context).setItems(phoneNumbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String script = "javascript:onContactResult('" + phoneNumbers[which].toString() + "')";
                        view.loadUrl(script);
                    }
                }).create().show();
        }
        cursor.close();
    }
}
