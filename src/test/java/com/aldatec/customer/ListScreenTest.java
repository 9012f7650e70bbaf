package com.aldatec.customer;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ScreenTestBase plus what tests of paged lists and their rows need. */
public abstract class ListScreenTest extends ScreenTestBase {

    /** Lets the screen lay its lists out (a frame), then waits for the requests that started. */
    protected void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        settle();
    }

    /** The row view of data position `position`, scrolled into sight. */
    protected View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        position += ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Activity activity, int listId) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getData().size();
    }

    /** Scrolls to the load-more row, which asks for the next page, and shows the row again. */
    protected void loadMore(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
    }

    /** A finger dragging the list down from its top by 400px and letting go. */
    protected void pull(Activity activity, int listId, int refreshId) {
        ((RecyclerView) activity.findViewById(listId)).scrollToPosition(0);
        frame();
        View layout = activity.findViewById(refreshId);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 410; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
        settle();
    }

    /** A list of `total` rows (more than one page of 10): page 1, the rest on load-more with the end shown, then a pull back to page 1. */
    protected void assertPagesAndRefresh(Activity activity, int listId, int total) {
        assertEquals(10, rows(activity, listId));
        loadMore(activity, listId);
        assertEquals(total, rows(activity, listId));
        assertTrue(activity.findViewById(R.id.load_more_load_end_view).isShown());
        pull(activity, listId, R.id.refreshLayout);
        assertEquals(10, rows(activity, listId));
    }

    protected String started() {
        return nextStarted().getComponent().getClassName();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
