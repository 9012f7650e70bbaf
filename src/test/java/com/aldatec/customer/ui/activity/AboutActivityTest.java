/*
 * Robolectric tests of the about screen: it shows the installed version, its feedback and privacy
 * rows open those screens, and its update row leads to one of three outcomes. The update row shows
 * a download dialog when a newer release exists, shows a toast when the installed build is
 * current, and leads to the app settings when storage permission is refused. Each test starts the
 * activity through ScreenTestBase and reads the outcome from the next started intent, the latest
 * dialog or the last toast.
 */
package com.aldatec.customer.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends ScreenTestBase {

    private AboutActivity openWithStorage() {
        // The storage grant is in place before the update row is clicked, so these tests skip the
        // permission request that refusedStorageOffersTheAppSettings goes through with request
        // code 1.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(AboutActivity.class);
    }

    @Test
    public void showsTheInstalledVersionAndOpensFeedbackAndPrivacy() {
        AboutActivity activity = openWithStorage();
        assertEquals("v 1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        click(activity, R.id.rlayout_feedback);
        // Each nextStarted call is read right after its click, so each assertion checks the intent
        // that that click started, in click order.
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(activity, R.id.rlayout_privacy);
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewerReleaseOffersTheUpdate() {
        AboutActivity activity = openWithStorage();
        click(activity, R.id.rlayout_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本:1.1.0\n是否下载更新?",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // A newer release yields only the dialog; no toast is shown alongside it.
        assertNull(toast());
    }

    @Test
    public void theInstalledLatestReleaseSaysSo() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        // Sets versionCode to 2 and reinstalls the package info through the package manager
        // shadow, so the activity then treats the installed build as current and shows the toast
        // instead of the dialog.
        info.versionCode = 2;
        shadowOf(app().getPackageManager()).installPackage(info);
        AboutActivity activity = openWithStorage();
        click(activity, R.id.rlayout_update);
        assertEquals("当前已是最新版本!", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedStorageOffersTheAppSettings() {
        // Started without the storage grant, so clicking update asks for the permission with
        // request code 1 instead of checking versions.
        AboutActivity activity = start(AboutActivity.class);
        click(activity, R.id.rlayout_update);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not deliver a user's answer, so the test calls
        // onRequestPermissionsResult itself with a denial. Confirming the dialog that follows must
        // open the application details settings for package com.aldatec.customer.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btn_confirm);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.aldatec.customer", settings.getDataString());
    }

    /**
     * Searches the dialog's own window, because the activity's findViewById does not reach views
     * inside a dialog.
     */
    private void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }
}
