/*
 * Robolectric screen tests for the housing rental and sale module. They cover the main page with
 * its quality-house list and entry tiles, the rent and sale lists, and the house detail with its
 * call-the-agent flow. Paging is checked by forcing one load-more to fail against an unreachable
 * base URL and retrying from the failure footer. Sign-in and the stored propertyAuth flag decide
 * whether letting and selling open their forms, certification or login. Call tests confirm the
 * dialog, feed the permission result to the activity by hand and read the dial intent from the
 * started-activity queue.
 */
package com.aldatec.customer.module.houserenting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatec.customer.GlobalConfig;
import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.ui.activity.ItoRentActivity;
import com.aldatec.customer.ui.activity.ItoSellerActivity;
import com.aldatec.customer.ui.activity.LoginActivity;
import com.aldatec.customer.ui.activity.ResidentCertificationActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HouseRentingTest extends ScreenTestBase {

    /**
     * Reads the house data held by the list's BaseQuickAdapter; the cast is unchecked, so any
     * other adapter fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static List<HouseData> rows(RecyclerView list) {
        return ((BaseQuickAdapter<HouseData, ?>) list.getAdapter()).getData();
    }

    /**
     * The first scroll reaches the end and may start a load; settling lets it finish, and the
     * second scroll reaches the new end.
     */
    private void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        settle();
        list.scrollBy(0, 100000);
    }

    /** A load-more that fails on the network, then the user's tap on the failure footer. */
    private void failThenRetry(Activity activity, RecyclerView list) {
        // Port 1 on loopback is expected to refuse connections; the base URL is restored before
        // the footer tap, so only the first attempt fails.
        System.setProperty("api.base", "http://127.0.0.1:1");
        scrollToEnd(list);
        settle();
        System.setProperty("api.base", backend.baseUrl());
        click(activity, R.id.load_more_load_fail_view);
        scrollToEnd(list);
        settle();
    }

    /** The number the last started call dialled, or null; a permission request also counts as started. */
    private String dialled() {
        // Drains every queued started intent, permission requests included, until nextStarted
        // returns null, and keeps the data of the first ACTION_CALL; the queue is left empty for
        // the next check.
        String number = null;
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (Intent.ACTION_CALL.equals(i.getAction()) && number == null) number = i.getDataString();
        }
        return number;
    }

    /**
     * Taps the view and returns the class of the activity it started; throws NullPointerException
     * if nothing was started.
     */
    private String opened(Activity activity, int id) {
        click(activity, id);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void mainPagesTheQualityHousesRefreshesAndOpensAHouse() {
        HouseRentingMainActivity main = start(HouseRentingMainActivity.class);
        assertEquals("房屋租售", title(main));
        RecyclerView list = main.findViewById(R.id.rv_renting);
        // The first page holds ten houses; after the failed load and the retry the list has
        // twelve.
        assertEquals(10, rows(list).size());
        failThenRetry(main, list);
        List<HouseData> houses = rows(list);
        assertEquals(12, houses.size());
        // Data index 11 is house 13, and it sits at adapter position 12, one past its data index,
        // so one row comes before the data in the adapter.
        assertEquals(13, houses.get(11).getId());

        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        Intent detail = nextStarted();
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, detail.getLongExtra("houseId", 0));
        // A quality house opens its detail with type saleHouse.
        assertEquals("saleHouse", detail.getStringExtra("type"));

        // After scrolling back to the top and pulling, the list is back to the first page of ten.
        list.scrollBy(0, -100000);
        pull(main.findViewById(R.id.refreshLayout));
        assertEquals(10, rows(list).size());
    }

    @Test
    public void entriesOpenTheListsAndAskAVisitorToSignIn() {
        HouseRentingMainActivity main = start(HouseRentingMainActivity.class);
        click(main, R.id.llayout_renting);
        // The rent and second-hand entries open HouseListActivity with their type without sign-in;
        // letting and selling send a visitor to LoginActivity.
        assertEquals("rentHouse", nextStarted().getStringExtra("type"));
        click(main, R.id.llayout_second_hand);
        Intent sale = nextStarted();
        assertEquals(HouseListActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("saleHouse", sale.getStringExtra("type"));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.llayout_lease));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.llayout_sale));
    }

    @Test
    public void aCertifiedResidentLetsAndSells() {
        signIn(10001);
        // With propertyAuth stored true, both entries open the let and sell forms; the next test
        // stores false and expects certification instead.
        AppSharePreferenceMgr.INSTANCE.put(app(), GlobalConfig.propertyAuth, true);
        HouseRentingMainActivity main = start(HouseRentingMainActivity.class);
        assertEquals(ItoRentActivity.class.getName(), opened(main, R.id.llayout_lease));
        assertEquals(ItoSellerActivity.class.getName(), opened(main, R.id.llayout_sale));
    }

    @Test
    public void anUncertifiedResidentIsSentToCertification() {
        signIn(10002);
        AppSharePreferenceMgr.INSTANCE.put(app(), GlobalConfig.propertyAuth, false);
        HouseRentingMainActivity main = start(HouseRentingMainActivity.class);
        assertEquals(ResidentCertificationActivity.class.getName(), opened(main, R.id.llayout_lease));
        assertEquals(ResidentCertificationActivity.class.getName(), opened(main, R.id.llayout_sale));
    }

    @Test
    public void rentListPagesAndItsHouseShowsTheRentDetail() {
        Bundle type = new Bundle();
        type.putString("type", "rentHouse");
        HouseListActivity houses = start(HouseListActivity.class, type);
        assertEquals("租房", title(houses));
        RecyclerView list = houses.findViewById(R.id.rv_house_list);
        assertEquals(10, rows(list).size());
        failThenRetry(houses, list);
        // The rent list is expected to hold eleven houses, all of type rentHouse.
        assertEquals(11, rows(list).size());
        for (HouseData house : rows(list)) assertEquals("rentHouse", house.getTypeValue());

        list.scrollBy(0, -100000);
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HouseDetailActivity detail = start(HouseDetailActivity.class, nextStarted().getExtras());
        // A rent house labels its price as monthly rent and shows its banner, four survey items
        // and six configuration items, the first with the broadband icon.
        assertEquals("租金", text(detail, R.id.tv_pay_name));
        assertEquals("元/月", text(detail, R.id.tv_price_desc));
        assertEquals("阳光花园 精装两居", text(detail, R.id.tv_house_title));
        assertEquals("2室1厅1卫", text(detail, R.id.tv_house_type));
        assertEquals("89.5平方米", text(detail, R.id.tv_house_size));
        assertEquals("3200", text(detail, R.id.tv_house_price));
        assertEquals("押一付三", text(detail, R.id.tv_pay_way));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.banner_house).getVisibility());
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.rv_survey)).getAdapter().getItemCount());
        RecyclerView configs = detail.findViewById(R.id.rv_attr);
        assertEquals(6, configs.getAdapter().getItemCount());
        ImageView icon = configs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_attr);
        assertEquals(R.drawable.attr_broadband, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_house_config).getVisibility());
        assertEquals("http://pm.rental.example/mi/house/resources/detail/1/view.htm",
                shadowOf((WebView) detail.findViewById(R.id.webview_house)).getLastLoadedUrl());

        JsonArray all = backend.seed("renting").getAsJsonArray("houses");
        JsonObject added = all.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 14);
        // set(0, added) returns the house it replaces, and add appends that house, so the copy
        // with id 14 leads and the old first house moves to the end; after a refresh the first
        // page of ten starts with 14.
        all.add(all.set(0, added));
        pull(houses, R.id.rv_house_list, R.id.refreshLayout);
        assertEquals(10, rows(list).size());
        assertEquals(14, rows(list).get(0).getId());
    }

    @Test
    public void anEmptyFirstPageShowsNoData() {
        // Site 21 has no sale houses, so the first page is empty and the no-data layout shows.
        AppSharePreferenceMgr.INSTANCE.put(app(), "current_site_id", 21);
        Bundle type = new Bundle();
        type.putString("type", "saleHouse");
        HouseListActivity houses = start(HouseListActivity.class, type);
        assertEquals("二手房", title(houses));
        assertEquals(View.VISIBLE, houses.findViewById(R.id.clayout_nodata).getVisibility());
    }

    private HouseDetailActivity detail(long houseId, String type) {
        Bundle extras = new Bundle();
        extras.putLong("houseId", houseId);
        extras.putString("type", type);
        return start(HouseDetailActivity.class, extras);
    }

    @Test
    public void aSaleHouseShowsItsPriceInTenThousandsAndHidesWhatItLacks() {
        // Sale house 12 shows its price in units of ten thousand. It hides the banner and
        // configuration as GONE and only blanks the payment way as INVISIBLE.
        HouseDetailActivity detail = detail(12, "saleHouse");
        assertEquals("售价", text(detail, R.id.tv_pay_name));
        assertEquals("万", text(detail, R.id.tv_price_desc));
        assertEquals("185", text(detail, R.id.tv_house_price));
        assertEquals(View.GONE, detail.findViewById(R.id.banner_house).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_pay_way).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_house_config).getVisibility());
    }

    /**
     * Taps the contact button and confirms the dialog, which must ask whether to call and show the
     * agent number 13900000011.
     */
    private void answerCallDialogYes(HouseDetailActivity detail) {
        click(detail, R.id.btn_submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否要拨打此电话？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("13900000011", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        click(dialog.findViewById(R.id.btn_yes));
    }

    @Test
    public void theCallAsksForThePermissionAndDialsTheAgentOnceGranted() {
        HouseDetailActivity detail = detail(1, "rentHouse");
        answerCallDialogYes(detail);
        // The first call asks for CALL_PHONE with request code 1; Robolectric delivers no result
        // on its own, so both the grant and the callback are made by hand.
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13900000011", dialled());

        // With the permission now held, a second confirmation dials straight away.
        answerCallDialogYes(detail);
        assertEquals("tel:13900000011", dialled());
    }

    @Test
    public void aRefusedPermissionDialsNothing() {
        HouseDetailActivity detail = detail(1, "rentHouse");
        answerCallDialogYes(detail);
        // A denied result toasts the denial and starts no call intent.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("CALL_PHONE Denied", toast());
        assertNull(dialled());
    }
}
