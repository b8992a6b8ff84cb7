package com.obveren.account.social;

import android.text.TextUtils;

import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.RxHelper;
import com.obveren.core.http.ServerResultCode;

/**
 * After a login: reads the user's profile and keeps the avatar, and the account for the login
 * screen (UserInfoUpdater). Not bound to a screen, as the login screen finishes at once.
 */
public class UserSession {

    public static void refresh() {
        RxHelper.subscribe(AvatarApi.getUserProfile(), new ResultCallback<UserProfileModel>() {
            @Override
            public void onSuccess(UserProfileModel profile) {
                // A profile without a phone falls back to the login account name, so the entry
                // still gets a key.
                String phone = TextUtils.isEmpty(profile.phone) ? UserConfig.getLoginAcctName() : profile.phone;
                UserConfig.setUserAvatar(profile.avatar);
                UserInfoUpdater.update(phone, profile.avatar, profile.nickName);
            }

            // A failure is dropped: the stored avatar and the account list stay as they were.
            @Override
            public void onFailure(ServerResultCode code, String message) {
            }
        });
    }
}
