/*
 * Checks BottomFillFrameLayout as the last child of a vertical LinearLayout sized 400 by 1000.
 * Alone it takes the whole height, below a 300-pixel sibling it takes the 700 pixels left, and it
 * keeps a fixed height larger than that rest.
 */
package io.prinevel.cube.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BottomFillFrameLayoutTest {

    private static void layOut(LinearLayout parent) {
        // twice: the view reads the parent's and its sibling's sizes from the previous pass
        for (int i = 0; i < 2; i++) {
            // Requesting layout on the fill view makes the second pass remeasure it with the sizes
            // settled by the first, even though the parent's specs stay the same.
            parent.getChildAt(parent.getChildCount() - 1).requestLayout();
            parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 400, 1000);
        }
    }

    @Test
    public void fillsTheParentOrTheRestBelowThePreviousView() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        BottomFillFrameLayout fill = new BottomFillFrameLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the 1000 asserted below comes from the
        // view itself rather than from its params.
        parent.addView(fill, new LinearLayout.LayoutParams(-1, -2));
        layOut(parent);
        assertEquals(1000, fill.getMeasuredHeight());

        parent.addView(new View(context), 0, new LinearLayout.LayoutParams(-1, 300));
        layOut(parent);
        assertEquals(700, fill.getMeasuredHeight());

        // a fixed height taller than the rest is kept
        fill.getLayoutParams().height = 800;
        layOut(parent);
        assertEquals(800, fill.getMeasuredHeight());
    }
}
