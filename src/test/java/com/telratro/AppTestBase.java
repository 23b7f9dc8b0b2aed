package com.telratro;

import android.view.View;
import android.widget.TextView;

import com.telratro.activity.MainActivity;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Starts the app as the device would and gives the tests a few plain ways to act on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Runs before each start, so a pause left by an earlier test can't stall this one.
        ShadowChoreographer.setPaused(false); // a test that opens the profile pauses it
        // Robolectric drops the pending frame messages between tests: the animation library's
        // animations left from one test would keep the next test's from getting frames.
        ValueAnimator.clearAllAnimations();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every media source reports a length of 500 ms and no preparation delay. Players
                // prepare at once, and a clip ends half a second after it starts.
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // MainActivity's static fields outlive a test, so they are reset before each start.
        MainActivity.profileName = "";
        MainActivity.profileIcon = null;
        MainActivity.playSound = false;
        MainActivity.countAd = 1;
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        // Runs 7 s of the main looper's clock so the start's delayed steps finish before the test
        // acts.
        idle(7000);
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // One second after each click lets its animations and delayed handlers run.
        idle(1000);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
