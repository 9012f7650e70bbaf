/*
 * Robolectric screen tests for the health module. They cover the family overview in
 * HealthMainActivity with its tab pager and report list, the evaluation history and detail
 * screens, and the report detail web page. Each test signs in through the inherited helpers,
 * starts a screen, and drives it with clicks, pulls and posted events. It then checks views,
 * started intents, toasts and the stored token. To make the next request be refused or fail, tests
 * overwrite the stored "tokentest" value with "expired" or point the "api.base" system property at
 * an unreachable port. Sticky EventBus events are cleared before every test.
 */
package com.aldatec.customer.module.heath;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.event.SimpleEvent;
import com.aldatec.customer.ui.activity.AddFamilyActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.aldatec.customer.widget.tablayout.CommonTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthTest extends ScreenTestBase {

    /**
     * The default EventBus is a process-wide singleton, so without this a sticky event posted by
     * an earlier test would still be delivered when this test's screens subscribe.
     */
    @Before
    public void forgetSelectedMember() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Reads the token stored under "tokentest", the same value the detail screens append as
     * access_token; it falls back to an empty string when nothing is stored.
     */
    private String token() {
        return (String) AppSharePreferenceMgr.INSTANCE.get(app(), "tokentest", "");
    }

    /**
     * Compares only the target class name, so the intent must carry an explicit component; an
     * implicit intent fails here with a NullPointerException.
     */
    private void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void overviewShowsTheFamilyAndTheTabsFollowTheTappedMember() {
        signIn();
        HealthMainActivity activity = start(HealthMainActivity.class);
        // With the default seeded account the data layout shows and the empty layout is gone; the
        // empty-status test checks the reverse.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clayout_empty).getVisibility());
        RecyclerView family = activity.findViewById(R.id.rv_family);
        // Texts come row by row: three for each of the first two members and only two for the
        // third, which shows no status text here.
        assertEquals(asList("张伟", "本人", "良好", "王芳", "配偶", "亚健康", "张浩", "儿子"), texts(family));
        // After this event settles, the list must still hold exactly three rows, so whatever the
        // event triggers must not append a second copy of the family.
        EventBus.getDefault().post(new SimpleEvent(39, HealthMainActivity.Companion.getREQUEST_LISTENER()));
        settle();
        assertEquals(3, rows(activity, R.id.rv_family));
        frame();

        // Tapping the second member moves the selection marker to that row and fills the report
        // list with that member's reports.
        click(family.getChildAt(1));
        assertEquals(View.VISIBLE, family.getChildAt(1).findViewById(R.id.v_selected).getVisibility());
        assertEquals(View.INVISIBLE, family.getChildAt(0).findViewById(R.id.v_selected).getVisibility());
        assertEquals(asList("2026年度女性健康体检报告", "2026-09-21"),
                texts(activity.findViewById(R.id.rv_report)).subList(0, 2));
        // With the token refused, tapping the first member must leave the report list empty rather
        // than keep the previous member's reports.
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        click(family.getChildAt(0));
        assertEquals(0, rows(activity, R.id.rv_report));

        click(activity, R.id.tv_add_family);
        assertStarted(AddFamilyActivity.class, nextStarted());
    }

    @Test
    public void theUserAloneSeesTheAddFamilyImage() {
        // Account 10002 has only the user, so the family area holds just one image view, and
        // tapping it opens AddFamilyActivity.
        signIn(10002);
        HealthMainActivity activity = start(HealthMainActivity.class);
        ViewGroup family = activity.findViewById(R.id.Rlayout_family);
        assertEquals(1, family.getChildCount());
        assertTrue(family.getChildAt(0) instanceof ImageView);
        click(family.getChildAt(0));
        assertStarted(AddFamilyActivity.class, nextStarted());
    }

    @Test
    public void aRecreatedOverviewHoldsOneHealthPageWithItsOwnTabs() {
        signIn();
        // setup() runs the activity through create, start and resume; recreate() then rebuilds it
        // as a configuration change does, with the fragment manager restoring its fragments.
        ActivityController<HealthMainActivity> controller = Robolectric.buildActivity(HealthMainActivity.class).setup();
        settle();
        controller.recreate();
        frame();
        List<Fragment> health = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HealthFragment) health.add(f);
        }
        // After recreation exactly one HealthFragment may be attached, holding four child
        // fragments, one per tab, rather than a second set added on top of the restored ones.
        assertEquals(1, health.size());
        assertEquals(4, health.get(0).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void noHealthStatusShowsTheEmptyPage() {
        signIn(10002);
        // Removing totalStatus from the first family entry of account 10002 in the seeded data
        // makes the overview show its empty page; the data layout is then INVISIBLE, not GONE.
        backend.seed("health").getAsJsonObject("families").getAsJsonArray("10002").get(0).getAsJsonObject()
                .remove("totalStatus");
        HealthMainActivity activity = start(HealthMainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clayout_empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_data).getVisibility());
    }

    @Test
    public void aRefusedTokenSaysSoAndIsRefreshed() {
        signIn();
        // The token is spoiled before the screen starts, so its first request is refused; the
        // screen must toast the expired-login message, show the empty page and store a new
        // 32-character token.
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        HealthMainActivity activity = start(HealthMainActivity.class);
        assertEquals("当前登录失效", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clayout_empty).getVisibility());
        assertNotEquals("expired", token());
        assertEquals(32, token().length());
    }

    @Test
    public void tabsAndPagerStayInStepAndTheReportTabListsTheUsersReports() {
        signIn();
        HealthMainActivity activity = start(HealthMainActivity.class);
        CommonTabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(asList("数据", "动态", "体检", "方案"), texts(tabs));
        // Tapping the third tab moves the pager to page 2, where the report list holds the
        // signed-in user's reports, newest first; setting the pager to page 3 must move the tab
        // along in step.
        click(tabs.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(asList("2026年度常规体检报告", "2026-10-12", "2025年度常规体检报告", "2025-10-08"),
                texts(activity.findViewById(R.id.rv_report)).subList(0, 4));
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void evaluationHistoryPagesToTheLastPageAndRefreshes() {
        signIn();
        EvaluationRecordActivity activity = start(EvaluationRecordActivity.class);
        // The history is expected to hold 12 records across its pages; the shared helper pages and
        // refreshes the list against that count.
        assertPagesAndRefresh(activity, R.id.rv_evaluation_record, 12);
    }

    @Test
    public void evaluationHistoryAsksForAFailedPageAgainAndEndsARefusedRefresh() {
        signIn();
        EvaluationRecordActivity activity = start(EvaluationRecordActivity.class);
        // Port 1 on the loopback address is expected to refuse connections, so the history's next
        // request fails and the retry path is exercised.
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertRetryBringsThePage(activity, R.id.rv_evaluation_record, 12);

        // A new history started with a spoiled token must stop its refresh spinner once the pull
        // is refused.
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        activity = start(EvaluationRecordActivity.class);
        pull(activity, R.id.rv_evaluation_record, R.id.refreshLayout);
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void evaluationDetailLoadsTheAssessmentPageAndTakesItsTitle() {
        signIn();
        EvaluationRecordActivity history = start(EvaluationRecordActivity.class);
        click(((RecyclerView) history.findViewById(R.id.rv_evaluation_record)).getChildAt(0));
        Intent opened = nextStarted();
        assertStarted(EvaluationDetailActivity.class, opened);

        // The detail starts with the extras from the intent the history row produced, so the id
        // 312 and the assessment type in the loaded URL come from the tapped record.
        EvaluationDetailActivity activity = start(EvaluationDetailActivity.class, opened.getExtras());
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://hm.app.example/mc/assessment/detail.htm?access_token=" + token()
                + "&id=312&assessmentType=健康风险评估", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand; the
        // screen must then take the WebView's title as its own.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(web.getTitle(), title(activity));
        close(activity);
    }

    @Test
    public void reportDetailLoadsTheTappedReport() {
        signIn();
        HealthMainActivity overview = start(HealthMainActivity.class);
        click(((RecyclerView) overview.findViewById(R.id.rv_report)).getChildAt(1));
        Intent opened = nextStarted();
        assertStarted(ReportDetailActivity.class, opened);

        // As with the evaluation detail, the row's extras carry the report id, here 502 for the
        // second report row, and the stored token goes into the URL as access_token.
        ReportDetailActivity activity = start(ReportDetailActivity.class, opened.getExtras());
        assertEquals("常规健康体检报告", title(activity));
        assertEquals("https://hm.provider.example/mc/physicalExamination/detail.htm?access_token=" + token() + "&id=502",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
