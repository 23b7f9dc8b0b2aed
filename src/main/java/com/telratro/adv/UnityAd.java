/*
 * Wraps Unity Ads rewarded video: the constructor initializes the SDK with a game ID from
 * resources and registers this object as listener. show asks the user in a dialog and, on OK,
 * plays a video if one is ready. The SDK then reports completion through onVideoCompleted, whose
 * skipped flag is stored, and closing through onHide, which calls the callback's onOpenLock only
 * for a video watched through. The host should call onResume when its activity resumes so the SDK
 * targets it again.
 */
package com.telratro.adv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.funxl.cattranslator.R;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.telratro.constants.WConstants;

public class UnityAd implements IUnityAdsListener {
    private static String LOG_TAG;
    /**
     * Starts true so onHide grants nothing until onVideoCompleted reports an unskipped video.
     */
    private boolean skipVideo = true;
    private Context context;
    /**
     * Set when a video starts from the dialog and cleared only after a rewarded hide, so a skipped
     * video leaves it true.
     */
    public boolean unityShow = false;
    /**
     * Must be set through setCallback before an unskipped video closes, because onHide calls it
     * directly.
     */
    private UnityAdCallback callback = null;

    public UnityAd(Context ctx)
    {
        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        context = ctx;

        // The context must be an Activity for these casts.
        UnityAds.init((Activity) context, context.getResources().getString(R.string.unity_id), this);
        UnityAds.setListener(this);
    }

    public interface UnityAdCallback {
        void onOpenLock();
    }

    public void setCallback(UnityAdCallback callback) {
        this.callback = callback;
    }

    public void setDebug(boolean debug) {
        UnityAds.setTestMode(debug);
    }

    public void onResume() {
        UnityAds.changeActivity((Activity) context);
        UnityAds.setListener(this);
    }

    public void show() {
        String message = context.getString(R.string.video);  // set your alert message
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), 		// set your button title
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Readiness is checked when OK is tapped, not when the dialog opens.
                        if (UnityAds.canShow()) {
                            UnityAds.setZone("rewardedVideoZone");
                            UnityAds.show();
                            unityShow = true;
                        } else {
                            Toast toast_text = Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT);
                            toast_text.show();
                        }
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel), 		// set your cancel button title
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        // Styling comes after alert.show(), since getButton can return null before the dialog is
        // shown.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (nbutton != null) {
            nbutton.setBackgroundColor(Color.parseColor("#ff796a"));
            nbutton.setTextColor(Color.parseColor("#ffffff"));
            nbutton.setTypeface(null, Typeface.BOLD);
            nbutton.setTextSize(15);
        }
        if (pbutton != null) {
            pbutton.setBackgroundColor(Color.parseColor("#95dc72"));
            pbutton.setTextColor(Color.parseColor("#ffffff"));
            pbutton.setTypeface(null, Typeface.BOLD);
            pbutton.setTextSize(15);
        }
    }

    @Override
    public void onHide() {
        // Unlock the reward only if the video was watched to the end
        if (!skipVideo) {
            callback.onOpenLock();
            unityShow = false;
            // The next video earns its reward only once it is watched to the end too.
            skipVideo = true;
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
// Remember whether the video was skipped
        if (skipped == true) skipVideo = true; else skipVideo = false;
    }

    @Override
    public void onFetchCompleted() {
// Called when a Rewarded Video Ad finishes loading
    }

    @Override
    public void onFetchFailed() {
// Called when a Rewarded Video Ad fails loading
    }
}
