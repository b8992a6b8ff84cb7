/*
 * Measures HomepageLayout at an exact width of 900 and an unspecified height, with and without the
 * adaptHeight attribute. Both come out 600 wide. The plain one is square, and the adapting one is
 * 600 plus the status bar plus 15dp tall.
 */
package io.prinevel.cube.widget;

import android.content.Context;
import android.view.View;

import com.obveren.core.base.AppContext;
import com.obveren.core.utils.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.prinevel.cube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class HomepageLayoutTest {

    private static HomepageLayout measured(HomepageLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return layout;
    }

    @Test
    public void measuresTwoThirdsSquarePlusStatusBarWhenAdaptingHeight() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(RuntimeEnvironment.getApplication());
        int statusBar = HomepageLayout.getStatusBarHeight(context);
        // A positive status bar height keeps the adapting check from passing if the layout leaves
        // the status bar out.
        assertTrue(statusBar > 0);

        HomepageLayout adapting = measured(new HomepageLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adaptHeight, "true").build()));
        assertEquals(600, adapting.getMeasuredWidth());
        assertEquals((int) (600 + statusBar + DensityUtils.dpToPx(15)), adapting.getMeasuredHeight());

        HomepageLayout plain = measured(new HomepageLayout(context, Robolectric.buildAttributeSet().build()));
        assertEquals(600, plain.getMeasuredWidth());
        assertEquals(600, plain.getMeasuredHeight());
    }
}
