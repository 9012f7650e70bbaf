// Stand-in for the unserved camera SDK (com.lechange.opensdk): only the members this app calls, written from its callers.
package com.lechange.opensdk.api;

import com.lechange.opensdk.api.bean.DeviceOnline;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The camera cloud: which devices have joined a network and report in. */
public final class LCOpenSDK_Api {
    private static final Set<String> ONLINE = ConcurrentHashMap.newKeySet();

    private LCOpenSDK_Api() {
    }

    /** A device has joined a network and reports to the cloud from now on. */
    public static void deviceJoined(String deviceId) {
        ONLINE.add(deviceId);
    }

    public static boolean isOnline(String deviceId) {
        return ONLINE.contains(deviceId);
    }

    /** Whether the device is on line ("1") or not ("0"); a call without a token is refused. */
    public static DeviceOnline.Response deviceOnline(String token, String deviceId) {
        if (token == null || token.isEmpty()) {
            throw new IllegalStateException("摄像头令牌无效");
        }
        DeviceOnline.Response response = new DeviceOnline.Response();
        response.data.onLine = isOnline(deviceId) ? "1" : "0";
        return response;
    }
}
