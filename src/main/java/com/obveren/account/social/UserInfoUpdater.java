package com.obveren.account.social;

import android.text.TextUtils;

import com.obveren.account.http.model.UserProfileModel;
import com.obveren.base.common.config.PageKeys;
import com.obveren.core.utils.CacheStore;

import java.util.ArrayList;

/**
 * Keeps the accounts that logged in on this device (the login screen's wheel, cache key
 * PageKeys.accountUserProfileList): a known phone gets the new avatar and nickname, a new one is
 * added at the end.
 */
public class UserInfoUpdater {

    /**
     * An empty phone is ignored, since phone is the key of the list.
     */
    public static void update(final String phone, final String avatar, final String nickName) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        CacheStore.load(new CacheStore.LoadCallback<ArrayList<UserProfileModel>>() {
            @Override
            public void onLoaded(ArrayList<UserProfileModel> profiles) {
                // No cached list yet starts an empty one.
                if (profiles == null) {
                    profiles = new ArrayList<>();
                }
                UserProfileModel profile = null;
                // With no break, the last entry with this phone wins if the list holds duplicates.
                for (UserProfileModel p : profiles) {
                    if (phone.equals(p.phone)) {
                        profile = p;
                    }
                }
                if (profile == null) {
                    profile = new UserProfileModel();
                    profile.phone = phone;
                    profiles.add(profile);
                }
                // Both values overwrite what was kept, null included.
                profile.avatar = avatar;
                profile.nickName = nickName;
                CacheStore.save(PageKeys.accountUserProfileList, profiles);
            }
        }, PageKeys.accountUserProfileList);
    }
}
