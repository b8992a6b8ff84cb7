/*
 * Drives a CircleAnimationFrame through a 200 ms show and then a 200 ms hide from the centre,
 * counting finish-listener calls in a shared array. Show must make the frame visible at once and
 * call its listener, and hide with the true flag must call its own listener, end the animating
 * state and leave the frame INVISIBLE.
 */
package com.obveren.core.widget;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleAnimationFrameTest {
    @Test
    public void showsAndHidesWithItsFinishListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CircleAnimationFrame frame = new CircleAnimationFrame(activity);
        // Starting from GONE lets the check after show prove that show changed the visibility.
        frame.setVisibility(View.GONE);
        activity.setContentView(frame, new FrameLayout.LayoutParams(300, 400));
        final int[] finished = new int[1];

        frame.show(CircleAnimationFrame.Gravity.Center, 200, () -> finished[0]++);
        assertEquals(View.VISIBLE, frame.getVisibility());
        await(() -> finished[0] == 1);
        // After the show's listener has run the frame still reports animating; only the hide
        // clears it.
        assertTrue(frame.isAnimating());

        frame.hide(CircleAnimationFrame.Gravity.Center, 200, true, () -> finished[0]++);
        await(() -> finished[0] == 2);
        assertFalse(frame.isAnimating());
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }
}
