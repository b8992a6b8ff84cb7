/*
 * Lets a newly registered user submit a nickname. The submit button is enabled only while the
 * trimmed text is non-empty, and a click sends it as a form to AvatarApi.updateUserProfile. On
 * success the device's saved account entry gets the new nickname before the screen closes; any
 * other clicked view, such as skip, just finishes the activity.
 */
package com.obveren.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obveren.account.R;
import com.obveren.account.http.api.ApiFactory;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.social.UserInfoUpdater;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ToastUtils;

/**
 * 完善资料, after a registration: the new user may give a nickname (PUT user/profile) or skip.
 */
public class SetProfileFragment extends BaseFragment {

    private ClearEditText nickNameEdit;
    private View submitView;

    public static SetProfileFragment newInstance() {
        return new SetProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and listeners are bound once; a recreated view reuses the kept rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_set_profile, container, false);
            ToolbarUtils.setTitleWithFinish("完善资料", this);
            nickNameEdit = findView(R.id.accountProfileNickName);
            submitView = findView(R.id.accountProfileSubmit);
            nickNameEdit.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
                @Override
                public void afterTextChanged(String text) {
                    // Whitespace-only input counts as empty, matching the trim applied before
                    // sending.
                    submitView.setEnabled(text.trim().length() > 0);
                }
            });
            setClickListener(this, submitView);
            setClickListenerById(this, R.id.accountProfileSkip);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.accountProfileSubmit) {
            getActivity().finish();
            return;
        }
        final String nickName = nickNameEdit.getText().toString().trim();
        // Disabled while the request runs so a second tap cannot send it twice; onFailure turns it
        // back on.
        submitView.setEnabled(false);
        request(AvatarApi.updateUserProfile(ApiFactory.newForm("nickName", nickName).build()), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.show("保存成功");
                // The avatar is passed on unchanged from UserConfig, so in the kept entry for the
                // logged-in phone only the nickname changes.
                UserInfoUpdater.update(UserConfig.getLoginAcctName(), UserConfig.getUserAvatar(), nickName);
                getActivity().finish();
            }

            @Override
            public void onFailure(ServerResultCode code, String message) {
                // Re-enabled so the user can retry with the text still in the field.
                submitView.setEnabled(true);
                ToastUtils.show(message);
            }
        });
    }
}
