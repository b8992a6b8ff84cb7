package com.obveren.base.utils;

import android.content.Intent;
import android.provider.ContactsContract;

public class IntentUtils {

    /**
     * 选择联系人: the picked contact comes back as a Contacts uri in the result's data.
     */
    public static Intent getContactPickIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }
}
