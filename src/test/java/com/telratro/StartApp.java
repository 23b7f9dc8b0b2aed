/*
 * Launches MainActivity once as a device would, with native graphics, and lets 7 s of main-looper
 * time pass. It then draws the decor view into a bitmap saved as a PNG and prints the top text,
 * cat name, coins and the popup if one is visible. It does not extend AppTestBase and makes no
 * assertions; it only reports what the first screen shows.
 */
package com.telratro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would: Robolectric builds MainActivity with the manifest's MainApp,
 * the splash passes, and the screen is saved to target/screenshots/start.png and described.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's media player plays any data source for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // setup() runs the activity from create through resume. windowFocusChanged(true) then
        // gives the window focus, as a device does once the window is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true).get();
        // Advancing the main looper's clock by 7 s runs the posted and delayed work that is due by
        // then, such as the splash passing.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, in full ARGB_8888 colour, and draw
        // renders the whole view tree into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored, because an existing directory is fine.
        dir.mkdirs();
        // try-with-resources closes the stream even if compress throws. For PNG, which is
        // lossless, the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen:  " + text(activity, R.id.top_text));
        System.out.println("Cat:     " + text(activity, R.id.profile_top_name));
        System.out.println("Coins:   " + text(activity, R.id.money_all_count));
        // Popup lines are printed only while the popup is visible, because otherwise they would
        // describe a hidden view.
        if (activity.findViewById(R.id.popup).getVisibility() == View.VISIBLE) {
            System.out.println("Popup:   " + text(activity, R.id.popup_head) + " - "
                    + text(activity, R.id.popup_text) + " [" + text(activity, R.id.popup_ok) + "]");
        }
        System.out.println("Picture: " + new File(dir, "start.png").getAbsolutePath());
    }

    /**
     * Casts to TextView, so it fails with a ClassCastException for an id whose view is not a
     * TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
