/*
 * Lets the React Native side pick a phone number from the device contacts as "TRCContactChooser".
 * ContactHelperActivity returns the chosen contact's URI; the handler reads the contact ID from
 * it, queries the phone table for that contact's numbers, and cleans each number. A single number
 * is sent at once as (name, number); several are offered in an AlertDialog and the tapped one is
 * sent. No numbers, an empty contact cursor or any Throwable ends without a reply.
 */
package io.prinevel.cube.component.rn.handler;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obveren.base.activity.ContactHelperActivity;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.prinevel.cube.component.rn.RnDispatcher;

public class Rn2NativeContactChooserHandler extends ReactContextBaseJavaModule {

    public Rn2NativeContactChooserHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TRCContactChooser";
    }

    @ReactMethod
    public void chooseContact(Callback callback) {
        ContactHelperActivity.start(getCurrentActivity(),
                new ContactHelperActivity.ContactPickCallback() {
                    @Override
                    public void onPicked(Uri contactData) {
                        // Declared outside the try so the finally block can close whichever
                        // cursors were opened, even after an exception.
                        Cursor cursor = null;
                        Cursor phone = null;
                        try {
                            // getCurrentActivity is read again when the pick arrives, not when
                            // chooseContact ran.
                            ContentResolver cr = getCurrentActivity().getContentResolver();
                            cursor = cr.query(contactData, null, null, null, null);
                            // A one-element array because the Runnables and the dialog listener
                            // below can only capture effectively final locals, while the name is
                            // assigned inside the loop.
                            final String[] name = new String[1];
                            if (cursor.moveToFirst()) {
                                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                // The selection filters the phone table by the contact ID taken
                                // from the first row of the contact query.
                                phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                        null,
                                        null);

                                // Sized by the row count so the loop fills every slot; with zero
                                // rows it returns early without replying, and the finally block
                                // closes the cursors again.
                                final CharSequence[] nums = new CharSequence[phone.getCount()];
                                if (nums.length == 0) {
                                    phone.close();
                                    cursor.close();
                                    return;
                                }

                                for (int i = 0; phone.moveToNext(); i++) {
                                    // Each row overwrites the name; all rows share one contact, so
                                    // name[0] ends as the display name of the last row.
                                    name[0] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    nums[i] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // Normalizes each number: "+86 138-0000-0000" loses its spaces
                                    // to "+86138-0000-0000", its dashes to "+8613800000000", then
                                    // every "+86" to "13800000000".
                                    nums[i] = nums[i].toString().replace(" ", "").replace("-", "").replace("+86", "");

                                }
                                phone.close();
                                // A single number is sent without asking the user.
                                if (nums.length == 1) {
                                    String number = nums[0].toString();
                                    RnDispatcher.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.invoke(name[0], number);
                                        }
                                    }, 250);
                                } else {
                                    // The tapped row index i selects nums[i]; closing the dialog
                                    // without a tap sends nothing.
                                    new AlertDialog.Builder(getCurrentActivity())
                                            .setItems(nums, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    String number = nums[i].toString();
                                                    RnDispatcher.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.invoke(name[0], number);
                                                        }
                                                    }, 250);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }

                            cursor.close();
                        } catch (Throwable throwable) {
                            // Any Throwable, including a NullPointerException from a null query
                            // result, is reported rather than passed on.
                            ExceptionReporter.report(throwable);
                        } finally {
                            // Closing twice is harmless; this also closes both after an exception.
                            if (phone != null) {
                                phone.close();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }
}
