/*
 * Shows the menu that leads from the type choice to the sound screen (fragment 5) or the translate
 * screen (fragment 3), with a back button to fragment 0. Each time the view is created it
 * increments a shared counter and asks MainActivity's ad object to show an interstitial. It also
 * shows an extra "more cats" button only when MainActivity provides an action for it.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.HImageView;

public class ChooseTypeFragment extends Fragment {

    /** local debug tag */
    public static String LOG_TAG;

    /** button listen to your cat */
    private HImageView soundsBtn;
    /** button speak to your cat */
    private HImageView translateBtn;
    /** button more cats */
    private HImageView moreCatsButton;
    private RelativeLayout moreCatsButtonL;
    /** number of times the fragment view was created */
    public static int runN = 0;

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        // Static, so the count spans every instance and is never reset here.
        runN++;
        initViews(view);

        // interstetial call to MainActivity
        try {
            // Called on the UI thread, so runOnUiThread runs the block at once. Any exception from
            // showing the ad is caught here and only logged, and view setup above has already
            // finished.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    //call interstetial
                    MainActivity.adV.showAD(100);
                }
            });
        } catch (Exception e) {
            Log.d("MainActivity", "inter");
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choosetype, container, false);
    }

    /** initialize views */
    public void initViews(View view) {
        //back button
        HImageView backBtn = (HImageView) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(0, false);
            }
        });

        //button listen to your cat
        soundsBtn = (HImageView) view.findViewById(R.id.sounds_btn);
        soundsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(5, true);
            }
        });

        //button speak to your cat
        translateBtn = (HImageView) view.findViewById(R.id.translate_btn);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(3, true);
            }
        });

        moreCatsButton = (HImageView) view.findViewById(R.id.morecats_btn);
        moreCatsButtonL = (RelativeLayout) view.findViewById(R.id.morecats_l);
        //show more cats button if an action for it is set
        if (MainActivity.advRun != null) {
            ((AutoResizeTextView) view.findViewById(R.id.morecats_text)).setText(MainActivity.advStr);
            moreCatsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads advRun again at click time, so it runs whatever action is set then.
                    MainActivity.advRun.run();
                }
            });
            moreCatsButtonL.setVisibility(View.VISIBLE);
        } else {
            moreCatsButtonL.setVisibility(View.GONE);
        }
    }

    /** onStop of the Fragment event handler */
    @Override
    public void onStop() {
        // Only calls the parent; this screen holds no player or timer to release.
        super.onStop();
    }
}
