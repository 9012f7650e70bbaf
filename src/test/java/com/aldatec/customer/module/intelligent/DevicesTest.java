package com.aldatec.customer.module.intelligent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.module.watch.BindWatchActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends ScreenTestBase {
    static final String CAM = "4L0A1B2C3D";

    static Bundle extras(String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof Long) b.putLong(key, (Long) value); else b.putString(key, (String) value);
        return b;
    }

    boolean shows(Activity a, String... s) {
        return texts(a.getWindow().getDecorView()).containsAll(List.of(s));
    }

    View row(Activity a, int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    String opened() {
        return nextStarted().getComponent().getClassName();
    }

    void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    @Test
    public void listShowsDevicesOpensThemAndReloadsOnReturn() {
        signIn();
        ActivityController<IntelligentDeviceActivity> c = Robolectric.buildActivity(IntelligentDeviceActivity.class).setup();
        settle();
        assertTrue(shows(c.get(), "你已添加了3台智能设备", "剩余电量80%", "客厅", "在线", "卧室", "离线"));
        click(row(c.get(), R.id.rv_device_list, 1));
        assertEquals(860001L, nextStarted().getLongExtra("hardwareId", 0));
        click(row(c.get(), R.id.rv_device_list, 2));
        Intent cam = nextStarted();
        assertEquals(CAM, cam.getStringExtra("deviceId"));
        assertTrue(cam.getBooleanExtra("deviceIsOnline", false));
        click(c.get(), R.id.tv_add_device);
        assertEquals(AddSmartDeviceActivity.class.getName(), opened());

        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, cam.getExtras());
        click(info, R.id.btn_unbind);
        confirm();
        assertEquals("解除绑定成功", toast());
        assertTrue(info.isFinishing());
        c.pause().stop().restart().start().resume();
        settle();
        assertTrue(shows(c.get(), "你已添加了2台智能设备"));
    }

    @Test
    public void nothingBoundCode1002AndNetworkErrorShowTheEmptyPage() {
        signIn(10002);
        IntelligentDeviceActivity a = start(IntelligentDeviceActivity.class);
        assertTrue(shows(a, "还没有添加智能设备"));
        assertFalse(a.findViewById(R.id.layout_add_device).isShown());
        click(a, R.id.btn_empty_device_add);
        assertEquals(AddSmartDeviceActivity.class.getName(), opened());
        signIn(10009);
        assertTrue(shows(start(IntelligentDeviceActivity.class), "还没有添加智能设备"));
        System.setProperty("api.base", "http://127.0.0.1:1");
        assertTrue(shows(start(IntelligentDeviceActivity.class), "还没有添加智能设备"));
        assertEquals("网络故障", toast());
    }

    @Test
    public void refusedTokenSaysSoAndRefreshes() {
        signIn();
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        start(IntelligentDeviceActivity.class);
        assertEquals("当前登录失效", toast());
        settle();
        assertEquals(32, AppSharePreferenceMgr.INSTANCE.get(app(), "tokentest", "").toString().length());
    }

    @Test
    public void addMenuOpensTheWatchBindingOnly() {
        AddSmartDeviceActivity a = start(AddSmartDeviceActivity.class);
        assertEquals(List.of("智能手表", "通话、定位、健康监测，一表搞定", "即将上线", "智能摄像机"),
                texts(a.findViewById(R.id.rv_device_type)).subList(0, 4));
        click(row(a, R.id.rv_device_type, 0));
        assertEquals(BindWatchActivity.class.getName(), opened());
        click(row(a, R.id.rv_device_type, 3));
        assertEquals("敬请期待", toast());
    }

    @Test
    public void cameraSettingsShowNameAndSharesAndTakeANewName() {
        signIn();
        Bundle b = extras("deviceId", CAM);
        b.putBoolean("deviceIsOnline", true);
        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, b);
        assertFalse(info.findViewById(R.id.layout_camera_off).isShown());
        assertTrue(shows(info, "摄像机在线", "客厅", "摄像机已经分享给1个用户"));
        click(info, R.id.rlayout_share_camera);
        assertEquals(CAM, nextStarted().getStringExtra("deviceId"));
        click(info, R.id.llayout_camera_name);
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();

        SmartCameraNameActivity name = start(SmartCameraNameActivity.class, req.intent.getExtras());
        click(name, R.id.tv_top_right);
        assertEquals("请输入摄像头的名称", toast());
        type(name, R.id.edt_camera_name, "书房");
        click(name, R.id.tv_top_right);
        assertEquals("修改成功", toast());
        shadowOf(info).receiveResult(req.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertTrue(shows(info, "书房"));

        name = start(SmartCameraNameActivity.class, extras("camera_id", 3L));
        type(name, R.id.edt_camera_name, "书房");
        click(name, R.id.tv_top_right);
        assertEquals("修改失败", toast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void offlineCameraLeadsToTheOfflineHelp() {
        signIn();
        SmartCameraInfoActivity info = start(SmartCameraInfoActivity.class, extras("deviceId", "4L0A1B2C3E"));
        assertFalse(info.findViewById(R.id.tv_camera_on).isShown());
        click(info, R.id.layout_camera_off);
        SmartCameraOffReasonActivity help = start(SmartCameraOffReasonActivity.class, nextStarted().getExtras());
        assertEquals("智能摄像机离线可能原因", title(help));
        assertEquals("http://offline-help.example/mi/camera/offLine.htm",
                shadowOf((WebView) help.findViewById(R.id.webView_reason)).getLastLoadedUrl());
        help = start(SmartCameraOffReasonActivity.class, extras("device_type", "watch"));
        assertEquals("智能手表离线可能原因", title(help));
        assertEquals("http://offline-help.example/mi/offline/view.htm",
                shadowOf((WebView) help.findViewById(R.id.webView_reason)).getLastLoadedUrl());
        assertEquals("智能摄像机离线可能原因", title(start(DeviceOffReasonActivity.class)));
    }

    @Test
    public void sharingListsAccountsCancelsAndAdds() {
        signIn();
        Bundle b = extras("deviceId", CAM);
        ShareCameraActivity a = start(ShareCameraActivity.class, b);
        assertTrue(shows(a, "已将设备分享给1名用户", "13800000003"));
        click(a, R.id.layout_add_account);
        assertEquals(AddShareActivity.class.getName(), opened());
        View cancel = row(a, R.id.rv_share_camera, 1).findViewById(R.id.tv_cancel_share);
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
        assertEquals(AddShareActivity.class.getName(), opened());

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
        assertTrue(shows(start(ShareCameraActivity.class, b), "13800000002"));
    }
}
