/*
 * Checks that FragmentHostActivity shows the fragment it was started with in android.R.id.content.
 * It also checks that replaceFragment puts a new fragment in front of the current one. A first
 * back press returns to the earlier fragment, and a second one finishes the host. PageFragment
 * reuses an existing layout and fills it from its arguments, so BaseFragment's view helpers are
 * checked along the way.
 */
package com.obveren.base.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obveren.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHostActivityTest {

    /**
     * This fragment uses the fingerprint dialog layout only for its description text and its
     * password view. onViewCreated fills the text and reveals the password view.
     */
    public static class PageFragment extends BaseFragment {
        /**
         * The text is carried in the arguments bundle, which the test reads back after the
         * replacement.
         */
        static PageFragment newInstance(String text) {
            Bundle args = new Bundle();
            args.putString("text", text);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected Integer getLayoutId() {
            return R.layout.dialog_for_fingerprint;
        }

        @Override
        protected void onViewCreated(View view) {
            setViewText(R.id.fingerprintDes, getArguments().getString("text"));
            showViews(R.id.fingerprintUsePwd);
        }
    }

    @Test
    public void hostsTheFragmentItIsStartedWithAndGoesBackFromAReplacement() {
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentHostActivity.start(caller, PageFragment.newInstance("first"));
        // The host is built from the intent that start queued on the caller, so it receives the
        // fragment passed to start.
        Intent intent = shadowOf(caller).getNextStartedActivity();

        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        PageFragment first = (PageFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("first", ((TextView) first.getRootView().findViewById(R.id.fingerprintDes)).getText().toString());
        assertEquals(View.VISIBLE, first.getRootView().findViewById(R.id.fingerprintUsePwd).getVisibility());

        first.replaceFragment(PageFragment.newInstance("second"));
        // Pending transactions are run so that any queued replacement has taken effect before the
        // lookup.
        host.getSupportFragmentManager().executePendingTransactions();
        PageFragment second = (PageFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("second", second.getArguments().getString("text"));

        host.onBackPressed();
        host.getSupportFragmentManager().executePendingTransactions();
        // The check uses identity: back must bring back the same fragment instance, not a new
        // copy.
        assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content) == first);
        assertFalse(host.isFinishing());
        host.onBackPressed();
        // With no earlier fragment left, back finishes the host.
        assertTrue(host.isFinishing());
    }
}
