/*
 * Hold-to-record variant. Pressing the record button starts a background thread that keeps the
 * newest REC_LENGTH microphone bytes in wav and posts smoothed levels to a progress bar. Releasing
 * the button stops the flag and runs meow on the UI thread under the wav lock. meow finds the loud
 * phrase as RecordFragment does, builds a wav for the selected voice, saves it and loads it into
 * SoundEngine for the play button. Voices form a single row whose taps only set currentCat; there
 * is no timer, lock or popup here.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.funxl.cattranslator.R;
import com.funxl.cattranslator.SoundEngine;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.HImageView;
import com.telratro.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReverseRecordFragment extends Fragment {
    private static String       LOG_TAG;

    /**
     * Default 1 selects the first voice until another is tapped; no voice is drawn as selected.
     */
    private int                 currentCat = 1;
    private ProgressBar         progressBar;

    private LinearLayout        catsRecordLayout;
    private ImageView           recBtn;
    private HImageView          playBtn;
    private ImageView           playBtnHider;

    private AudioRecord         audioRecord;             // Audio recorder, capturing input
    private Thread              recordThread;            // Thread reading audio data into the wav buffer
    private volatile boolean    isReading = false; 		// Flag that should be set to false to stop recording
    /**
     * Newest recorded bytes; the recording thread's shift and meow synchronize on it.
     */
    private byte                wav[] = new byte[WConstants.REC_LENGTH];
    private int lastPeak = 0;
    int                 sampleRateRec = 44100;

    private String[]            files;

    /**
     * Builds sample names "000.wav" through "081.wav".
     */
    public ReverseRecordFragment(){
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
         return inflater.inflate(R.layout.fragment_reverse_record, container, false);
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        initViews(view);
    }


    /**
     * Voices here are numbered from 1 ("ic_1" and up), so currentCat reaches createWav as
     * 1..RECORD_COUNT, not from 0.
     */
    private void initViews(View view) {

        ((MainActivity) getActivity()).requestPermStart(new String[]{Manifest.permission.RECORD_AUDIO});

        progressBar = (ProgressBar) view.findViewById(R.id.record_progress);
        progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_record, null));

        playBtnHider = (ImageView) view.findViewById(R.id.play_btn_hider);
        // Consumes every touch, so while the hider is shown, touches on its area go no further.
        playBtnHider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playBtnHider.setColorFilter(Color.argb(100, 10, 10, 10));

        playBtn = (HImageView) view.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEngine.getInstance().cStartAllSounds();
            }
        });

        recBtn = (ImageView) view.findViewById(R.id.rec_btn);
        recBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what makes ACTION_UP for the same press arrive
                // here.
                switch ( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        progressBar.setVisibility(View.VISIBLE);
                        playBtnHider.setVisibility(View.VISIBLE);
                        // Recording starts on press, and the button is tinted red until release.
                        startRecording();
                        ((ImageView) v).setColorFilter(Color.argb(200, 255, 0, 0));
                        break;
                    case MotionEvent.ACTION_UP:
                        progressBar.setVisibility(View.INVISIBLE);
                        // Clears the flag before meow, so the thread stops after its current read.
                        stopRecording();
                        // Waits while the thread is writing its last buffer into wav.
                        synchronized (wav) { meow(); }
                        ((ImageView) v).clearColorFilter();
                        break;
                }
                return true;
            }
        });


        catsRecordLayout = (LinearLayout) view.findViewById(R.id.cats_record_layout);
        catsRecordLayout.removeAllViews();

        // One weighted image per voice, all in one row, named "ic_1" upward.
        for (int i = 1; i <= WConstants.RECORD_COUNT; i++){
            int catImgId = getActivity().getResources().getIdentifier("ic_" + i, "drawable", getActivity().getPackageName());
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            HImageView cat = new HImageView(getActivity());
            cat.setImageResource(catImgId);
            cat.setLayoutParams(lp);
            final int finalI = i;
            cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only changes the selection; there is no marker or preview sound.
                    currentCat = finalI;
                }
            });
            catsRecordLayout.addView(cat);
        }

    }

    /**
     * Runs on the UI thread under the wav lock. It splits the trimmed buffer into 1024-byte
     * chunks, marks each loud or quiet and fills short gaps. It then takes the span between the
     * first and last runs of ten loud chunks as the phrase length.
     */
    private void meow(){

        // Data starts at the first non-zero even byte; if there is none, the whole buffer is used.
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
        byte tmpArr[] = SoundUtils.getPart(i, tmpByte, r);

        List<Integer> array = new ArrayList<>();
        while (tmpArr != null){
            array.add(SoundUtils.getPeak(tmpArr));

            i++;
            tmpArr = SoundUtils.getPart(i, tmpByte, r);
        }

        for (int n = 0; n < array.size(); n++){
            if (array.get(n) > WConstants.PHRASE_THRESHOLD){
                array.set(n,1);
            }else{
                array.set(n,0);
            }
        }

        // Fill short silent gaps between loud chunks
        for (int n = 0; n < array.size(); n++){
            try {
                // Out-of-range gets at n = 0 and near the end throw, and the catch skips those
                // positions. With 1,0,0,1 the gap at 1 and 2 is filled.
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
        int start = res.indexOf("1111111111");
        int stop = res.lastIndexOf("1111111111");
        // With no run, or only one, start equals stop and pieceSize is 0; runs starting at 2 and
        // 16 give 14 * 1024.
        int pieceSize = (stop-start)*r;
        byte[] tmpBytes = SoundUtils.createWav(getActivity(), pieceSize, files, files.length/WConstants.RECORD_COUNT, currentCat);

        // Resets the level bar, which the thread's posts may have left raised.
        progressBar.setProgress(0);

        // A zero length keeps the play button hidden; otherwise the wav is written before
        // SoundEngine loads it.
        if (pieceSize == 0){
            playBtnHider.setVisibility(View.VISIBLE);
        }else {
            playBtnHider.setVisibility(View.INVISIBLE);
            SoundUtils.saveToWav(tmpBytes, getActivity().getExternalFilesDir(null) + "/wav.wav");
            SoundEngine.getInstance().cLoadSound(0, getActivity().getExternalFilesDir(null) + "/wav.wav");
        }

    }

    /**
     * The recorder is found once and reused; each press starts a new thread.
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
                if (audioRecord != null) {
                    try {audioRecord.startRecording();} catch (Exception e){e.printStackTrace();}
                    isReading = true;
                    // Clearing the buffer keeps the previous take's samples out of this one.
                    Arrays.fill(wav, (byte) 0);
                    byte[] myBuffer = new byte[WConstants.BUF_SIZE];int readCount = 0;int totalCount = 0;
                    // While data come from microphone.
                    while (isReading) {

                        // onDestroy can null the recorder while this loop runs, so each pass
                        // checks and reads the same reference; a released or unstarted recorder
                        // gives an error count, which ends the loop.
                        AudioRecord record = audioRecord;
                        if (record == null) return;
                        readCount = record.read(myBuffer, 0, WConstants.BUF_SIZE);
                        if (readCount < 0) break;
                        totalCount += readCount;
                        final int peak = SoundUtils.getPeak(myBuffer);
                        // Posted to the bar's UI thread; a falling level decays, so last 5000 and
                        // new 1000 show as 4200 / 200 = 21.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                int mPeak = peak;
                                if (lastPeak > mPeak) {
                                    mPeak = (int) (mPeak + (lastPeak - mPeak) * 0.8);
                                }
                                lastPeak = mPeak;
                                progressBar.setProgress(mPeak / 200);
                            }
                        });

                        // When the buffer limit is reached, reading stops while the button may still
                        // be held; the phrase is built on release, on the UI thread.
                        if (totalCount >= WConstants.REC_LENGTH){
                            stopRecording();
                        }
                        // Keep the latest REC_LENGTH bytes: shift old data left and append the new buffer
                        synchronized (wav) {
                            // For readCount k, the old bytes move k slots left and the last k
                            // slots take myBuffer[0..k-1].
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

                    // Recording stops here after the loop, not in stopRecording, so the recorder
                    // is reused on the next press.
                    try {audioRecord.stop();} catch (Exception e){e.printStackTrace();}
                    recordThread=null;
                }
            }
        });
        recordThread.start();
    }

    private void stopRecording() {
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
        super.onStop();
    }
}
