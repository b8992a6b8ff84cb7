/*
 * Shows the registration-success screen inside its host activity. Both buttons end that activity;
 * the profile button first opens SetProfileFragment in a new FragmentHostActivity, so the user
 * goes on there once this screen is gone.
 */
package com.obveren.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obveren.account.R;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.utils.ToolbarUtils;

/**
 * 注册成功: tells the new user so, and offers to fill in the profile (SetProfileFragment) or finish.
 */
public class RegisterSuccessFragment extends BaseFragment {

    public static RegisterSuccessFragment newInstance() {
        return new RegisterSuccessFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflation, the toolbar and the click
        // listeners are set up only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_regist_success, container, false);
            ToolbarUtils.setTitleWithFinish("注册成功", this);
            setClickListenerById(this, R.id.accountRegistSuccessProfile, R.id.accountRegistSuccessDone);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.accountRegistSuccessProfile) {
            FragmentHostActivity.start(getActivity(), SetProfileFragment.newInstance());
        }
        // Runs for both buttons: after the profile screen is started, this screen finishes either
        // way.
        getActivity().finish();
    }
}
