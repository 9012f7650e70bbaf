/*
 * Runs sign-in and token refresh end to end and checks the outcome through the shared preferences
 * the app writes. signInWith fills the phone and password fields of a fresh LoginActivity and taps
 * the login button. pref reads a stored string with "" as default, so a missing key compares as
 * empty rather than null. A good sign-in must close the screen and store both tokens and the
 * propertyAuth flag, while a refused one keeps the screen, shows the message and leaves the user
 * signed out.
 */
package com.aldatec.customer.ui.activity;

import android.widget.EditText;

import com.aldatec.customer.GlobalConfig;
import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.aldatec.customer.utils.LoginHelper;
import com.aldatec.customer.utils.RefreshTokenUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends ScreenTestBase {

    private LoginActivity signInWith(String phone, String password) {
        LoginActivity activity = start(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        click(activity, R.id.btn_login);
        return activity;
    }

    private String pref(String key) {
        // The cast assumes the stored value under the key is a String; the "" default covers a key
        // that was never written.
        return (String) AppSharePreferenceMgr.INSTANCE.get(app(), key, "");
    }

    @Test
    public void signInStoresBothTokensAndCloses() {
        LoginActivity activity = signInWith("13800000001", "123456");
        assertTrue(activity.isFinishing());
        assertTrue(LoginHelper.INSTANCE.isLogin(app()));
        assertFalse(pref("current_refresh_token").isEmpty());
        // The propertyAuth flag is stored as a boolean, with false as the default when it is
        // absent.
        assertEquals(true, AppSharePreferenceMgr.INSTANCE.get(app(), GlobalConfig.propertyAuth, false));
    }

    @Test
    public void refusedSignInShowsTheServerMessageAndStoresNothing() {
        LoginActivity activity = signInWith("13800000001", "wrong");
        // A refused sign-in leaves the login screen open for another try.
        assertFalse(activity.isFinishing());
        assertEquals("账号或密码错误", toast());
        assertFalse(LoginHelper.INSTANCE.isLogin(app()));
    }

    @Test
    public void refreshTradesTheRefreshTokenForANewPair() {
        signIn();
        // Both values are captured after signIn() so the refresh can be shown to replace each of
        // them.
        String oldToken = pref("tokentest"), oldRefresh = pref("current_refresh_token");
        RefreshTokenUtil.INSTANCE.refreshToken(app(), oldRefresh);
        // The reads come after settle(); the test requires both stored tokens to differ from the
        // old pair and the new access token to be non-empty.
        settle();
        assertNotEquals(oldToken, pref("tokentest"));
        assertNotEquals(oldRefresh, pref("current_refresh_token"));
        assertFalse(pref("tokentest").isEmpty());
    }
}
