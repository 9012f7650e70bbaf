package com.aldatec.customer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, which the app reaches through "api.base".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected Backend backend;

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
        Map<String, Object> tokens = backend.issueTokens(customerId);
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", tokens.get("accessToken"));
        AppSharePreferenceMgr.INSTANCE.put(app(), "current_refresh_token", tokens.get("refreshToken"));
    }

    protected void signIn() {
        signIn(10001);
    }

    /** Runs the main looper until no request is in flight and nothing is left to deliver. */
    protected void settle() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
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
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected Intent nextStarted() {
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
        if (!view.isShown()) return out;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) out.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
