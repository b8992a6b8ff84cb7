/*
 * Measures the ratio views with one side fixed and the other unconstrained, and checks the size
 * they pick for the other side. The ratio comes from XML attributes built with Robolectric (ratio,
 * baseOnWidth, matchDrawableRatio) or from setRatio at run time. The expected sizes show that
 * height is width times ratio by default and that width is height times ratio when baseOnWidth is
 * false. They also show that a RatioImageView can take its ratio from its drawable until setRatio
 * overrides it.
 */
package com.obveren.core.widget.ratio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.obveren.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A side of 0 is measured as UNSPECIFIED and any other value as EXACTLY that size; the result
     * reads "WxH", e.g. (300, 0) at ratio 0.5 gives "300x150".
     */
    private static String measure(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, height == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void layoutsMeasureTheOtherSideFromTheirXmlRatio() {
        AttributeSet half = Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "0.5").build();
        assertEquals("300x150", measure(new RatioFrameLayout(activity, half), 300, 0));
        assertEquals("300x150", measure(new RatioLinearLayout(activity, half), 300, 0));

        AttributeSet byHeight = Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "2")
                .addAttribute(R.attr.baseOnWidth, "false").build();
        // With baseOnWidth false the fixed side is the height: 100 high at ratio 2 gives 200 wide.
        assertEquals("200x100", measure(new RatioFrameLayout(activity, byHeight), 0, 100));

        RatioLinearLayout set = new RatioLinearLayout(activity, half);
        // setRatio replaces the XML ratio of 0.5, so 400 wide times 0.75 gives 300 high.
        set.setRatio(true, 0.75f);
        assertEquals("400x300", measure(set, 400, 0));
    }

    @Test
    public void imageViewsCanTakeTheRatioOfTheirDrawable() {
        AttributeSet match = Robolectric.buildAttributeSet().addAttribute(R.attr.matchDrawableRatio, "true").build();
        RatioImageView image = new RatioImageView(activity, match);
        // The 200x100 drawable gives a ratio of 0.5, so a width of 300 gives a height of 150.
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("300x150", measure(image, 300, 0));

        // An explicit ratio of 1 wins over the drawable's ratio, giving a square 300x300.
        image.setRatio(true, 1f);
        assertEquals("300x300", measure(image, 300, 0));
    }
}
