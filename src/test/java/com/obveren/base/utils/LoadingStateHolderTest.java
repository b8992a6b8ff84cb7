/*
 * Drives a loading overlay through its states, loading, network error, no data, empty orders and
 * hidden, and checks the texts, image, enabled state and retry behaviour each one sets. The
 * overlay is built by hand with the view ids the holder looks up, and a Runnable records every
 * retry the holder starts when the overlay is tapped. The states are switched in sequence on one
 * holder, so each check also shows what the previous state left behind.
 */
package com.obveren.base.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveren.base.R;
import com.obveren.core.http.ServerResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingStateHolderTest {

    @Test
    public void showsLoadingErrorAndEmptyStatesAndRetriesOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the overlay a screen's layout holds
        LinearLayout overlay = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        // The holder finds its views by these ids, so they must match; the animation drawable lets
        // the test check that loading starts it.
        image.setId(R.id.commonLoadingImageView);
        image.setImageResource(R.drawable.base_loading_anim_drawable);
        overlay.addView(image);
        int[] texts = {R.id.commonLoadingTxt, R.id.commonClickToRefreshTxt, R.id.commonLoadingAgainTxt};
        for (int id : texts) {
            TextView text = new TextView(activity);
            text.setId(id);
            overlay.addView(text);
        }
        activity.setContentView(overlay);
        final List<String> retries = new ArrayList<>();
        // The Runnable is the reload the holder starts on a tap; here it only records that a retry
        // happened.
        LoadingStateHolder holder = LoadingStateHolder.create(overlay, new Runnable() {
            @Override
            public void run() {
                retries.add("retry");
            }
        });

        holder.showLoading();
        assertEquals("加载中...", text(overlay, R.id.commonLoadingTxt));
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        overlay.performClick();
        // Click handling may post work to the main looper, so the queue is drained before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(retries.isEmpty()); // no second load while loading

        holder.showError(ServerResultCode.NETWORK_ERROR, "网络异常");
        assertEquals("网络异常", text(overlay, R.id.commonLoadingTxt));
        assertEquals(R.drawable.base_net_connecting_failed, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.commonClickToRefreshTxt).getVisibility());
        // In the error state a tap starts exactly one retry and switches the overlay back to the
        // loading text.
        overlay.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, retries.size());
        assertEquals("加载中...", text(overlay, R.id.commonLoadingTxt));

        holder.showError(ServerResultCode.NO_DATA, "暂无数据");
        // No data shows its own picture and disables the overlay, so a tap cannot retry.
        assertEquals(R.drawable.base_loading_none, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(overlay.isEnabled());
        // Re-enables the overlay so the previous no-data state does not block taps.
        holder.showError(ServerResultCode.NETWORK_ERROR, "网络异常"); // a retry that fails shows the hint again
        assertTrue(overlay.isEnabled());

        // With NO_DATA and true, the order-empty state fills both the message and the second
        // label.
        holder.showOrderEmpty(ServerResultCode.NO_DATA, true);
        assertEquals("您还没有订单哦", text(overlay, R.id.commonLoadingTxt));
        assertEquals("去逛逛", text(overlay, R.id.commonLoadingAgainTxt));

        holder.hide();
        // hide removes the whole overlay from layout, not only its contents.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * Reads a label's current text by id from the overlay.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
