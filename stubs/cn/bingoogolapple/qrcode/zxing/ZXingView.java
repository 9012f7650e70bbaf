// Stand-in for the unserved library BGAQRCode (cn.bingoogolapple.qrcode): only the members this app calls, written from its callers.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** The scanner view layouts name (QRCodeView is abstract). */
public class ZXingView extends QRCodeView {
    /**
     * No ZXing decoding happens here, unlike the library's ZXingView.
     */
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
