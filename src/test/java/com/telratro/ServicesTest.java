/*
 * Exercises GiftService and TamagotchiService with Robolectric. Each test starts a service or
 * sends a broadcast, advances the main-looper clock with idle, and reads what was posted under
 * notification id 1000 (gift) or 1001 (feeding). Gift timing is set through the gifts variable and
 * feeding timing through the meter that opening the cat screen sets, so these must be in place
 * before the service's startCommand.
 */
package com.telratro;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.services.GiftService;
import com.telratro.services.TamagotchiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The services' timers, the broadcasts they send to the manifest's receivers, and the reboot. */
public class ServicesTest extends AppTestBase {

    /**
     * Returns null while nothing has been posted under that id.
     */
    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void giftNotificationOffersNextGiftWhenDayIsOver() {
        click(R.id.popup_button); // takes gifts[0] and starts GiftService
        // Keeps the last started-service intent that has an explicit component, skipping implicit
        // ones. The started intent is then checked to name GiftService.
        Intent started = null;
        for (Intent intent : shadowOf(activity.getApplication()).getAllStartedServices())
            if (intent.getComponent() != null) started = intent;
        assertEquals(GiftService.class.getName(), started.getComponent().getClassName());
        // The gift day ends in a minute.
        MainActivity.sFun.setVar("gifts", String.valueOf(System.currentTimeMillis() - 86400000L + 60000));
        // The service is created with the same intent the activity started it with, and
        // startCommand is called by hand.
        Robolectric.buildService(GiftService.class, started).create().startCommand(0, 1);
        // At 30 s the day has not ended, so no notification is posted. A further 40 s (70 s in
        // all) passes the end.
        idle(30000);
        assertNull(notification(1000));
        idle(40000);
        Notification n = notification(1000);
        // The notification must name the next gift, gfts[1], because taking the popup's gift used
        // gifts[0].
        String name = activity.getResources().getStringArray(R.array.gfts)[1];
        assertEquals(activity.getString(R.string.newcommand, name), n.extras.getString(Notification.EXTRA_TEXT));
        Bitmap icon = n.getLargeIcon().getBitmap();
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cmd_happy);
        // Compares one pixel at the same relative position in both bitmaps rather than the whole
        // images. This holds even if the large icon's size differs from the decoded drawable, and
        // native graphics mode gives the bitmaps real pixels.
        assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 6),
                icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 6));
    }

    @Test
    public void feedingReminderOpensAppWhenMeterIsEmpty() {
        click(R.id.choose_cat); // the meter starts at 10: empty in 30 minutes
        // Stopping the activity first leaves the app, as a user would, before the reminder service
        // runs.
        controller.pause().stop();
        Robolectric.buildService(TamagotchiService.class).create().startCommand(0, 1);
        // Ten points lasting 30 minutes means one point per three minutes. At 29 minutes some of
        // the meter remains, and two more minutes pass the empty point.
        idle(29 * 60000);
        assertNull(notification(1001));
        idle(2 * 60000);
        Notification n = notification(1001);
        assertEquals(activity.getString(R.string.want_eat), n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must open MainActivity with CatEatPush set to "1".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("CatEatPush"));
    }

    @Test
    public void feedingNotificationKeepsItsExtraBesideGiftNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Both actions are implicit broadcasts resolved against the manifest's receivers. They are
        // sent back to back to check that the feeding notification keeps its extra when a gift
        // notification was posted just before it.
        app.sendBroadcast(new Intent("com.telratro.services.GIFT"));
        app.sendBroadcast(new Intent("com.telratro.services.TAMAGOTCHI"));
        idle(100);
        Intent open = shadowOf(notification(1001).contentIntent).getSavedIntent();
        assertEquals("1", open.getStringExtra("CatEatPush"));
    }

    @Test
    public void rebootStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the record first means getNextStartedService returns only what the boot
        // receiver started, in order: gift first, then feeding.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertEquals(GiftService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TamagotchiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
