/*
 * Each test gets a new Backend whose URL goes into the "api.base" system property; afterwards the
 * property is cleared and the backend stopped. Helpers that start, click, close, scroll or pull
 * end with settle, so an assertion made right after sees the screen's final state. The list
 * helpers assume a BaseQuickAdapter using the load-more views of CustomLoadMoreView, and pages of
 * 10.
 */
package com.aldatec.customer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, which the app reaches through "api.base", with
 * what tests of screens, their paged lists and rows need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected Backend backend;
    /**
     * Lets close drive the lifecycle of an activity that start opened; an activity opened any
     * other way has no entry.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startBackend() {
        backend = Backend.start();
        System.setProperty("api.base", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("api.base");
        backend.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a seeded customer in as the sign-in screen does: both tokens stored. */
    protected void signIn(long customerId) {
        // Writes the same two keys as RefreshTokenUtil.storeTokens, so LoginHelper.isLogin sees a
        // non-empty "tokentest".
        Map<String, Object> tokens = backend.issueTokens(customerId);
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", tokens.get("accessToken"));
        AppSharePreferenceMgr.INSTANCE.put(app(), "current_refresh_token", tokens.get("refreshToken"));
    }

    protected void signIn() {
        signIn(10001);
    }

    /** Runs the main looper until no request is in flight and nothing is left to deliver. */
    protected void settle() {
        // Only calls on OkGo's client are waited for. Each pass runs what the main looper has due
        // now, then sleeps 5 ms while network threads work.
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            // A quiet dispatcher is checked again after a second idle, since a callback run by
            // that idle may start another request; only then is the state final.
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                looper.idle();
                if (dispatcher.runningCallsCount() == 0 && looper.isIdle()) return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("requests still running");
    }

    protected <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(app(), cls);
        if (extras != null) intent.putExtras(extras);
        // setup runs create, start, postCreate, resume and visible, so requests started in any of
        // them are settled before start returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Leaves a screen that start() opened, as the back key does: paused, stopped and destroyed. */
    protected void close(Activity activity) {
        // settle afterwards lets requests or callbacks set off while leaving the screen finish.
        controllers.get(activity).pause().stop().destroy();
        settle();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    protected void click(View view) {
        // performClick runs the listener at once, with no touch; settle then waits for what it
        // started.
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected Intent nextStarted() {
        // Each call takes one intent off the recorded queue, so the next call returns the start
        // after it.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_page_name)).getText().toString();
    }

    /** The texts a person sees under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false for a hidden view or for one under a hidden ancestor, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) return out;
        // A TextView, Button included, counts as a leaf, and empty texts are dropped. A ViewGroup
        // is walked in child order, e.g. "A", a gone "B" and "C" give ["A", "C"].
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) out.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }


    /** Lets the screen lay its lists out (a frame), then waits for the requests that started. */
    protected void frame() {
        // Advancing the main looper's clock by 20 ms runs tasks due in that time, such as a
        // pending layout pass, which settle alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        settle();
    }

    /** The row view of data position `position`, scrolled into sight. */
    protected View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // position counts data rows, so header rows are added: with one header, data position 3 is
        // adapter position 4, laid out by the frame before its holder is looked up.
        position += ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Activity activity, int listId) {
        // getData counts only data rows, not headers or the load-more footer.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getData().size();
    }

    /** Scrolls to the load-more row, which asks for the next page, and shows the row again. */
    protected void loadMore(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
        // The new page's rows push the footer down, so it is scrolled to again and laid out to
        // show its new state.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
    }

    /** A finger dragging the list down from its top by 400px and letting go. */
    protected void pull(Activity activity, int listId, int refreshId) {
        ((RecyclerView) activity.findViewById(listId)).scrollToPosition(0);
        frame();
        pull(activity.findViewById(refreshId));
    }

    /** A finger dragging the refresh layout down by 400px and letting go. */
    protected void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves run from y 40 to 400 in 30px steps, 13 events in all, then the finger lifts at
        // 410; every event shares time t.
        for (int y = 40; y <= 410; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
        settle();
    }

    /** Page 2 fails or is refused; a tap on the failed footer brings it. */
    protected void assertRetryBringsThePage(Activity activity, int listId, int total) {
        loadMore(activity, listId);
        assertTrue(activity.findViewById(R.id.load_more_load_fail_view).isShown());
        // Restoring api.base undoes a caller that pointed it elsewhere to make page 2 fail. A
        // failure caused any other way must be over by now for the retry to succeed.
        System.setProperty("api.base", backend.baseUrl());
        // Tapping the fail footer retries the page; the loadMore that follows lets any later page
        // arrive before rows are counted.
        click(activity, R.id.load_more_load_fail_view);
        loadMore(activity, listId);
        assertEquals(total, rows(activity, listId));
    }

    /** A list of `total` rows (more than one page of 10): page 1, the rest on load-more with the end shown, then a pull back to page 1. */
    protected void assertPagesAndRefresh(Activity activity, int listId, int total) {
        // total must be between 11 and 20, because one loadMore has to reach the end. With 15,
        // rows go 10, then 15 with the end shown, then 10 after the pull.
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

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
