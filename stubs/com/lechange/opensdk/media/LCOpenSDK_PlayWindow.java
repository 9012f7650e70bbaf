// Stand-in for the unserved camera SDK (com.lechange.opensdk): only the members this app calls, written from its callers.
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A video window. With no camera stream to decode, it shows which stream it plays. */
public class LCOpenSDK_PlayWindow {
    private TextView screen;

    public void initPlayWindow(Context context, ViewGroup parent) {
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        parent.addView(screen, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Starts the live stream of a device's channel: 0 when it plays, -1 without a cloud token. */
    public int playRtspReal(String token, String deviceId, int channel) {
        if (token == null || token.isEmpty()) {
            screen.setText("播放失败：没有摄像头令牌");
            return -1;
        }
        screen.setText("正在播放 " + deviceId + " 通道" + channel);
        return 0;
    }

    public void stopRtspReal() {
        screen.setText("");
    }
}
