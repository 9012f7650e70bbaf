/*
 * Robolectric screen tests for the butler module. They cover the category page with its collapsing
 * app bar, the paged service-record list, and the record detail with its status label, image strip
 * and step list. Lists are measured and laid out by hand on a fixed 480 by 4000 area so
 * RecyclerView binds view holders that rows can be fetched from by adapter position. Record tests
 * switch "api.base" and the stored token to drive failed and refused page loads.
 */
package com.aldatec.customer.module.housebutler;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.ui.activity.LoginActivity;
import com.aldatec.customer.ui.activity.OnlineServiceActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.aldatec.customer.utils.DateUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HouseButlerTest extends ScreenTestBase {

    /**
     * Measures and lays out the list at exactly 480×4000 so it binds view holders; callers repeat
     * it after scrolling or data changes, since holders for new positions appear only after
     * another layout pass.
     */
    private RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /**
     * Throws NullPointerException when the position has no bound holder, that is, when it lay
     * outside the last layout.
     */
    private View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void butlerMainListsTheSiteCategoriesAndNeedsSignInToOpenThem() {
        HouseButlerMainActivity activity = start(HouseButlerMainActivity.class);
        RecyclerView rv = list(activity, R.id.rv_butler_category);
        assertEquals(Arrays.asList("家政保洁", "家电维修", "管道疏通", "开锁换锁", "搬家服务"), texts(rv).subList(0, 5));
        // While the app bar is expanded the page name is white; after collapsing it without
        // animation and settling, it must turn black_text_100.
        assertEquals(activity.getResources().getColor(R.color.ui_white),
                ((TextView) activity.findViewById(R.id.tv_page_name)).getCurrentTextColor());

        // Signed out, both a category row and the record entry open LoginActivity; signed in,
        // category row 2 opens the online service with id 2, and the record entry opens the record
        // list.
        click(row(rv, 2));
        assertEquals(LoginActivity.class.getName(), started());
        click(activity, R.id.clayout_record);
        assertEquals(LoginActivity.class.getName(), started());

        signIn();
        click(row(rv, 2));
        Intent service = nextStarted();
        assertEquals(OnlineServiceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(2L, service.getLongExtra("id", 0));
        click(activity, R.id.clayout_record);
        assertEquals(ServiceRecordActivity.class.getName(), started());

        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        list(activity, R.id.rv_butler_category);
        settle();
        assertEquals(activity.getResources().getColor(R.color.black_text_100),
                ((TextView) activity.findViewById(R.id.tv_page_name)).getCurrentTextColor());

        // The online service screen takes its title from the extras the category tap passed.
        OnlineServiceActivity online = start(OnlineServiceActivity.class, service.getExtras());
        assertEquals("家电维修", title(online));
        click(online, R.id.back_left);
        assertTrue(online.isFinishing());
    }

    @Test
    public void recordsComePageByPageAndARowOpensItsDetail() {
        signIn();
        ServiceRecordActivity activity = start(ServiceRecordActivity.class);
        assertEquals("服务记录", title(activity));
        RecyclerView rv = list(activity, R.id.rv_service_record);
        // The first page holds ten records; each row lists number, status, description and the
        // formatted creation time.
        assertEquals(10, ((AdapterServiceRecord) rv.getAdapter()).getData().size());
        assertEquals(Arrays.asList("GJ20240512001", "未受理", "厨房水龙头漏水，需要上门维修",
                DateUtil.INSTANCE.getTimeFormatString(1715483400000L)), texts(row(rv, 0)));

        // With the base URL unreachable, scrolling to position 10 asks for the next page and
        // fails; the URL is restored before the failure footer is tapped, so the retry brings the
        // last two records, 12 in all.
        System.setProperty("api.base", "http://127.0.0.1:1");
        rv.scrollToPosition(10);
        list(activity, R.id.rv_service_record);
        settle();
        System.setProperty("api.base", backend.baseUrl());
        click(list(activity, R.id.rv_service_record).findViewById(R.id.load_more_load_fail_view));
        list(activity, R.id.rv_service_record);
        settle();
        assertEquals(12, ((AdapterServiceRecord) rv.getAdapter()).getData().size());

        // A refresh drops back to the first ten and enables load-more again.
        pull(activity.findViewById(R.id.refreshLayout));
        assertEquals(10, ((AdapterServiceRecord) rv.getAdapter()).getData().size());
        assertTrue(((AdapterServiceRecord) rv.getAdapter()).isEnableLoadMore());

        // With a spoiled token the refresh must stop its spinner, and the next page load shows the
        // failure footer instead of more rows.
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        pull(activity.findViewById(R.id.refreshLayout));
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).isRefreshing());
        rv.scrollToPosition(10);
        list(activity, R.id.rv_service_record);
        settle();
        assertTrue(list(activity, R.id.rv_service_record).findViewById(R.id.load_more_load_fail_view).isShown());

        rv.scrollToPosition(0);
        // Row 1 is the second record, passed to the detail as id 102.
        click(row(list(activity, R.id.rv_service_record), 1));
        Intent detail = nextStarted();
        assertEquals(ServiceRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102L, detail.getLongExtra("id", 0));
    }

    @Test
    public void noRecordsShowsTheNoDataView() {
        // Account 10002 has no records, so the no-data layout shows.
        signIn(10002);
        ServiceRecordActivity activity = start(ServiceRecordActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlayout_no_data).getVisibility());
    }

    /**
     * Opens the detail for id and checks the status text, the drawable resource behind the label,
     * and the image strip: GONE with no images, otherwise its first child holds one view per
     * image. It also checks the process list, whose rows' second text must match steps in order.
     */
    private ServiceRecordDetailActivity checkDetail(long id, String status, int background, int images, String... steps) {
        Bundle extras = new Bundle();
        extras.putLong("id", id);
        ServiceRecordDetailActivity activity = start(ServiceRecordDetailActivity.class, extras);
        TextView label = activity.findViewById(R.id.tv_stature);
        assertEquals(status, label.getText().toString());
        assertEquals(background, shadowOf(label.getBackground()).getCreatedFromResId());
        ViewGroup strip = activity.findViewById(R.id.hScrollView_iamge);
        assertEquals(images == 0 ? View.GONE : View.VISIBLE, strip.getVisibility());
        if (images > 0) assertEquals(images, ((ViewGroup) strip.getChildAt(0)).getChildCount());
        RecyclerView process = list(activity, R.id.rv_stature);
        assertEquals(steps.length, process.getAdapter().getItemCount());
        for (int i = 0; i < steps.length; i++) assertEquals(steps[i], texts(row(process, i)).get(1));
        return activity;
    }

    @Test
    public void recordDetailShowsStatusInfoImagesAndSteps() {
        signIn();
        // Record 101 is unaccepted with a gray label, two images and one step; 102 is in progress
        // with a green label and two steps; 103 is finished, gray again, with three steps.
        ServiceRecordDetailActivity activity =
                checkDetail(101, "未受理", R.drawable.shape_stature_gray, 2, "您的服务申请已提交");
        assertEquals(Arrays.asList("记录详情", "编号：", "GJ20240512001", "未受理", "厨房水龙头漏水，需要上门维修",
                DateUtil.INSTANCE.getTimeFormatString(1715483400000L)), texts(activity.getWindow().getDecorView()).subList(0, 6));
        checkDetail(102, "受理中", R.drawable.shape_stature_green, 0, "您的服务申请已提交", "管家已受理，师傅明天上午上门");
        checkDetail(103, "已完成", R.drawable.shape_stature_gray, 0, "您的服务申请已提交", "管家已受理", "服务已完成");
    }
}
