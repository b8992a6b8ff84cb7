/*
 * Measures a TickDialView at 600 by 600 and counts the lines and texts it draws. With animation
 * nothing is drawn at first and the ticks reach the percent after the looper runs. Without
 * animation the full set appears at once.
 */
package io.prinevel.cube.widget;

import android.view.View;

import com.obveren.core.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TickDialViewTest {
    private TickDialView view;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        view = new TickDialView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void animatesTheTicksUpToThePercent() {
        view.update(true, 60, "6,000", "元");
        assertEquals(0, draw().lines);

        // The idle time allows 30 ms per percent point, 1800 ms for 60, plus 100 ms of margin.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(60 * 30 + 100));
        RecordingCanvas canvas = draw();
        assertTrue(canvas.texts.containsAll(Arrays.asList("60%", "6,000", "元")));
        // one tick every 3 degrees from 135 to 135 + 60 * 2.7
        assertEquals((297 - 135) / 3 + 1, canvas.lines);
    }

    @Test
    public void withoutAnimationDrawsTheWholeDialAtOnce() {
        view.update(false, 100, "1", "万");
        RecordingCanvas canvas = draw();
        assertTrue(canvas.texts.contains("100%"));
        // 100 percent reaches 405 degrees, 270 past the start, giving 91 ticks.
        assertEquals((405 - 135) / 3 + 1, canvas.lines);
    }
}
