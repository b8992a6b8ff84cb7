/*
 * Runs LoadMoreAdapter on a RecyclerView of 20 rows, each 100 pixels high, inside a Robolectric
 * activity, and records every view passed to showLoadMore. Scrolling by one row must not report
 * the footer, while scrolling to the end must report it once as the visible last child. With
 * load-more switched off the list must end with a 10-pixel spacer instead. After reattach, the
 * callback must follow a second list.
 */
package io.prinevel.cube.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.core.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {
    private final List<String> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private final List<View> shown = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        for (int i = 0; i < 20; i++) items.add("row " + i);
        recyclerView.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new BaseViewHolder(row);
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Created after the row adapter is set on the list. The tests then use its item count as
        // the list's last position and expect its footer as the list's last child.
        adapter = new LoadMoreAdapter(recyclerView) {
            @Override
            public void showLoadMore(View loadMoreView) {
                shown.add(loadMoreView);
            }
        };
        // Putting the list in the activity's window lets it be sized and laid out, and the idle
        // that follows runs that pass.
        activity.setContentView(recyclerView);
        idle();
    }

    private void idle() {
        // Three seconds of looper time lets smooth scrolls and the layout passes they trigger
        // finish before anything is asserted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private View lastChild() {
        return recyclerView.getChildAt(recyclerView.getChildCount() - 1);
    }

    @Test
    public void showsTheFooterAndAsksForMoreAtTheEnd() {
        // One row's worth of scrolling stays far from the end of 20 rows, so no footer should be
        // reported yet.
        recyclerView.smoothScrollBy(0, 100);
        idle();
        assertEquals(0, shown.size());

        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle();
        assertEquals(1, shown.size());
        assertSame(shown.get(0), lastChild());
        assertEquals(View.VISIBLE, shown.get(0).getVisibility());
    }

    @Test
    public void withoutLoadMoreEndsWithASpacer() {
        adapter.setLoadMoreEnabled(false);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle();
        assertEquals(0, shown.size());
        assertEquals(10, lastChild().getHeight());
    }

    @Test
    public void reattachedFollowsTheNewList() {
        RecyclerView other = new RecyclerView(activity);
        other.setLayoutManager(new LinearLayoutManager(activity));
        other.setAdapter(adapter);
        adapter.reattach(other);
        // The first list leaves the window here, so only the second list can scroll and reach its
        // end.
        activity.setContentView(other);
        idle();
        other.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle();
        assertEquals(1, shown.size());
    }
}
