/*
 * Robolectric screen tests for the home-service module. They cover the main page with its banner,
 * category grid and paged service list, the per-category list, the service detail, and the
 * appointment screen with its address chooser and time picker. Tests drive the screens through the
 * inherited helpers and edit the seeded backend data or the stored token to reach empty, refused
 * and failed cases. The appointment tests read the picker's wheels straight from the dialog's
 * NumberPicker views. Two of them move the default time zone to fix the local time of day, then
 * restore it.
 */
package com.aldatec.customer.module.homeservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.module.mall.ManageAddressActivity;
import com.aldatec.customer.ui.activity.CommonWebActivity;
import com.aldatec.customer.ui.activity.LivingPaymentActivity;
import com.aldatec.customer.ui.activity.LoginActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xujhin.pickerview.OptionsPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeServiceTest extends ScreenTestBase {

    @Test
    public void mainPageShowsBannerAndCategoriesAndPagesTheSelectedServices() {
        // No sign-in here: the main page and its list are expected to load for a visitor, with 11
        // services across its pages.
        HomeServiceMainActivity activity = start(HomeServiceMainActivity.class);
        assertEquals("到家服务", title(activity));
        assertPagesAndRefresh(activity, R.id.rv_home_service, 11);
        // Advancing the main looper by 4.1 seconds must let the banner turn one page on its own,
        // from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, ((ViewPager) ((ViewGroup) activity.findViewById(R.id.banner_header)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void bannersCategoriesAndServicesOpenTheirScreens() {
        HomeServiceMainActivity activity = start(HomeServiceMainActivity.class);
        frame();
        // The banner's first child is its ViewPager; the earlier frame() lets it lay out both
        // banner pages before they are counted and tapped.
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.banner_header)).getChildAt(0);
        assertEquals(2, pager.getChildCount());
        click(pager.getChildAt(0));
        Intent web = nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h5.example/spring-clean.htm", web.getStringExtra("h5_url"));
        // The first banner opens a web page with its link in h5_url; the second opens living
        // payment directly.
        click(pager.getChildAt(1));
        assertEquals(LivingPaymentActivity.class.getName(), started());

        // Category row 1 passes its type 2 and its name; service row 0 passes serviceId 101.
        click(row(activity, R.id.rv_service_category, 1));
        Intent category = nextStarted();
        assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2L, category.getLongExtra("type", 0));
        assertEquals("家电维修", category.getStringExtra("name"));
        click(row(activity, R.id.rv_home_service, 0));
        assertEquals(101L, nextStarted().getLongExtra("serviceId", 0));
    }

    @Test
    public void aRefusedTokenSaysSoAndRefreshesIt() {
        signIn();
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        HomeServiceMainActivity activity = start(HomeServiceMainActivity.class);
        assertEquals("当前登录失效", toast());
        // With the token refused the list stays empty, and the stored token must be replaced by
        // one that is neither empty nor the spoiled value.
        assertEquals(0, rows(activity, R.id.rv_home_service));
        String token = (String) AppSharePreferenceMgr.INSTANCE.get(app(), "tokentest", "");
        assertFalse(token.isEmpty() || token.equals("expired"));
    }

    @Test
    public void aFailedOrRefusedPageComesOnRetry() {
        signIn();
        HomeServiceMainActivity activity = start(HomeServiceMainActivity.class);
        // Port 1 on loopback is expected to refuse connections, making the next page request fail.
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertRetryBringsThePage(activity, R.id.rv_home_service, 11);
        // After a refresh, the spoiled token makes the next page refused instead of failed;
        // retrying must still bring all 11 services.
        pull(activity, R.id.rv_home_service, R.id.refreshLayout);
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        assertRetryBringsThePage(activity, R.id.rv_home_service, 11);

        Bundle extras = new Bundle();
        extras.putLong("type", 1);
        // The category list must recover the same way; type 1 is expected to have 11 services.
        CategoryListActivity category = start(CategoryListActivity.class, extras);
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertRetryBringsThePage(category, R.id.rv_service_list, 11);
    }

    @Test
    public void categoryListOpensTheDetailAndAnEmptyFirstPageShowsNoData() {
        Bundle extras = new Bundle();
        extras.putLong("type", 2);
        extras.putString("name", "家电维修");
        CategoryListActivity activity = start(CategoryListActivity.class, extras);
        assertEquals("家电维修", title(activity));
        assertEquals(1, rows(activity, R.id.rv_service_list));
        click(row(activity, R.id.rv_service_list, 0));
        assertEquals(201L, nextStarted().getLongExtra("serviceId", 0));
        // Appending a copy of the first seeded service as id 202 in type 2 and refreshing must
        // bring the list to two rows, so a pull fetches the data again.
        JsonArray services = backend.seed("homeservice").getAsJsonArray("services");
        JsonObject added = services.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 202);
        added.addProperty("typeId", 2);
        services.add(added);
        pull(activity, R.id.rv_service_list, R.id.refreshLayout);
        assertEquals(2, rows(activity, R.id.rv_service_list));

        // The same extras are reused with type 3, which has no services, so the no-data view must
        // show.
        extras.putLong("type", 3);
        CategoryListActivity empty = start(CategoryListActivity.class, extras);
        assertTrue(empty.findViewById(R.id.clayout_nodata).isShown());
    }

    /**
     * Starts the service detail for the given id directly, without going through a list.
     */
    private ServiceDetailActivity detail(long id) {
        Bundle extras = new Bundle();
        extras.putLong("serviceId", id);
        return start(ServiceDetailActivity.class, extras);
    }

    @Test
    public void serviceDetailShowsThePriceWithItsUnitAndLoadsItsPage() {
        ServiceDetailActivity activity = detail(103);
        assertEquals("深度保洁", text(activity.getWindow().getDecorView(), R.id.tv_house_title));
        // A charged service shows its price with two decimals and a visible unit label.
        assertEquals("298.50", text(activity.getWindow().getDecorView(), R.id.tv_price));
        assertTrue(activity.findViewById(R.id.tv_unit).isShown());
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("http://api.example/mi/toHomeService/detail/view.htm?id=103", shadowOf(page).getLastLoadedUrl());
        // Booking while signed out opens LoginActivity instead of the appointment.
        click(activity, R.id.btn_appointment);
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aFreeServiceSaysSo() {
        ServiceDetailActivity activity = detail(201);
        // A free service shows the no-charge text in place of a price and hides the unit.
        assertEquals("暂不收费", text(activity.getWindow().getDecorView(), R.id.tv_price));
        assertFalse(activity.findViewById(R.id.tv_unit).isShown());
        // The detail for 201 must still fill its title after the twelfth seeded service loses its
        // imagePath.
        backend.seed("homeservice").getAsJsonArray("services").get(11).getAsJsonObject().remove("imagePath");
        assertEquals("空调检修", text(detail(201).getWindow().getDecorView(), R.id.tv_house_title));
    }

    /**
     * Opens service 102's detail, taps the booking button and starts AppointmentActivity with the
     * extras that tap produced; callers sign in first, since a signed-out tap opens LoginActivity
     * instead.
     */
    private AppointmentActivity appointment() {
        ServiceDetailActivity detail = detail(102);
        click(detail, R.id.btn_appointment);
        return start(AppointmentActivity.class, nextStarted().getExtras());
    }

    @Test
    public void appointmentTakesTheChosenAddressAndTimeAndSubmits() {
        signIn();
        AppointmentActivity activity = appointment();
        View screen = activity.getWindow().getDecorView();
        assertEquals("日常保洁3小时", text(screen, R.id.tv_house_title));
        assertEquals("120.00", text(screen, R.id.tv_price));
        // The user's first address is filled in; submitting before a time is chosen toasts a
        // request to choose the service time.
        assertEquals("幸福小区3栋2单元501", text(screen, R.id.tv_address));
        click(activity, R.id.btn_input);
        assertEquals("请选择上门服务时间", toast());

        click(activity, R.id.llayout_address);
        // Robolectric does not pass results between activities started separately, so the chooser
        // is started by hand and its result code and intent are handed back through receiveResult.
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageAddressActivity.class.getName(), choose.getComponent().getClassName());
        ManageAddressActivity addresses = start(ManageAddressActivity.class, choose.getExtras());
        // Tapping address row 1 must return that address and finish the chooser.
        click(row(addresses, R.id.rv_address, 1));
        assertTrue(addresses.isFinishing());
        shadowOf(activity).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("科技园路88号", text(screen, R.id.tv_address));

        OptionsPickerView<?> picker = picker(activity);
        // The indices pick the second day, hour index 9 and minute index 3; the expected text
        // shows these read as 09 and 30 on a later day, joined to the day label by a space.
        picker.setSelectOptions(1, 9, 3);
        click(withText(picker, "确定"));
        String tomorrow = String.join(" ", columns(picker).get(0)[1], "09:30");
        assertEquals(tomorrow, text(screen, R.id.tv_service_time));
        click(activity, R.id.btn_input);
        // A successful submission shows the booking-success dialog. The same slot submitted again
        // is rejected with a toast, and the dialog's yes button finishes the screen.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("预约成功", text(done.getWindow().getDecorView(), R.id.tv_title));

        click(activity, R.id.btn_input);
        assertEquals("该时间已预约此服务", toast());
        click(done.findViewById(R.id.btn_yes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void todayOffersTheHoursAndMinutesLeftAndFiveMoreDays() {
        signIn();
        AppointmentActivity activity = appointment();
        // Reading the clock and building the picker can straddle a minute boundary; if the minute
        // changed, both are taken again so the expectations below match what the picker saw.
        Calendar now = Calendar.getInstance();
        List<String[]> columns = columns(picker(activity));
        if (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE)) {
            now = Calendar.getInstance();
            columns = columns(picker(activity));
        }
        int min = now.get(Calendar.MINUTE);
        // After minute 45 the first hour offered is the next one, unless it is already hour 23.
        // Example: at 14:50 the hour wheel runs from 15点 to 23点, 24 − 15 = 9 entries.
        int hour = now.get(Calendar.HOUR_OF_DAY) + (min > 45 && now.get(Calendar.HOUR_OF_DAY) < 23 ? 1 : 0);
        assertEquals(6, columns.get(0).length);
        assertEquals("今天", columns.get(0)[0]);
        assertEquals(String.format("%02d点", hour), columns.get(1)[0]);
        assertEquals(24 - hour, columns.get(1).length);
        List<String> minutes = new ArrayList<>();
        // Minutes start at 00 when the first hour is a later one, otherwise at the next ten after
        // now. Example: 14:23 gives 23 / 10 + 1 = 3, so 30分, 40分 and 50分. At 23:55 none remain,
        // and the wheel holds one empty string.
        for (int i = hour > now.get(Calendar.HOUR_OF_DAY) ? 0 : min / 10 + 1; i <= 5; i++) {
            minutes.add(String.format("%02d分", i * 10));
        }
        if (minutes.isEmpty()) minutes = Arrays.asList("");
        assertEquals(minutes, Arrays.asList(columns.get(2)));
    }

    /** Sets the clock's zone so that it is now hour:minute:10 here. */
    private static void at(int hour, int minute) {
        long day = 24 * 3600_000L;
        // The offset is the wanted time of day plus ten seconds minus the current instant, wrapped
        // into one day and then into ±12 hours. Example: at 10:00:00 UTC, at(23, 47) gives
        // 85,630,000 − 36,000,000 = 49,630,000, over half a day, so the raw offset is −36,770,000
        // and local time reads 23:47:10.
        long offset = Math.floorMod((hour * 60 + minute) * 60_000L + 10_000 - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    @Test
    public void lateInTheEveningTodayOffersTheLastMinutesAndThenNothing() {
        signIn();
        AppointmentActivity activity = appointment();
        // The default zone is process-wide, so it is saved here and restored in finally even when
        // an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 23:47 only hour 23 remains and the earliest slot is 23:50, which confirming
            // writes as today's time.
            at(23, 47);
            OptionsPickerView<?> picker = picker(activity);
            assertEquals(Arrays.asList("23点"), Arrays.asList(columns(picker).get(1)));
            click(withText(picker, "确定"));
            assertEquals("今天 23:50", text(activity, R.id.tv_service_time));
            // At 23:52 no slot is left today; confirming must leave the earlier 23:50 in place.
            at(23, 52);
            click(withText(picker(activity), "确定"));
            assertEquals("今天 23:50", text(activity, R.id.tv_service_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutAddressesTheEmptyAddressShows() {
        // Account 10002 has no saved addresses, so the address row shows only the prompt to choose
        // a service address.
        signIn(10002);
        AppointmentActivity activity = appointment();
        assertEquals(Arrays.asList("请选择服务地址"), texts(activity.findViewById(R.id.llayout_address)));
    }

    /**
     * Opens the time picker by tapping the time row and casts the latest dialog, which must be the
     * OptionsPickerView.
     */
    private OptionsPickerView<?> picker(Activity activity) {
        click(activity, R.id.rlayout_time);
        return (OptionsPickerView<?>) ShadowDialog.getLatestDialog();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the first
     * match is returned, and a missing text throws IndexOutOfBoundsException.
     */
    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The texts each wheel of the picker offers, left to right. */
    private static List<String[]> columns(Dialog dialog) {
        List<String[]> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Walks the tree depth first in child order, adding each NumberPicker's displayed values
     * without searching inside it.
     */
    private static void collect(View view, List<String[]> out) {
        if (view instanceof NumberPicker) {
            out.add(((NumberPicker) view).getDisplayedValues());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
