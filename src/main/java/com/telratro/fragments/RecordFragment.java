/*
 * Records a short clip from the microphone, finds the loud phrase in it and has SoundUtils build a
 * new wav for the selected voice, which SoundEngine then plays. initViews builds the voice grid
 * and the buttons. The record button opens a popup and starts a background thread; that thread
 * fills the shared wav buffer and posts level updates to the UI thread. stopRec is reached from a
 * two-second quiet timer, a full buffer or the popup. It clears isReading and, holding the wav
 * lock, runs meow, which measures the phrase, then saves and loads the result. Message 1 and
 * progressRun on progressHdl are always posted and removed as a pair.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.funxl.cattranslator.R;
import com.funxl.cattranslator.SoundEngine;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and rewritten each time a view is created.
     */
    private static String       LOG_TAG;

    private View                currentView;
    /**
     * Selected voice; meow passes it to createWav, and taps use the same 0-based index into
     * MainActivity.commands.
     */
    private int                 currentCat = 1;
    /**
     * Selection markers in grid order; a tap resets every one of them before lighting its own.
     */
    private ArrayList<ImageView> catActive = new ArrayList<>();

    private LinearLayout        catsRecordLayout;
    private ImageView           recBtn;
    private ImageView           playBtn, playBtnHider;

    private AudioRecord         audioRecord;             // Audio recorder, capturing input
    private Thread              recordThread;            // Thread reading audio data into the wav buffer
    /**
     * Written on the UI thread and read by the recording thread, hence volatile.
     */
    private volatile boolean    isReading = false; 		// Flag that should be set to false to stop recording
    /**
     * Holds the newest REC_LENGTH recorded bytes; its monitor keeps the recording thread's shift
     * and meow from running at the same time.
     */
    private byte                wav[] = new byte[WConstants.REC_LENGTH];
    /**
     * Only touched inside runnables posted to the UI thread, so it needs no lock.
     */
    private int lastPeak = 0;
    /**
     * Kept at 44100 when no recorder is found, otherwise replaced by the recorder's rate;
     * convertWav uses it.
     */
    int                         sampleRateRec = 44100;

    private String[]            files;

    /**
     * Builds 82 sample names, zero-padded to three digits: "000.wav" through "081.wav".
     */
    public RecordFragment(){
        files = new String[82];
        for (int i = 0; i < 10; i++){
            files[i] = "00" + i + ".wav";
        }
        for (int i = 10; i < 82; i++){
            files[i] = "0" + i + ".wav";
        }
    }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflate the layout for this fragment
         return inflater.inflate(R.layout.fragment_record, container, false);
     }

    /**
     * currentView must be set before initViews, which finds every widget through it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        currentView = view;
        initViews();
    }


    /**
     * Asks for the record permission, then wires the play and record buttons and builds the voice
     * grid; locked voices are greyed and get a lock that opens an ad.
     */
    public void initViews() {

        ((MainActivity) getActivity()).requestPermStart(new String[]{Manifest.permission.RECORD_AUDIO});

        ((AutoResizeTextView) currentView.findViewById(R.id.cats_record_text)).setTypeface(MainActivity.fontRegular);
        ((AutoResizeTextView) currentView.findViewById(R.id.rec_btn_text)).setTypeface(MainActivity.fontRegular);
        ((AutoResizeTextView) currentView.findViewById(R.id.play_btn_text)).setTypeface(MainActivity.fontRegular);

        playBtnHider = (ImageView) currentView.findViewById(R.id.play_btn_hider);
        playBtnHider.setColorFilter(Color.argb(100, 10, 10, 10));
        // Consumes every touch, so while the hider is shown, touches on its area go no further.
        playBtnHider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playBtn = (ImageView) currentView.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays whatever meow last loaded into SoundEngine slot 0.
                SoundEngine.getInstance().cStartAllSounds();
            }
        });

        recBtn = (ImageView) currentView.findViewById(R.id.rec_btn);
        recBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow.showPopup(WEnums.PopupType.Record, getActivity().getString(R.string.say));
                // Clears a quiet timer left from an earlier take, so it cannot stop the new
                // recording early.
                progressHdl.removeCallbacks(progressRun);
                progressHdl.removeMessages(1);

                playBtnHider.setVisibility(View.VISIBLE);
                startRecording();
            }
        });

        catsRecordLayout = (LinearLayout) currentView.findViewById(R.id.cats_record_layout);
        catsRecordLayout.removeAllViews();

        // Zero saturation turns the colour filter into greyscale, used for locked voices.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        final ColorMatrixColorFilter grayStyle = new ColorMatrixColorFilter(cm);

        // Marker drawables are looked up by name once, outside the loop, and shared by every
        // listener.
        final int activeId = getActivity().getResources().getIdentifier("but_voice_sound_act", "drawable", getActivity().getPackageName());
        final int notActiveId = getActivity().getResources().getIdentifier("but_voice_sound", "drawable", getActivity().getPackageName());

        LinearLayout layout = null;
        for (int i = 0; i < WConstants.RECORD_COUNT; i++){
            final int catImgId = getActivity().getResources().getIdentifier("voice_cat_0" + (i+1), "drawable", getActivity().getPackageName());
            // A new horizontal row with weight 1 starts every third voice; 7 voices give rows of
            // 3, 3 and 1.
            if ( i % 3 == 0 ) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp_layout.weight = 1;
                layout.setLayoutParams(lp_layout);
                catsRecordLayout.addView(layout);
            }

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;

            // Inflated without a parent, so the weighted layout params must be set by hand.
            View recLayout = getActivity().getLayoutInflater().inflate(R.layout.record, null, false);
            recLayout.setLayoutParams(lp);
            final ImageView cat =  (ImageView) recLayout.findViewById(R.id.record_img);
            final ImageView cat_active =  (ImageView) recLayout.findViewById(R.id.record_active);
            cat.setImageResource(catImgId);
            final int finalI = i;
            // The first voice starts selected. Note that currentCat begins at 1 in its field but is
            // set to 0 here.
            if (i == 0) {
                cat_active.setImageResource(activeId);
                currentCat = i;
            }
            catActive.add(cat_active);
            cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects this voice, moves the marker to it and plays its sample named in
                    // MainActivity.commands.
                    currentCat = finalI;
                    for (int j = 0; j < catActive.size(); j++){
                        catActive.get(j).setImageResource(notActiveId);
                    }
                    cat_active.setImageResource(activeId);
                    playRaw(MainActivity.commands[finalI]);
                }
            });

            // Voice 0 is never locked; any other voice that checkVoice rejects gets the lock
            // overlay and greyscale.
            if (i > 0 && !MainActivity.buyer.checkVoice(i)){
                final ImageView cat_lock =  (ImageView) recLayout.findViewById(R.id.record_lock);
                cat_lock.setVisibility(View.VISIBLE);
                cat.setColorFilter(grayStyle);
                cat_active.setColorFilter(grayStyle);

                cat_lock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is shown first; the type and voice index are stored only after
                        // show() returns.
                        MainActivity.unityAd.show();
                        MainActivity.unityType = WEnums.UnityType.CatVoice;
                        MainActivity.unityOpenId = finalI;
                    }
                });
            }
            if (layout != null) {
                layout.addView(recLayout);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment.
     */
    private Handler progressHdl = new Handler();
    private Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            stopRec();
        }
    };
    /**
     * Shared by the silence timer, the popup's button and a full buffer; the recording thread posts
     * it to the UI thread, as closing the popup starts animators, which need a Looper thread.
     */
    public void stopRec(){
        // Only clears the flag; the thread may still be finishing its last read.
        stopRecording();
        // Waits while the recording thread is shifting a buffer into wav.
        synchronized (wav) { meow(); }
        recBtn.setImageResource(R.drawable.but_rec_norm);
        progressHdl.removeCallbacks(progressRun);
        progressHdl.removeMessages(1);
        // Closing the popup and zeroing its bar also end the level display.
        PopupWindow.closePopup();
        MainActivity.popupWindow.popupRecordBg.setProgress(0);
    }

    private MediaPlayer mediaPlayer = null;
    /**
     * Releases any earlier player before creating one for the raw resource with this name.
     */
    public void playRaw(String id) {
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
        mediaPlayer = null;

        int sampleId = getActivity().getResources().getIdentifier(id, "raw", getActivity().getPackageName());
        mediaPlayer = MediaPlayer.create(getActivity(), sampleId);
        mediaPlayer.start();
    }

    /**
     * Runs on the UI thread under the wav lock. It trims the buffer, splits it into 1024-byte
     * chunks and marks each chunk loud or quiet. It then measures the phrase between the first and
     * last runs of ten loud chunks. If that length is non-zero, it builds, saves and loads the
     * voice wav and grants rewards.
     */
    private void meow(){

        // Data starts at the first byte that is non-zero and even; if there is none, the whole
        // buffer is used.
        byte[] tmpByte = wav;
        for (int i = 0; i < wav.length; i++){
            if (wav[i] != 0 &&  wav[i] % 2 == 0){
                tmpByte = Arrays.copyOfRange(wav, i, wav.length);
                break;
            }
        }

        tmpByte = SoundUtils.convertWav(tmpByte, sampleRateRec);

        int i = 0;
        int r = 1024;
        // getPart is called with rising indexes until it returns null, collecting one peak per
        // chunk.
        byte tmpArr[] = SoundUtils.getPart(i, tmpByte, r);

        List<Integer> array = new ArrayList<>();
        while (tmpArr != null){
            array.add(SoundUtils.getPeak(tmpArr));

            i++;
            tmpArr = SoundUtils.getPart(i, tmpByte, r);
        }

        // Peaks above PHRASE_THRESHOLD become 1, all others 0.
        for (int n = 0; n < array.size(); n++){
            if (array.get(n) > WConstants.PHRASE_THRESHOLD){
                array.set(n,1);
            }else{
                array.set(n,0);
            }
        }

        // Fill short silent gaps between loud chunks
        for (int n = 0; n < array.size(); n++){
            // At n = 0 the get(n-1) call throws, and near the end get(n+2) throws; the catch skips
            // those positions. With 1,0,0,1,0, at n = 1 the check get(3) == 1 fills positions 1 to
            // 3, giving 1,1,1,1,0.
            try {
                if (array.get(n-1) == 1 && array.get(n) == 0 &&
                        (array.get(n+2) == 1 || array.get(n+1) == 1)
                        ){
                    array.set(n,1);array.set(n+1,1);array.set(n+2,1);
                }
            }catch (Exception e){}
        }

        // Length of the span between the first and the last run of ten loud chunks
        StringBuilder sb = new StringBuilder();
        for (int a : array) {sb.append(a);}
        String res = sb.toString();
        // If no run is found, both indexes are -1; with exactly one run they are equal. Either way
        // pieceSize is 0. For "00" + ten 1s + "000" + eleven 1s + "00", start is 2 and stop is 16,
        // so pieceSize = 14 * 1024 = 14336.
        int start = res.indexOf("1111111111");
        int stop = res.lastIndexOf("1111111111");
        int pieceSize = (stop-start)*r;
        // createWav runs even when pieceSize is 0; its result is only saved in the non-zero case.
        byte[] tmpBytes = SoundUtils.createWav(getActivity(), pieceSize, files, files.length/WConstants.RECORD_COUNT, currentCat);
        if (pieceSize == 0){
            playBtnHider.setVisibility(View.VISIBLE);
        }else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playBtnHider.setVisibility(View.INVISIBLE);
                    MainActivity.setMoney(3);
                }
            });

            // The file is written before SoundEngine loads it from the same path.
            SoundUtils.saveToWav(tmpBytes, getActivity().getExternalFilesDir(null) + "/wav.wav");
            SoundEngine.getInstance().cLoadSound(0, getActivity().getExternalFilesDir(null) + "/wav.wav");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setAchieve returns a negative value when nothing is shown; otherwise it
                    // returns the index of the share text.
                    int sa = Achieves.setAchieve(WEnums.AchieveTypes.TranslateMessage);
                    if (sa >= 0) Achieves.showAchieve(R.drawable.ach_03, MainActivity.achieveShare[sa]);
                }
            });
        }

    }

    /**
     * The recorder is found once and reused for later takes; each take gets a new thread.
     */
    private void startRecording() {

        if (audioRecord == null){
            audioRecord = SoundUtils.findAudioRecord();
            if (audioRecord != null) sampleRateRec = audioRecord.getSampleRate();
        }

        // Start a thread
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a recorder the thread exits at once and nothing is recorded.
                if (audioRecord != null) {
                    try {audioRecord.startRecording();} catch (Exception e){e.printStackTrace();}
                    isReading = true;
                    // Clearing the buffer keeps samples from the previous take out of this one.
                    Arrays.fill(wav, (byte) 0);
                    byte[] myBuffer = new byte[WConstants.BUF_SIZE];int readCount = 0;int totalCount = 0;
                    // While data come from microphone.
                    while (isReading) {
                        // onDestroy can null the recorder while this loop runs, so each pass
                        // checks and reads the same reference.
                        AudioRecord record = audioRecord;
                        if (record == null) return;
                        readCount = record.read(myBuffer, 0, WConstants.BUF_SIZE);
                        totalCount += readCount;

                        // The level is read from the whole buffer, including bytes from earlier
                        // reads beyond readCount.
                        final int peak = SoundUtils.getPeak(myBuffer);
                        MainActivity.popupWindow.popupRecordBg.post(new Runnable() {
                            @Override
                            public void run() {
                                int mPeak = peak;
                                if (lastPeak > mPeak) {
                                    // A falling level only drops part of the way; last 5000 and
                                    // new 1000 give 1000 + 0.8 * 4000 = 4200. A rising level is
                                    // taken at once.
                                    mPeak = (int) (mPeak + (lastPeak - mPeak) * 0.8);
                                }
                                lastPeak = mPeak;
                                // A level under 3000 starts a single two-second stop timer, marked
                                // by message 1, pending as long as the timer, so it is not queued
                                // twice. A louder level, or one read after the stop, cancels it.
                                if (isReading && lastPeak < 3000) {
                                    if (!progressHdl.hasMessages(1)) {
                                        progressHdl.sendEmptyMessageDelayed(1, 2000);
                                        progressHdl.postDelayed(progressRun, 2000);
                                    }
                                } else {
                                    progressHdl.removeCallbacks(progressRun);
                                    progressHdl.removeMessages(1);
                                }
                                // A level of 4200 shows as progress 21.
                                MainActivity.popupWindow.popupRecordBg.setProgress(mPeak / 200);
                            }
                        });

                        // Only isReading is cleared here, so this buffer is still shifted in and
                        // the loop then exits; stopRec then runs on the UI thread.
                        if (totalCount >= WConstants.REC_LENGTH){
                            stopRecording();
                        }
                        // Keep the latest REC_LENGTH bytes: shift old data left and append the new buffer
                        synchronized (wav) {
                            // For readCount k, slots below REC_LENGTH - k take the byte k places
                            // to their right, and the last k slots take myBuffer[0..k-1].
                            for (int i = 0; i < WConstants.REC_LENGTH; i++){
                                try {
                                    if (i < WConstants.REC_LENGTH - readCount) {
                                        wav[i] = wav[i+readCount];
                                    }else{
                                        wav[i] = myBuffer[i - WConstants.REC_LENGTH + readCount];
                                    }
                                }catch (Exception e){}
                            }
                        }
                    }

                    try {audioRecord.stop();} catch (Exception e){e.printStackTrace();}
                    recordThread=null;
                    // Only a full buffer posts stopRec from here; the quiet timer and the popup
                    // run it themselves.
                    if (totalCount >= WConstants.REC_LENGTH) getActivity().runOnUiThread(progressRun);
                }
            }
        });
        recordThread.start();
    }

    public void stopRecording() {
        isReading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the resources
        if (audioRecord != null){
            // Nulling the recorder makes the loop's null check end the thread on its next pass.
            audioRecord.release();
            audioRecord = null;
            recordThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The catch also covers the case where nothing was played yet and mediaPlayer is null.
        try{ mediaPlayer.release();mediaPlayer = null;}catch (Exception e){}
        super.onStop();
        progressHdl.removeCallbacks(progressRun);
        progressHdl.removeMessages(1);
        PopupWindow.closePopup();
        MainActivity.popupWindow.popupRecordBg.setProgress(0);
    }
}
