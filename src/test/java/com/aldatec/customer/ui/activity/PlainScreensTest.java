/*
 * Checks screens that mostly show a title and route taps elsewhere: the living payment and
 * telephone screens close on the back button, and each emergency rescue row starts its own screen.
 * The record row's intent is replayed: its extras are used to start NotOpenActivity, so the test
 * checks the title, message and empty-data image that screen shows when given those extras.
 */
package com.aldatec.customer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlainScreensTest extends ScreenTestBase {

    @Test
    public void livingPaymentShowsItsTitleAndBackCloses() {
        LivingPaymentActivity activity = start(LivingPaymentActivity.class);
        assertEquals("生活缴费", title(activity));
        click(activity, R.id.back_left);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emergencyRescueRowsOpenTheirScreens() {
        EmergencyRescueActivity activity = start(EmergencyRescueActivity.class);
        assertEquals("应急救助", title(activity));
        click(activity, R.id.layout_way);
        assertEquals(RescueWayActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(activity, R.id.layout_phone);
        assertEquals(TelephoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(activity, R.id.layout_record);
        Intent record = nextStarted();
        assertEquals(NotOpenActivity.class.getName(), record.getComponent().getClassName());

        // Robolectric only records a started intent and does not launch it, so the activity is
        // started by hand with the recorded extras.
        NotOpenActivity notOpen = start(NotOpenActivity.class, record.getExtras());
        assertEquals("救助记录", title(notOpen));
        assertEquals("还没有救助记录", ((TextView) notOpen.findViewById(R.id.tv_message)).getText().toString());
        // The image is compared by the resource id its drawable was created from, read through the
        // drawable shadow, not by pixels.
        assertEquals(R.drawable.empty_nodata,
                shadowOf(((ImageView) notOpen.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openedPlainScreenShowsItsTitleAndBackCloses() {
        // An empty Bundle of extras is enough for this screen to show its title and close on back.
        TelephoneActivity activity = start(TelephoneActivity.class, new Bundle());
        assertEquals("救助电话", title(activity));
        click(activity, R.id.back_left);
        assertTrue(activity.isFinishing());
    }
}
