/*
 * Draws an ArcProgressView 1000 pixels wide at xxhdpi after setData and 2.1 s of main-looper time.
 * It then uses RecordingCanvas to check the drawn texts, with the values at two decimals and the
 * labels given a percent sign, and where the last drawn bitmap, the dot, was placed.
 */
package io.prinevel.cube.widget;

import android.view.View;

import com.obveren.core.base.AppContext;
import com.obveren.core.utils.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ArcProgressViewTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawsTheRatesAndMovesTheDotToTheMatchingLabel() {
        ArcProgressView view = new ArcProgressView(RuntimeEnvironment.getApplication());
        // A raw height spec of 0 means UNSPECIFIED with size 0, so the view chooses its own
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setData(6.5f, 1.5f, new ArrayList<>(Arrays.asList("4", "6", "8", "10")), 10000f);
        // Advancing the looper clock by 2.1 s runs whatever setData scheduled within that time, so
        // the draw sees the final state.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        assertTrue(canvas.texts.toString(), canvas.texts.containsAll(Arrays.asList(
                "6.50", "+1.50%", "6.50%", "0.00%", "4%", "6%", "8%", "10%", "10000.00")));
        // the dot keeps its 7.5dp size at any density
        int dot = Math.round(DensityUtils.dpToPx(7.5f));
        assertEquals(dot, canvas.bitmap.getWidth(), 1);
        // 6.5 + 1.5 is the third of four labels: the dot ends at 360 degrees, on the right of the ring
        float radius = 1000 * 0.35f;
        float thinStroke = DensityUtils.dpToPx(2.5f);
        // With a radius of 350, the expected centre lies at 850 minus the 2.5dp stroke across and
        // at 350 plus twice the 7.5dp dot down.
        assertEquals(500 + radius - thinStroke, canvas.bitmapLeft + canvas.bitmap.getWidth() / 2f, 1);
        assertEquals(radius + 2 * DensityUtils.dpToPx(7.5f), canvas.bitmapTop + canvas.bitmap.getHeight() / 2f, 1);
    }
}
