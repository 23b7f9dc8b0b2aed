/*
 * Shows the start screen's two buttons and, the first time a view is built while
 * MainActivity.startGame is false, hides them behind a progress bar until onAdLoaded is called or
 * a 5000 ms timer fires. Both routes go through showButtons, which posts the reveal and the scale
 * animations to the UI thread and does nothing once the start button is no longer INVISIBLE. Later
 * view creations show the buttons straight away. Tapping the start button asks the hosting
 * activity for fragment 6.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.utils.HImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivityFragment extends Fragment {
    private HImageView startButton;
    private HImageView moreAppsButton;
    private ProgressBar progressBar;
    /**
     * Two instances loaded from the same resource, so each button runs its own animation.
     */
    Animation startAnim, moreAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_btn);
        moreAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_btn);
        startButton = (HImageView)view.findViewById(R.id.start_btnn);
        // The cast requires the hosting activity to be a MainActivity.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setFragment(6, true);
            }
        });
        moreAppsButton = (HImageView)view.findViewById(R.id.more_apps_btn);
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        progressBar = (ProgressBar)view.findViewById(R.id.progress);

        // startGame is static, so only the first view creation while it is false waits for the ad;
        // recreating this view afterwards shows the buttons at once.
        if(!MainActivity.startGame) {
            MainActivity.startGame = true;
            startButton.setVisibility(View.INVISIBLE);
            moreAppsButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Fallback: if onAdLoaded never arrives, the buttons still appear after 5000 ms. The
            // timer ends its thread after this one task.
            final Timer timer = new Timer();
            TimerTask adRefresher = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, which is why showButtons posts its
                    // view changes to the UI thread.
                    showButtons();
                    timer.cancel();
                }
            };
            timer.schedule(adRefresher, 5000L);
        }
        else {
            startButton.setVisibility(View.VISIBLE);
            moreAppsButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Whichever of this call and the timer comes first reveals the buttons; the later one finds
     * the start button visible and skips the reveal.
     */
    public void onAdLoaded(){
        showButtons();
    }

    private void showButtons() {
        // If the fragment is detached when the timer or ad callback arrives, getActivity() returns
        // null and the exception is swallowed here, so the late call does nothing.
        try {
            // Visibility is read on the calling thread, before the reveal is posted.
            if (startButton.getVisibility() == View.INVISIBLE) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setVisibility(View.VISIBLE);
                        moreAppsButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        startButton.startAnimation(startAnim);
                        moreAppsButton.startAnimation(moreAnim);
                    }
                });
            }
        }
        catch (Exception ex){

        }
    }
}
