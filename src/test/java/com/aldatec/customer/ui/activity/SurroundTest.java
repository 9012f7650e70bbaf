/*
 * Tests the surrounding-merchant list (SurroundTopActivity) and the merchant web page
 * (SurroundWebActivity). The list pages merchants for the stored site, recovers through retry, and
 * opens a row as a web page. The web page chooses its URL and toolbar behaviour from the "type"
 * extra and reacts to JSON messages the page sends through alert(). merchants and page build the
 * extras each screen is started with, and web unwraps the X5WebView so its chrome client can be
 * driven directly and its last loaded URL read through the WebView shadow.
 */
package com.aldatec.customer.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.R;
import com.aldatec.customer.module.homeservice.CategoryListActivity;
import com.aldatec.customer.module.homeservice.ServiceDetailActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.aldatec.customer.widget.X5WebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurroundTest extends ScreenTestBase {

    /**
     * "merchant" carries the type code ("1" is accepted and "9" gives an error in these tests),
     * and "nameType" the title the list shows.
     */
    private SurroundTopActivity merchants(String type) {
        Bundle extras = new Bundle();
        extras.putString("merchant", type);
        extras.putString("nameType", "美食");
        return start(SurroundTopActivity.class, extras);
    }

    @Test
    public void merchantListPagesTheStoredSitesMerchantsAndOpensOne() {
        // The site id is stored before the activity starts, because the list is loaded for the
        // stored site.
        AppSharePreferenceMgr.INSTANCE.put(app(), "current_site_id", 20);
        SurroundTopActivity activity = merchants("1");
        assertEquals("美食", title(activity));
        assertPagesAndRefresh(activity, R.id.rv_type_list, 11);
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertRetryBringsThePage(activity, R.id.rv_type_list, 11);

        // A list started with merchant "1" hands its first row on as type "merchantTypeFood" with
        // that merchant's id, "301".
        click(row(activity, R.id.rv_type_list, 0));
        Intent page = nextStarted();
        assertEquals(SurroundWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("merchantTypeFood", page.getStringExtra("type"));
        assertEquals("301", page.getStringExtra("merchId"));
    }

    @Test
    public void anUnknownTypeIsAnError() {
        SurroundTopActivity activity = merchants("9");
        // An unknown type shows the error toast at start. A later pull-to-refresh must end with
        // the layout not refreshing, so the pull does not stay in the spinning state.
        assertEquals("获取数据出错", toast());
        pull(activity, R.id.rv_type_list, R.id.refreshLayout);
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).isRefreshing());
    }

    private SurroundWebActivity page(String type) {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("merchId", "301");
        return start(SurroundWebActivity.class, extras);
    }

    private static WebView web(SurroundWebActivity activity) {
        // getView() gives the platform WebView behind the X5WebView, which is what shadowOf and
        // getWebChromeClient need.
        return ((X5WebView) activity.findViewById(R.id.mX5WebView)).getView();
    }

    private static int barColor(SurroundWebActivity activity) {
        // Assumes the toolbar background is a ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void merchantPageLoadsItsDetailUnderAWhiteBar() {
        SurroundWebActivity activity = page("merchantTypeFood");
        // For "merchantTypeFood" the detail URL takes its id from the merchId extra (301), and the
        // bar starts opaque white (alpha 0xFF).
        assertEquals("https://merchant.example/mi/merchant/detail/view.htm?id=301", shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(0xFFFFFFFF, barColor(activity));
        // Robolectric's WebView loads nothing, so the title callback is invoked by hand; the title
        // must then appear in mTvPageTitle.
        web(activity).getWebChromeClient().onReceivedTitle(web(activity), "老街面馆");
        assertEquals("老街面馆", text(activity.getWindow().getDecorView(), R.id.mTvPageTitle));
    }

    @Test
    public void propertyPageBarFadesInAsThePageScrolls() {
        SurroundWebActivity activity = page("property");
        assertEquals("https://merchant.example/mi/merchant/property.htm?type=property", shadowOf(web(activity)).getLastLoadedUrl());
        // For "property" the progress bar sits at the top with no margin, and the bar's colour
        // follows the scroll position.
        assertEquals(0, ((FrameLayout.LayoutParams) activity.findViewById(R.id.myProgressBar).getLayoutParams()).topMargin);
        // At scroll 250 the bar is white with alpha 0x7F (127 of 255) and the title is hidden; at
        // 600 it is fully opaque and the title is shown.
        web(activity).scrollTo(0, 250);
        assertEquals(0x7FFFFFFF, barColor(activity));
        assertFalse(activity.findViewById(R.id.mTvPageTitle).isShown());
        web(activity).scrollTo(0, 600);
        assertEquals(0xFFFFFFFF, barColor(activity));
        assertTrue(activity.findViewById(R.id.mTvPageTitle).isShown());
    }

    /** The page calls alert(message); the returned flag tells whether the app confirmed it. */
    private boolean[] alert(SurroundWebActivity activity, String message) {
        boolean[] confirmed = {false};
        // The one-element array lets the lambda set the flag the caller reads; the flag turns true
        // once the app completes the JsResult.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        web(activity).getWebChromeClient().onJsAlert(web(activity), "http://merchant.example/", message, result);
        // The flag is returned only after settle(), and callers read nextStarted and the latest
        // dialog after that.
        settle();
        return confirmed;
    }

    @Test
    public void pageAlertsOpenHomeServicesAndWebPages() {
        SurroundWebActivity activity = page("merchantTypeFood");
        // Messages are JSON with "type" and "data". TO_HOME_SERVICE_LIST opens
        // CategoryListActivity, with typeId as the long extra "type" and name as "name".
        assertTrue(alert(activity, "{\"type\":\"TO_HOME_SERVICE_LIST\",\"data\":{\"typeId\":1,\"name\":\"家庭保洁\"}}")[0]);
        Intent list = nextStarted();
        assertEquals(CategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1L, list.getLongExtra("type", 0));
        assertEquals("家庭保洁", list.getStringExtra("name"));

        // A detail message with detailId 103 opens ServiceDetailActivity with "serviceId" 103.
        alert(activity, "{\"type\":\"TO_HOME_SERVICE_DETAIL\",\"data\":{\"detailId\":103,\"typeId\":1}}");
        Intent detail = nextStarted();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103L, detail.getLongExtra("serviceId", 0));
        // Without a detailId, the same message type yields an intent whose "type" extra is the
        // typeId, 2.
        alert(activity, "{\"type\":\"TO_HOME_SERVICE_DETAIL\",\"data\":{\"typeId\":2,\"name\":\"家电维修\"}}");
        assertEquals(2L, nextStarted().getLongExtra("type", 0));

        alert(activity, "{\"type\":\"jumpTo\",\"data\":{\"url\":\"http://h5.example/menu.htm\",\"title\":\"菜单\"}}");
        Intent web = nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h5.example/menu.htm", web.getStringExtra("h5_url"));
        // A jumpTo with no url is still completed (flag true), but it starts no activity.
        assertTrue(alert(activity, "{\"type\":\"jumpTo\",\"data\":{\"title\":\"菜单\"}}")[0]);
        assertNull(nextStarted());
    }

    @Test
    public void aPhoneAlertDialsOnlyWithThePermission() {
        SurroundWebActivity activity = page("merchantTypeFood");
        // Plain text that is not JSON leaves the JsResult uncompleted; the jumpTo that follows
        // shows the page still handles later messages.
        assertFalse(alert(activity, "客服 phone 057188886666")[0]);
        alert(activity, "{\"type\":\"jumpTo\",\"data\":{\"url\":\"https://h5.example/phone.htm\"}}");
        assertEquals("https://h5.example/phone.htm", nextStarted().getStringExtra("h5_url"));
        alert(activity, "{\"type\":\"phone\",\"data\":{\"phone\":\"057188886666\"}}");
        // A phone message first asks in a dialog that shows the number; pressing yes requests
        // CALL_PHONE with request code 1.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("057188886666", text(ask.getWindow().getDecorView(), R.id.tv_message));
        click(ask.findViewById(R.id.btn_yes));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("CALL_PHONE Denied", toast());
        // The REQUEST_PERMISSIONS intent is the one Activity.requestPermissions started for the
        // request above. Nothing is started after it, so the denial placed no call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());

        // With CALL_PHONE granted, pressing yes starts ACTION_CALL to a tel: URI of the number
        // straight away, with no permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        alert(activity, "{\"type\":\"phone\",\"data\":{\"phone\":\"057188886666\"}}");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057188886666", call.getDataString());
    }
}
