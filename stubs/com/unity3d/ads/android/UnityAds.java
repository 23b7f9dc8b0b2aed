// Stand-in for Unity's old rewarded-video SDK com.unity3d.ads.android.UnityAds (not served here):
// after init a video is ready; show plays it through at once, and the listener hears of it later
// on the main thread, as from the SDK: shown, started, completed not skipped, hidden.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static boolean ready;
    private static String zone;

    /**
     * Ignores gameId and fetches nothing: canShow is true at once.
     */
    public static void init(Activity initActivity, String gameId, IUnityAdsListener initListener) {
        listener = initListener;
        ready = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFetchCompleted();
            }
        });
    }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static void setTestMode(boolean test) {
        // No real videos here: test and live videos are the same.
    }

    public static void changeActivity(Activity newActivity) {
        // The video reports to the listener, whichever activity is current.
    }

    public static boolean canShow() {
        return ready;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static void show() {
        if (!ready) return;
        final String shownZone = zone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted(shownZone, false);
                listener.onHide();
            }
        });
    }
}
