/*
 * Drives the smart-device screens under Robolectric against the test backend: the device list, the
 * add menu, camera info with rename and sharing, the offline help pages, the family page with live
 * video, and the pairing flow from QR scan to configuration. The small helpers build extras
 * bundles, read view texts and WebView URLs, type into fields, confirm the latest dialog and
 * advance the main looper's clock. Tests cover network failure and recovery by switching the
 * "api.base" system property between local port 1 and backend.baseUrl(). Writing "expired" under
 * "tokentest" makes the backend refuse the session.
 */
package com.aldatec.customer.module.intelligent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.module.intelligent.camerautil.Business;
import com.aldatec.customer.module.watch.BindWatchActivity;
import com.google.gson.JsonArray;
import com.lechange.opensdk.api.LCOpenSDK_Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static com.aldatec.customer.utils.AppSharePreferenceMgr.INSTANCE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends ScreenTestBase {
    /**
     * CAM is the online camera id passed as "deviceId" in most tests. EMPTY is the text the device
     * list shows once it has no devices, as the empty-account and failure cases assert.
     */
    static final String CAM = "4L0A1B2C3D", EMPTY = "还没有添加智能设备";

    /**
     * Reads the arguments as alternating key and value, so extras("deviceId", CAM) holds one
     * string entry. An odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    static Bundle extras(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /**
     * True only when every given string appears among the texts under the decor view. containsAll
     * ignores order and duplicates, so this proves presence, not layout.
     */
    boolean shows(Activity a, String... s) {
        return texts(a.getWindow().getDecorView()).containsAll(List.of(s));
    }

    void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks btn_yes in whichever dialog was shown last, so it must follow the click that opens
     * the confirmation.
     */
    void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    /**
     * Returns the URL Robolectric's WebView shadow recorded as last loaded. The assertions compare
     * the address the screen built, not fetched content.
     */
    String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /**
     * Moves the main looper's clock forward, which runs every delayed task due in that window,
     * then settles. The pairing tests use it to step past timer-driven polling.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Feeds the QR view a payload with SN, DT and RC fields as if it had been decoded. It returns
     * the next started intent, which is null when the scan opens no screen, as in the
     * bound-elsewhere and refused-token cases.
     */
    Intent scan(Activity a, String sn) {
        ((QRCodeView) a.findViewById(R.id.qrcode_view)).scan("{\"SN\":\"" + sn + "\",\"DT\":\"TP1\",\"RC\":\"RC9\"}");
        settle();
        return nextStarted();
    }

    /**
     * After the refused-session toast, settling lets the app store a fresh token. The test checks
     * it is 32 characters long, which also shows the "expired" value was replaced.
     */
    void refusedTokenIsRefreshed() {
        assertEquals("当前登录失效", toast());
        settle();
        assertEquals(32, INSTANCE.get(app(), "tokentest", "").toString().length());
    }

    @Test
    public void deviceListOpensDevicesAndReloadsOnReturn() {
        // Row 0 is a watch, so its intent carries hardwareId 860001. Row 1 is the camera, so its
        // intent carries deviceId and the online flag. The camera intent is reused below to open
        // camera info.
        signIn();
        ActivityController<IntelligentDeviceActivity> c = Robolectric.buildActivity(IntelligentDeviceActivity.class).setup();
        settle();
        assertTrue(shows(c.get(), "你已添加了3台智能设备", "剩余电量80%", "客厅", "在线", "卧室", "离线"));
        click(row(c.get(), R.id.rv_device_list, 0));
        assertEquals(860001L, nextStarted().getLongExtra("hardwareId", 0));
        click(row(c.get(), R.id.rv_device_list, 1));
        Intent cam = nextStarted();
        assertEquals(CAM, cam.getStringExtra("deviceId"));
        assertTrue(cam.getBooleanExtra("deviceIsOnline", false));
        click(c.get(), R.id.tv_add_device);
        assertEquals(AddSmartDeviceActivity.class.getName(), started());

        // Unbinding goes through the confirmation dialog. On success the info screen finishes.
        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, cam.getExtras());
        click(info, R.id.btn_unbind);
        confirm();
        assertEquals("解除绑定成功", toast());
        assertTrue(info.isFinishing());
        // With the API pointed at local port 1, the pause-stop-restart-resume cycle makes the list
        // reload, and the failed load falls back to the empty text.
        System.setProperty("api.base", "http://127.0.0.1:1");
        c.pause().stop().restart().start().resume();
        settle();
        assertTrue(shows(c.get(), EMPTY));
        // Restoring the backend and cycling again reloads two devices instead of three. This
        // proves the unbind reached the server and that a successful load clears the empty state.
        System.setProperty("api.base", backend.baseUrl());
        c.pause().stop().restart().start().resume();
        settle();
        assertTrue(shows(c.get(), "你已添加了2台智能设备"));
        assertFalse(shows(c.get(), EMPTY));
    }

    @Test
    public void deviceListEmptyErrorAndRefusedToken() {
        // Account 10002 has no devices: the header add row is hidden and the empty-state button
        // opens the add screen instead.
        signIn(10002);
        IntelligentDeviceActivity a = start(IntelligentDeviceActivity.class);
        assertTrue(shows(a, EMPTY));
        assertFalse(a.findViewById(R.id.layout_add_device).isShown());
        click(a, R.id.btn_empty_device_add);
        assertEquals(AddSmartDeviceActivity.class.getName(), started());
        signIn(10009);
        assertTrue(shows(start(IntelligentDeviceActivity.class), EMPTY));
        // An expired token must not show the empty list. The refusal is handled by refreshing the
        // token, which refusedTokenIsRefreshed checks.
        INSTANCE.put(app(), "tokentest", "expired");
        assertFalse(shows(start(IntelligentDeviceActivity.class), EMPTY));
        refusedTokenIsRefreshed();
        // A network failure shows both the empty text and a toast.
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertTrue(shows(start(IntelligentDeviceActivity.class), EMPTY));
        assertEquals("网络故障", toast());
    }

    @Test
    public void addMenuOpensOnlyTheWatch() {
        AddSmartDeviceActivity a = start(AddSmartDeviceActivity.class);
        // Only the first three texts of the type list are compared: the watch title, its
        // description and a status label. Row 0 opens watch binding, and row 3 raises only a
        // toast.
        assertEquals(List.of("智能手表", "通话、定位、健康监测，一表搞定", "即将上线"),
                texts(a.findViewById(R.id.rv_device_type)).subList(0, 3));
        click(row(a, R.id.rv_device_type, 0));
        assertEquals(BindWatchActivity.class.getName(), started());
        click(row(a, R.id.rv_device_type, 3));
        assertEquals("敬请期待", toast());
    }

    @Test
    public void cameraSettingsAndRename() {
        signIn();
        Bundle b = extras("deviceId", CAM);
        b.putBoolean("deviceIsOnline", true);
        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, b);
        assertTrue(shows(info, "摄像机在线", "客厅", "摄像机已经分享给1个用户"));
        click(info, R.id.rlayout_share_camera);
        assertEquals(CAM, nextStarted().getStringExtra("deviceId"));
        click(info, R.id.llayout_camera_name);
        // Rename is started for a result. Robolectric does not return it by itself, so the result
        // is handed back with receiveResult, and then the new name must show on the info screen.
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();

        SmartCameraNameActivity name = start(SmartCameraNameActivity.class, req.intent.getExtras());
        click(name, R.id.tv_top_right);
        assertEquals("请输入摄像头的名称", toast());
        type(name, R.id.edt_camera_name, "书房");
        click(name, R.id.tv_top_right);
        assertEquals("修改成功", toast());
        shadowOf(info).receiveResult(req.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertTrue(shows(info, "书房"));

        // Overriding camera_id with 3L makes the backend reject the rename. The screen stays open
        // after the failure toast.
        req.intent.putExtra("camera_id", 3L);
        name = start(SmartCameraNameActivity.class, req.intent.getExtras());
        type(name, R.id.edt_camera_name, "书房");
        click(name, R.id.tv_top_right);
        assertEquals("修改失败", toast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void offlineHelpPages() {
        signIn();
        // Without a deviceIsOnline extra, the info screen hides the online label and offers the
        // offline row instead.
        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, extras("deviceId", "4L0A1B2C3E"));
        assertFalse(info.findViewById(R.id.tv_camera_on).isShown());
        click(info, R.id.layout_camera_off);
        SmartCameraOffReasonActivity help = start(SmartCameraOffReasonActivity.class, nextStarted().getExtras());
        assertEquals("智能摄像机离线可能原因", title(help));
        assertEquals("http://offline-help.example/mi/camera/offLine.htm", url(help, R.id.webView_reason));
        // A device_type of "watch" switches both the title and the help URL.
        // DeviceOffReasonActivity with no extras falls back to the camera title.
        help = start(SmartCameraOffReasonActivity.class, extras("device_type", "watch"));
        assertEquals("智能手表离线可能原因", title(help));
        assertEquals("http://offline-help.example/mi/offline/view.htm", url(help, R.id.webView_reason));
        close(help);
        assertEquals("智能摄像机离线可能原因", title(start(DeviceOffReasonActivity.class)));
    }

    @Test
    public void sharing() {
        signIn();
        Bundle b = extras("deviceId", CAM);
        ActivityController<ShareCameraActivity> screen = Robolectric.buildActivity(ShareCameraActivity.class,
                new Intent(app(), ShareCameraActivity.class).putExtras(b)).setup();
        settle();
        ShareCameraActivity a = screen.get();
        assertTrue(shows(a, "已将设备分享给1名用户", "13800000003"));
        click(a, R.id.layout_add_account);
        assertEquals(AddShareActivity.class.getName(), started());
        // The cancel button is taken from row 0 once and clicked twice, first with the API
        // unreachable (failure toast) and then restored (success, empty share list).
        View cancel = row(a, R.id.rv_share_camera, 0).findViewById(R.id.tv_cancel_share);
        System.setProperty("api.base", "http://127.0.0.1:1");
        click(cancel);
        confirm();
        assertEquals("取消分享失败", toast());
        System.setProperty("api.base", backend.baseUrl());
        click(cancel);
        confirm();
        assertEquals("取消分享成功", toast());
        assertTrue(shows(a, "还没有分享给任何人"));
        click(a, R.id.tv_add_share);
        assertEquals(AddShareActivity.class.getName(), started());

        // The add screen checks an empty account first, then refuses the signed-in user's own
        // number (13800000001), then accepts another number and finishes.
        AddShareActivity add = start(AddShareActivity.class, b);
        click(add, R.id.tv_top_right);
        assertTrue(toast().startsWith("请输入对方的"));
        type(add, R.id.edt_share_account, "13800000001");
        click(add, R.id.tv_top_right);
        assertEquals("不能分享给自己", toast());
        type(add, R.id.edt_share_account, "13800000002");
        click(add, R.id.tv_top_right);
        assertEquals("添加分享成功", toast());
        assertTrue(add.isFinishing());
        // Cycling the share screen reloads the list, which now shows the newly added number and
        // the add row again.
        screen.pause().stop().restart().start().resume();
        settle();
        assertTrue(shows(a, "已将设备分享给1名用户", "13800000002"));
        assertTrue(a.findViewById(R.id.layout_add_account).isShown());
    }

    @Test
    public void familyPageAndLiveVideo() {
        signIn();
        // Clearing the Business token before the family page opens means the camera side starts
        // without a cached token.
        Business.getInstance().setToken("");
        // The backend seed is edited in place before the screen loads. Copying channel 0 and
        // giving the copy channelId 1 gives the first camera a second channel.
        JsonArray cams = backend.seed("device").getAsJsonArray("cameras");
        JsonArray ch = cams.get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("channels");
        ch.add(ch.get(0).deepCopy());
        ch.get(1).getAsJsonObject().addProperty("channelId", 1);
        // The screen is paused before settling, so the loads complete while it is in the
        // background. Resuming and making it visible then shows the pager.
        ActivityController<FamilyInteractionActivity> c = Robolectric.buildActivity(FamilyInteractionActivity.class).create().start().resume().pause();
        settle();
        FamilyInteractionActivity f = c.resume().visible().get();
        ViewPager pages = f.findViewById(R.id.vp_camera);
        assertEquals(2, pages.getAdapter().getCount());
        // Page 1 shows the offline image, and its click below passes the UUID "4L0A1B2C3E-0": the
        // device id and channel id joined by a hyphen.
        assertEquals(R.drawable.bg_on_watch, shadowOf(((ImageView) pages.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertFalse(f.findViewById(R.id.layout_add_camera).isShown());
        // The location WebView URL embeds the watch id and the current stored token as
        // access_token.
        assertEquals("https://api.example/mi/watch/860001/location.htm?access_token=" + INSTANCE.get(app(), "tokentest", ""),
                url(f, R.id.webView_location));
        click(f, R.id.tv_top_right);
        assertEquals(IntelligentDeviceActivity.class.getName(), started());
        click(pages.getChildAt(1));
        assertEquals("4L0A1B2C3E-0", nextStarted().getStringExtra("UUID"));
        click(pages.getChildAt(0));
        // The first back press only leaves full screen and brings the toolbar back. The second one
        // finishes the player. Afterwards page 0's image carries a tag.
        MediaPlayActivity m = start(MediaPlayActivity.class, nextStarted().getExtras());
        assertTrue(shows(m, "视频直播", "正在播放 4L0A1B2C3D 通道0"));
        click(m, R.id.btn_full_screen);
        assertFalse(m.findViewById(R.id.llayout_toolbar).isShown());
        m.onBackPressed();
        assertTrue(m.findViewById(R.id.llayout_toolbar).isShown());
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertNotNull(((ImageView) pages.getChildAt(0)).getTag());
        c.pause().stop().destroy();

        // Emptying the channels of the third seeded camera and signing in as 10003 still gives a
        // two-page pager.
        cams.get(2).getAsJsonObject().getAsJsonObject("data").add("channels", new JsonArray());
        signIn(10003);
        assertEquals(2, ((ViewPager) start(FamilyInteractionActivity.class).findViewById(R.id.vp_camera)).getAdapter().getCount());
    }

    @Test
    public void addingACameraFromTheEmptyFamilyPage() {
        // Account 10002 has neither a watch nor a camera, so both family entries lead to add
        // screens. The pairing chain then starts each screen with the extras of the intent the
        // previous screen launched.
        signIn(10002);
        FamilyInteractionActivity f = start(FamilyInteractionActivity.class);
        click(f, R.id.layout_family_location);
        assertEquals(BindWatchActivity.class.getName(), started());
        click(f, R.id.layout_add_camera);
        assertEquals(AddSmartCameraActivity.class.getName(), started());
        Activity a = start(ScanCameraSuccessActivity.class, scan(start(AddSmartCameraActivity.class), "5A0B1C2D3E").getExtras());
        assertTrue(shows(a, "DID:5A0B1C2D3E"));
        click(a, R.id.btn_add_device);
        a = start(BindCameraActivity.class, nextStarted().getExtras());
        click(a, R.id.btn_add_device);
        assertEquals("请输入摄像头的名称", toast());
        type(a, R.id.edt_camera_name, "阳台");
        click(a, R.id.btn_add_device);
        a = start(ValidateNetworkActivity.class, nextStarted().getExtras());
        type(a, R.id.edt_wifi_name, "home");
        type(a, R.id.edt_wifi_pwd, "12345678");
        click(a, R.id.btn_next);
        click(start(CameraStartActivity.class, nextStarted().getExtras()), R.id.btn_add_device);
        a = start(ConfigCameraActivity.class, nextStarted().getExtras());
        // Starting configuration and advancing three seconds is enough for the backend to report
        // the new camera. The completion button then returns to the device list, which shows it
        // online.
        click(a, R.id.config_view);
        idle(3);
        assertEquals("添加设备成功", toast());
        click(a, R.id.btn_complete);
        assertEquals(IntelligentDeviceActivity.class.getName(), started());
        assertTrue(shows(start(IntelligentDeviceActivity.class), "阳台", "在线"));
    }

    @Test
    public void scanBoundElsewhereAndRefusedToken() {
        signIn();
        AddSmartCameraActivity a = start(AddSmartCameraActivity.class);
        ((QRCodeView) a.findViewById(R.id.qrcode_view)).scan("https://h5.example/menu.htm");
        ((QRCodeView) a.findViewById(R.id.qrcode_view)).scan("{\"DT\":\"TP1\"}");
        settle();
        // Serial 4L0A1B2C3F is bound to another user: no screen opens, and an alert appears whose
        // positive button dismisses it.
        assertNull(scan(a, "4L0A1B2C3F"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("该智能设备已经被其他用户绑定！"));
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ScanCameraSuccessActivity.class.getName(), scan(a, "5A0B1C2D3E").getComponent().getClassName());
        INSTANCE.put(app(), "tokentest", "expired");
        // With a refused token, the scan opens nothing and the token is refreshed.
        assertNull(scan(start(AddSmartCameraActivity.class), "5A0B1C2D3E"));
        refusedTokenIsRefreshed();
    }

    @Test
    public void pausedPairingOfflineBudgetThenPollFindsItOnline() throws Exception {
        signIn();
        start(FamilyInteractionActivity.class);
        Bundle b = extras("camera_id", "5A0B1C2D40", "camera_name", "厨房", "wifi_name", "home", "wifi_pwd", "12345678");
        ActivityController<ConfigCameraActivity> c = Robolectric.buildActivity(ConfigCameraActivity.class,
                new Intent(app(), ConfigCameraActivity.class).putExtras(b)).setup();
        // The private "time" field is set to 2 through reflection. With this smaller budget, the
        // paused pairing still shows no toast after 10 seconds but reports the device offline by
        // 12.
        Field budget = ConfigCameraActivity.class.getDeclaredField("time");
        budget.setAccessible(true);
        budget.setInt(c.get(), 2);
        click(c.get(), R.id.config_view);
        c.pause();
        idle(10);
        assertNull(toast());
        idle(2);
        assertEquals("设备离线", toast());
        c.resume();
        // The SDK is told the device joined, so a second attempt finds it within 10 seconds.
        LCOpenSDK_Api.deviceJoined("5A0B1C2D40");
        click(c.get(), R.id.config_view);
        idle(10);
        assertEquals("添加设备成功", toast());
    }
}
