/*
 * Hides the soft keyboard by passing the focused view's window token to the input method service.
 * Does nothing when the fragment has no view or no activity.
 */
package com.obveren.core.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Called by BaseFragment.onPause: a paused page leaves no soft keyboard open behind it.
 */
public class FragmentLifecycleHelper {
    public static void onFragmentPause(Fragment fragment) {
        View view = fragment.getView();
        // A detached fragment has no activity to get the input method service from, and no view to
        // search for focus.
        if (view == null || fragment.getActivity() == null) {
            return;
        }
        // Only a focused view inside this fragment's hierarchy triggers hiding; focus elsewhere in
        // the activity leaves the keyboard alone.
        View focus = view.findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
