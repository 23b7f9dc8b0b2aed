package com.telratro.fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.adapters.CommandAdapter;
import com.telratro.adapters.Commands;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;

import java.util.ArrayList;

/**
 * Grid of all commands. A wide buy-all cell is added while not every command is owned, and a
 * countdown shows until the next free gift.
 */
public class CommandsFragment extends Fragment {

    /** local debug tag */
    private static String LOG_TAG;

    /** mediaPlayer to play sounds */
    private MediaPlayer mediaPlayer = null;

    private View currentView;
    /** LinearLayout, which contains list with all buttons with commands */
    private LinearLayout catsLayout;
    private AutoResizeTextView timer;
    private String timeToEnd;
    /** For list with buttons */
    private ArrayList<Commands> ascLeft;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commands, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        currentView = view;
        //count time for free gift. If time left then start timer to wait
        MainActivity.newGift.getGift();
        //create arraylist, where to write commands and add it to list
        ascLeft = new ArrayList<Commands>();
        initViews();
    }

    /**
     * @param rawName - raw id
     * play audio file using resources
     */
    public void playRaw(String rawName) {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        int resId = getActivity().getResources().getIdentifier(rawName,
                "raw", getActivity().getPackageName());
        // A missing raw resource gives id 0, and then nothing plays; the released old player is
        // dropped all the same.
        if (resId != 0) {
            mediaPlayer = MediaPlayer.create(getActivity(), resId);
            mediaPlayer.start();
        }
    }

    /** initialize views */
    public void initViews() {
        //add all commands to grid
        ascLeft.clear();
        for (int i=0; i<WConstants.COMMANDS_COUNT; i++) {
            // Normal cells take one column and one row; the buy-all cell at index COMMANDS_COUNT
            // takes two columns, so it fills the two-column grid's width.
            Commands cc = new Commands(1, 1, i);
            int catImgId = getActivity().getResources().getIdentifier(MainActivity.commands[i],
                    "drawable", getActivity().getPackageName());
            cc.img = catImgId;
            ascLeft.add(cc);
        }
        if (!MainActivity.buyer.checkAllCommands())
        {
            Commands cc = new Commands(2, 1, WConstants.COMMANDS_COUNT);
            int catImgId = getActivity().getResources().getIdentifier("but_buy_all",
                    "drawable", getActivity().getPackageName());
            cc.img = catImgId;
            ascLeft.add(cc);
        }

        AsymmetricGridView lv_left = (AsymmetricGridView) currentView.findViewById(R.id.cats_commands_left);
        CommandAdapter adapterLeft = new CommandAdapter(getActivity(), ascLeft);
        AsymmetricGridViewAdapter asymmetricAdapter = new AsymmetricGridViewAdapter(getActivity(), lv_left ,adapterLeft);
        // The column count must be set before determineColumns and setAdapter so the layout uses
        // two columns.
        lv_left.setRequestedColumnCount(2);
        lv_left.determineColumns();
        lv_left.setAdapter(asymmetricAdapter);
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
        lv_left.invalidateViews();

        //text set param
        timer = (AutoResizeTextView) currentView.findViewById(R.id.cats_commands_text);
        timer.setTypeface(MainActivity.fontRegular);
        //start timer to wait new command
        timeHdl.removeCallbacks(timeRun);
        // A negative currentGift means no gift is pending, so there is no countdown.
        if (MainActivity.newGift.currentGift < 0)
            timer.setVisibility(View.GONE);
        else {
            timer.setVisibility(View.VISIBLE);
            timeHdl.post(timeRun);
        }
    }

    /** Handler for timer */
    private Handler timeHdl = new Handler();
    /** Runnable for timer */
    private Runnable timeRun = new Runnable() {

        @Override
        public void run() {
            //show new time left to wait
            timeToEnd = MainActivity.newGift.timeFormat(true);
            timer.setText(String.format(getActivity().getString(R.string.waitcommand), timeToEnd));
            //schedule next check
            if (Integer.parseInt(MainActivity.newGift.timeFormat(false)) < 1) {
                timeHdl.postDelayed(timeRun, 1000);
                if (MainActivity.newGift.currentGift < 0) {
                    timer.setVisibility(View.GONE);
                    timeHdl.removeCallbacks(timeRun);
                }
            //otherwise refresh the gift and restart the timer
            } else {
                timeHdl.removeCallbacks(timeRun);
                //show message
                timer.setVisibility(View.VISIBLE);
                // Once the wait is over, the gift is fetched again as on a first start, and the
                // ticks carry on each second.
                MainActivity.newGift.firstStart = true;
                MainActivity.newGift.getGift();
                //schedule next timer tick
                timeHdl.postDelayed(this, 1000);
            }
        }
    };

    /** onStop of the Fragment event handler */
    @Override
    public void onStop() {
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {}
        super.onStop();
        // Pending ticks stop here, so the timer does not run while the fragment is stopped.
        timeHdl.removeCallbacks(timeRun);
    }
}
