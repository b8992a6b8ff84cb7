/*
 * Tests the package's custom widgets inside a Robolectric activity. Each test builds one widget,
 * attaches it with layout() to a FrameLayout that is the activity's content view, then drives it
 * by setting text, sending touch events, advancing looper time or calling its methods directly.
 * Listener callbacks append to the shared events list in order, so a test can check both what was
 * reported and in which sequence. Widgets that scroll are advanced with settle(), which alternates
 * looper time with computeScroll calls until the movement has had time to finish.
 */
package com.obveren.base.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obveren.core.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    private FrameLayout root;
    /**
     * Listener output in call order; JUnit builds a new test instance per test method, so each
     * test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume, so views attached to it
        // can take focus and receive layout.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Adds the view at a fixed size, then measures and lays out root at exactly 400 by 400, so the
     * child has real bounds before touch coordinates or child positions are checked.
     */
    private void layout(View view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
    }

    @Test
    public void clearEditTextReportsTextUnderEitherListenerNameAndClears() {
        ClearEditText input = new ClearEditText(activity);
        layout(input, 300, 100);
        input.setAfterTextChangedListener(new ClearEditText.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(String text) {
                events.add("on:" + text);
            }
        });
        // Focus is requested before any text is set, so the clear-icon check below runs on a
        // focused field.
        input.requestFocus();
        input.setText("138");
        // setText fires the listener synchronously, so the event is already recorded without
        // running the looper.
        assertEquals("on:138", events.get(0));
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // drawable where the clear icon appears once there is text.
        assertNotNull(input.getCompoundDrawables()[2]);

        // The same setter also accepts the second listener interface; from here on, events are
        // recorded with the after: prefix.
        input.setAfterTextChangedListener(new ClearEditText.OnAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                events.add("after:" + text);
            }
        });
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x 295 in a 300-pixel-wide field falls at the right edge where the icon
        // sits, and the test expects that tap to empty the field and remove the icon.
        input.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 295, 50, 0));
        assertEquals("", input.getText().toString());
        assertEquals("after:", events.get(1));
        assertNull(input.getCompoundDrawables()[2]);

        // With the clear icon switched off, new text no longer brings back a right-hand drawable.
        input.setClearIcon(false);
        input.setText("1");
        assertNull(input.getCompoundDrawables()[2]);
    }

    @Test
    public void smsButtonCountsDownAndFailureEnablesItAgain() {
        BaseSmsButton button = new BaseSmsButton(activity, null);
        layout(button, 200, 50);
        // Disabling the button starts the countdown: the label shows 60 at once and drops by one
        // per second of looper time.
        button.setEnabled(false);
        assertEquals("60秒后重新获取", button.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", button.getText().toString());
        // The first 1 s plus these 59 s make 60 s, which ends the countdown, re-enables the button
        // and restores the idle label.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        button.setEnabled(false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 s of a new countdown, reporting failure re-enables the button and restores the
        // idle label at once.
        button.setSmsCodeFailed(false);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        // A further 60 s leaves the label unchanged, which shows the stopped countdown makes no
        // more text updates.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void indicatorTextFollowsItsPager() {
        ViewPager pager = new ViewPager(activity);
        // A three-page adapter whose pages are plain Views; instantiateItem returns the page
        // itself, so isViewFromObject can match by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        layout(pager, 400, 200);
        IndicatorText indicator = new IndicatorText(activity, null);
        // The count passed here matches the adapter's 3; the label is the current index plus one
        // over the count, so page 0 reads 1/3.
        indicator.bindViewPager(pager, 3);
        assertEquals("1/3", indicator.getText().toString());
        // smoothScroll false switches pages immediately, so the label reads 3/3 for index 2
        // without running the looper.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", indicator.getText().toString());
    }

    /**
     * Five rounds of 100 ms looper time, each followed by a manual computeScroll, give a scroll
     * animation half a second of clock time and apply each of its steps.
     */
    private void settle(View view) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    @Test
    public void slideLayoutOpensToItsHiddenButtonsAndCloses() {
        SlideLayout slide = new SlideLayout(activity);
        slide.addView(new View(activity));
        // The first child is the content; this child and the next are 50-pixel-wide buttons, so a
        // two-sided open scrolls by 50 + 50 = 100.
        slide.addView(new View(activity), new FrameLayout.LayoutParams(50, FrameLayout.LayoutParams.MATCH_PARENT));
        slide.addView(new View(activity), new FrameLayout.LayoutParams(50, FrameLayout.LayoutParams.MATCH_PARENT));
        layout(slide, 300, 60);

        slide.open();
        settle(slide);
        assertEquals(100, slide.getScrollX());
        slide.close();
        settle(slide);
        assertEquals(0, slide.getScrollX());

        // In one-sided mode, open scrolls only by the width of one button, 50.
        slide.setOneSided(true);
        slide.open();
        settle(slide);
        assertEquals(50, slide.getScrollX());
    }

    @Test
    public void nestedPagerPagesBackOverAListAtItsFirstItem() {
        RecyclerView list = new RecyclerView(activity);
        // Ten 100-pixel items in a list 300 pixels wide, so there is content past the right edge
        // while the scroll position starts at the first item.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        layout(list, 300, 100);
        // The point 50,50 lies inside the list's 300 by 100 bounds, so canScroll checks that list,
        // and the sign of dx selects which direction is tested.
        NestedScrollViewPager pager = new NestedScrollViewPager(activity);
        assertTrue(pager.canScroll(list, true, -10, 50, 50)); // forward: the list scrolls
        assertFalse(pager.canScroll(list, true, 10, 50, 50)); // backward: the pager pages
    }

    @Test
    public void centeredRecyclerViewCentresATappedItem() {
        CenteredRecyclerView carousel = new CenteredRecyclerView(activity);
        layout(carousel, 300, 100);
        // Three slots and a five-item adapter; onItemCentered records the position and the text
        // bound to the item that ends up centred.
        carousel.setupCarousel(3, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        }, new CenteredRecyclerView.OnItemCenteredListener() {
            @Override
            public void onItemCentered(int position, View v) {
                events.add(position + ":" + ((TextView) v).getText());
            }
        });
        // root is laid out again after setupCarousel so the adapter's items get positions, and a
        // second of looper time lets any posted work run.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // a spacer, then items 0 and 1 fill the three slots; tapping item 1 brings it to the centre
        View second = carousel.getChildAt(2);
        assertEquals("item 1", ((TextView) second).getText());
        // performClick sends the tap through the item's click handling; two seconds of looper time
        // cover the scroll that brings the item to the centre.
        second.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1:item 1", events.get(events.size() - 1));
        // 150 is half of the carousel's 300-pixel width, so the tapped item's midpoint lies on the
        // carousel's centre.
        assertEquals(150, (second.getLeft() + second.getRight()) / 2);
        assertFalse(events.isEmpty());
    }
}
