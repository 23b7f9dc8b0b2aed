/*
 * Checks the state a fresh MainActivity starts in and what its lifecycle triggers. It starts on
 * the commands screen with 0 coins, the splash gone and the gift popup offered. Commands 0 to 5
 * and voice 0 are owned but command 6 is not. A second launch after destroy still has six
 * achievement kinds, and stopping the activity starts TamagotchiService.
 */
package com.telratro;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.services.TamagotchiService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnCommandsWithStartingCommandsAndGiftOffer() {
        assertEquals(activity.getString(R.string.commands), text(R.id.top_text));
        assertEquals("0", text(R.id.money_all_count));
        assertEquals(R.drawable.but_menu_command_act,
                shadowOf(((ImageView) activity.findViewById(R.id.choose_commands)).getDrawable())
                        .getCreatedFromResId());
        assertFalse(shown(R.id.splash));
        // Indices 0 to 5 must be owned and index 6 is the first one locked.
        for (int i = 0; i < 6; i++) assertTrue(activity.buyer.checkCommand(i));
        assertFalse(activity.buyer.checkCommand(6));
        assertTrue(activity.buyer.checkVoice(0));
        assertTrue(shown(R.id.popup));
        assertEquals(activity.getString(R.string.getgift), text(R.id.popup_ok));
    }

    @Test
    public void newLaunchKeepsSixAchievementKinds() {
        // achievTypes is static, so building a new activity after destroying the first checks that
        // the second launch does not add kinds again; the count must stay at 6.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(6, MainActivity.achievTypes.size());
    }

    @Test
    public void leavingStartsFeedingService() {
        controller.pause().stop();
        boolean started = false;
        // Scans every started intent and compares components, so other services started alongside
        // do not affect the result.
        for (Intent intent : shadowOf(activity).getAllStartedServices())
            started |= new ComponentName(activity, TamagotchiService.class).equals(intent.getComponent());
        assertTrue(started);
    }
}
