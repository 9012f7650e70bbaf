// Stand-in for the unserved library BGAQRCode (cn.bingoogolapple.qrcode): only the members this app calls, written from its callers.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A QR code scanner view. This stand-in has no camera: scan(text) stands for a code held before the
 * lens, which the delegate hears of on the main thread while the camera is on and spotting.
 */
public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOn, spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * In the library startCamera opens the device camera and reports a failure through
     * onScanQRCodeOpenCameraError; this stub only sets a flag and never calls that method.
     */
    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        spotting = false;
    }

    /** This stand-in reads QR codes only, so there is no other style to leave. */
    public void changeToScanQRCodeStyle() {
    }

    /** With no camera picture there is no frame to draw the scan rectangle on. */
    public void showScanRect() {
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** A code before the lens: read only while the camera is on and spotting. */
    public void scan(final String text) {
        if (cameraOn && spotting && delegate != null) {
            final Delegate d = delegate;
            new Handler(Looper.getMainLooper()).post(() -> d.onScanQRCodeSuccess(text));
        }
    }
}
