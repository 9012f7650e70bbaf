// Stand-in for the unserved camera SDK (com.lechange.opensdk): only the members this app calls, written from its callers.
package com.lechange.opensdk.configwifi;

import android.os.Handler;
import android.os.Looper;

import com.lechange.opensdk.api.LCOpenSDK_Api;

/**
 * Wi-Fi pairing: broadcasts the network's name and password to a camera waiting to be set up. The camera
 * hears the broadcast after HEAR_MS; it joins when the password can be a Wi-Fi one (empty for an open
 * network, else 8 to 63 characters), comes on line and the handler gets what 1000. A camera already on
 * line is not listening, so it never answers.
 */
public final class LCOpenSDK_ConfigWifi {
    public static final int HEAR_MS = 3000;
    private static Handler main;
    private static Runnable heard;

    private LCOpenSDK_ConfigWifi() {
    }

    public static int configWifiStart(final String deviceId, String ssid, final String pwd, String extra, final Handler handler) {
        configWifiStop();
        main = new Handler(Looper.getMainLooper());
        heard = () -> {
            heard = null;
            boolean fits = pwd != null && (pwd.isEmpty() || pwd.length() >= 8 && pwd.length() <= 63);
            if (ssid != null && !ssid.isEmpty() && fits && !LCOpenSDK_Api.isOnline(deviceId)) {
                LCOpenSDK_Api.deviceJoined(deviceId);
                if (handler != null) handler.obtainMessage(1000).sendToTarget();
            }
        };
        main.postDelayed(heard, HEAR_MS);
        return 0;
    }

    /** Stops broadcasting; a camera that has not heard it yet stays waiting. */
    public static void configWifiStop() {
        if (heard != null) {
            main.removeCallbacks(heard);
            heard = null;
        }
    }
}
