/*
 * Extends core's fragment with screen-facing aliases that forward straight to core's view and
 * request helpers, plus a replace step that keeps back navigation, keyboard hiding and a loading
 * dialog. The dialog field is the only state this class adds: showLoadingDialog creates it once
 * and reuses it, and dismissLoadingDialog does nothing until a show has run.
 */
package com.obveren.base.common.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obveren.base.fingerprint.LoadingDialog;
import com.obveren.core.http.ResultCallback;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * App fragment over core's BaseFragment. The view helpers below are core's, under the names the
 * screens call.
 */
public class BaseFragment extends com.obveren.core.base.BaseFragment {

    /**
     * Created on the first showLoadingDialog and kept for the fragment's lifetime, so repeated
     * show and dismiss pairs reuse one dialog.
     */
    private LoadingDialog loadingDialog;

    public View getRootView() {
        return rootView;
    }

    /**
     * Hook of the screens that set up their views here, called by their own onCreateView.
     */
    protected void initViews(View view) {
    }

    /**
     * Returns core's Disposable so the caller can cancel the request.
     */
    public <T> Disposable execute(Observable<T> observable, ResultCallback<T> callback) {
        return request(observable, callback);
    }

    protected void show(View... views) {
        makeVisible(views);
    }

    protected void showViews(View... views) {
        makeVisible(views);
    }

    /**
     * Shares its name with the View overload; Java picks this one for int arguments, so both
     * showViews(R.id.x) and showViews(view) compile.
     */
    protected void showViews(int... ids) {
        showById(ids);
    }

    protected void showViewsById(int... ids) {
        showById(ids);
    }

    protected void hideViews(View... views) {
        hide(views);
    }

    protected void hideViewsById(int... ids) {
        hideById(ids);
    }

    protected void setText(View v, Object txt) {
        setTextOf(v, txt);
    }

    protected void setViewText(int id, CharSequence txt) {
        setTextById(id, txt);
    }

    protected void setOnClickListeners(View.OnClickListener listener, View... views) {
        setClickListener(listener, views);
    }

    protected void setOnClickListeners(View.OnClickListener listener, int... ids) {
        setClickListenerById(listener, ids);
    }

    protected void setOnClickListenersById(View.OnClickListener listener, int... ids) {
        setClickListenerById(listener, ids);
    }

    protected void bindClickListener(View.OnClickListener listener, View... views) {
        setClickListener(listener, views);
    }

    protected void bindClickListenerByIds(View.OnClickListener listener, int... ids) {
        setClickListenerById(listener, ids);
    }

    /**
     * Replaces this fragment in its container; back returns to it.
     */
    protected void replaceFragment(Fragment fragment) {
        // getId() is the container this fragment was added to, so the new fragment takes the same
        // place; the unnamed back-stack entry is what lets back bring this fragment back.
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        // Both checks are needed: a detached fragment has no activity, and with no focused view
        // there is no window token to close the keyboard from.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            // Built against the activity at first show, so the first call must come while the
            // fragment is attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
