/*
 * Loads Google Mobile Ads interstitial and banner ads and fades out the activity's splash view
 * when the first interstitial loads or after a fixed wait, whichever comes first. init starts that
 * timer and, unless debug is set, requests both ads with test devices from resources; showAD later
 * shows the interstitial if it is ready. Both paths call hideLoad, whose fade runs at most once.
 */
package com.telratro.adv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.funxl.cattranslator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;

public class GAdv {
    private static String LOG_TAG;

    /**
     * Milliseconds before the fallback hideLoad call.
     */
    private final int AD_WAITING = 5000;
    /**
     * Cleared by the first hideLoad call that finds the splash view, so later calls do nothing.
     */
    private boolean startApp = true;

    private Context myActivity;
    Activity activity;
    public InterstitialAd interstitial;

    public GAdv(Context context){
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
        myActivity = context;
        activity = (Activity)context;
    }

    public void init(boolean debug){
// Time to wait for ads
        Handler adHdl = new Handler();
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread.
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoad();
            }
        }, AD_WAITING);

        // In debug mode interstitial stays null, so showAD does nothing and only the timer hides
        // the splash.
        if (!debug) {
            // Create the interstitial.
            interstitial = new InterstitialAd(myActivity);
            interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));

            // Create ad request.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
            int i = 0;
            for (i = 0; i < testers.length; i++) {
                adRequestBuilder.addTestDevice(testers[i]);
            }
            final AdRequest adRequest = adRequestBuilder.build();
// Begin loading your interstitial.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading with the same request after each close keeps an ad ready for the
                    // next showAD.
                    interstitial.loadAd(adRequest);
                }

                public void onAdLoaded() {
                    hideLoad();
                }
            });
            interstitial.loadAd(adRequest);

            //Initializing the AdView object
            AdView adView = (AdView) activity.findViewById(R.id.adVi);
// Building a Request object
            AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
// Register the tester devices as test devices
            for (i = 0; i < testers.length; i++) {
                adRequestBannerBuilder.addTestDevice(testers[i]);
            }
            final AdRequest adRequestBanner = adRequestBannerBuilder.build();
// Loading the response from AdMob SDK into the AdView
            adView.loadAd(adRequestBanner);
        }
    }

    public void showAD(final int delay){
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no ad has loaded when the delay ends, nothing is shown and nothing retries.
                if (interstitial != null && interstitial.isLoaded()) interstitial.show();
            }
        }, delay);

    }

    public void hideLoad(){
        final View loading = activity.findViewById(R.id.splash);
        // If the splash view is missing, startApp stays true so a later call can still fade it.
        if (loading != null && startApp) {
            startApp = false;
            AlphaAnimation buttonClick = new AlphaAnimation(1.0F, 0.0F);
            buttonClick.setDuration(1000);
            buttonClick.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Without this the view would be drawn opaque again once the animation ends.
                    loading.setVisibility(View.INVISIBLE);
                    if (MainActivity.sFun.checkWazzAdShow()) {
                        MainActivity.WazzWaitHdl.postDelayed(MainActivity.WazzWaitRun, 1000);
                    }
                }
                public void onAnimationRepeat(Animation animation) {}
            });
            loading.startAnimation(buttonClick);
        }
    }
}
