/*
 * Runs a virtual-pet screen where a food level counts down over time and the player spends stored
 * gold to raise it. The level is saved as a deadline ("cattime"), the moment it would reach zero.
 * progressRun lowers the level once per PROGRESS_TIME, and buyEat raises it; both then rewrite
 * that deadline, so leaving and coming back lets time keep passing. catRun cycles the cat picture
 * from a frame group chosen by the current level. showBubble shows the low-food or full message,
 * or a randomly wanted food, which is stored with a timestamp and gives a smile animation when
 * that food is bought.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.amplitude.api.Amplitude;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funxl.cattranslator.R;
import com.nineoldandroids.animation.Animator;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TamagotchiFragment extends Fragment {

    public static String LOG_TAG;

    private PercentRelativeLayout bubble;
    private ImageView bubbleImg;
    private AutoResizeTextView bubbleText;
    private ImageView cat;
    private ProgressBar progressBarGreen, progressBarRed;
    private LinearLayout foodLayout;

    /**
     * smileEat is the index of the wanted food, or -1 when there is none; currentCat picks the
     * group of eight cat frames that setCat chose from the level.
     */
    private int smileEat = -1, currentCat = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tamagochi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
        initViews(view);
    }

    /**
     * Food level in whole periods; one unit is used up per PROGRESS_TIME.
     */
    private int progress = 0;
    private MediaPlayer mediaPlayer = null;
    private Handler progressHdl = new Handler();
    /**
     * Each tick checks for the low-food bubble before lowering the level, so the bubble appears
     * one tick after the level first falls to PROGRESS_LOW_LIMIT.
     */
    private Runnable progressRun = new Runnable() {
        @Override
        public void run() {

            if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
                showBubble(0);
            }

            // Once the level is 0, the loop is not posted again; only buyEat or onStart starts it
            // anew.
            if (progress > 0) {
                progress--;

                setCat(false);
                progressBarGreen.setProgress(progress);
                progressBarRed.setProgress(progress);
                checkProgress();
                // Rewrites the deadline from the new level so it stays in step with the count
                // shown.
                setProgress();
                progressHdl.postDelayed(progressRun, WConstants.PROGRESS_TIME);

            } else {
                progressHdl.removeCallbacks(progressRun);
            }

        }
    };


    /**
     * Runs on every new view: it restores the level, the bubbles and the timers from saved values,
     * then builds one food button per item.
     */
    public void initViews(View v) {
        smileEat = -1;
        bubble = (PercentRelativeLayout) v.findViewById(R.id.tamagochi_bubble);
        bubble.setVisibility(View.INVISIBLE);

        bubbleText = (AutoResizeTextView) v.findViewById(R.id.tamagochi_bubble_text);
        bubbleText.setVisibility(View.INVISIBLE);

        bubbleImg = (ImageView) v.findViewById(R.id.tamagochi_bubble_food);
        bubbleImg.setVisibility(View.INVISIBLE);

        cat = (ImageView) v.findViewById(R.id.tamagochi_cat);
        progressBarGreen = (ProgressBar) v.findViewById(R.id.tamagochi_progress_green);
        progressBarGreen.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.progressbar_back, null));

        progressBarRed = (ProgressBar) v.findViewById(R.id.tamagochi_progress_red);
        progressBarRed.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.progressbar_back, null));

        // With a saved deadline, the level comes from the time left instead of the starting count.
        progress = WConstants.PROGRESS_START_COUNT;
        if (!MainActivity.sFun.getVar("cattime").equals("")) {
            progress = getProgress();
        }

        // The bars get their value in a posted task, which runs after the view is attached.
        progressBarGreen.post(new Runnable() {
            @Override
            public void run() {
                progressBarGreen.setProgress(progress);
            }
        });

        progressBarRed.post(new Runnable() {
            @Override
            public void run() {
                progressBarRed.setProgress(progress);
            }
        });

        // A saved deadline is kept, so the current period goes on where it was.
        if (MainActivity.sFun.getVar("cattime").equals("")) setProgress();

        checkProgress();

        if (!MainActivity.sFun.getVar("smileeattime").equals("")) {
            Calendar c = Calendar.getInstance();
            // A saved wanted food only counts if it was chosen less than 6 hours ago;
            // showBubble(2) then shows it again without rolling a new one.
            if (TimeUnit.MILLISECONDS.toHours(c.getTimeInMillis() - Long.parseLong(MainActivity.sFun.getVar("smileeattime"))) < 6) {
                if (!MainActivity.sFun.getVar("smileeat").equals("")) {
                    smileEat = Integer.parseInt(MainActivity.sFun.getVar("smileeat"));
                    showBubble(2);
                }
            }
        }

        // The low-food bubble wins over everything else here, and it also clears the saved wanted
        // food.
        if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
            showBubble(0);
        } else if (progress < WConstants.PROGRESS_MAX_LIMIT) {
            if (progress <= WConstants.BUBBLE_SHOW) {
                if (smileEat < 0) {
                    // The first time the level is between BUBBLE_SHOW and the low limit, only the
                    // "firsteat" flag is set; later visits may roll a wanted food.
                    if (!MainActivity.sFun.getVar("firsteat").equals("")) {
                        showBubble(2);
                    } else {
                        MainActivity.sFun.setVar("firsteat", "1");
                    }
                }
            }
        }

        setCat(false);
        // getTime gives the delay to the next period boundary, so the first decrement lands where
        // the saved deadline says.
        progressHdl.postDelayed(progressRun, getTime());

        // Each food cell is a square 19% of the display width, with the cells sharing the row
        // through equal weights.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (MainActivity.displayW * 0.19f), (int) (MainActivity.displayW * 0.19f));
        lp.weight = 1;

        foodLayout = (LinearLayout) v.findViewById(R.id.trmagochi_food);
        foodLayout.removeAllViews();
        for (int i = 0; i < WConstants.FOOD_COUNT; i++) {

            // Drawables are looked up by name from foodName, so foodName, foodPrice, foodAdd and
            // foodDesc must share indexes up to FOOD_COUNT.
            int foodImgId = getActivity().getResources().getIdentifier(MainActivity.foodName[i], "drawable", getActivity().getPackageName());

            View commandLayout = getActivity().getLayoutInflater().inflate(R.layout.tamagochi_eat, null, false);
            commandLayout.setLayoutParams(lp);
            ImageView food = (ImageView) commandLayout.findViewById(R.id.tamagochi_eat);

            AutoResizeTextView food_price = (AutoResizeTextView) commandLayout.findViewById(R.id.tamagochi_price);

            PercentRelativeLayout food_button = (PercentRelativeLayout) commandLayout.findViewById(R.id.tamagochi_button);

            food.setImageResource(foodImgId);
            food_price.setText(MainActivity.foodPrice[i]);

            final int finalI = i;
            food_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    buyEat(finalI);
                }
            });
            foodLayout.addView(commandLayout);
        }
    }

    /**
     * Buying needs a saved gold value and a level below the maximum; only then are the price, the
     * level, the deadline and the timers updated.
     */
    private void buyEat(int num) {
        String money = MainActivity.sFun.getVar("gold");
        if (money.equals("")) {
            MainActivity.showToast(getActivity(), getResources().getString(R.string.nomoney));
        } else {
            // At exactly the maximum, the full bubble is shown and no gold is spent.
            if (progress == WConstants.PROGRESS_MAX_LIMIT) {
                showBubble(1);
            } else {
                bubble.setVisibility(View.INVISIBLE);

                // Example: gold 50 and price 30 give 20, which is saved; a price of 60 gives -10,
                // which shows the no-money toast and changes nothing.
                int mn = Integer.parseInt(money) - Integer.parseInt(MainActivity.foodPrice[num]);
                if (mn >= 0) {
                    MainActivity.sFun.setVar("gold", String.valueOf(mn));
                    MainActivity.setMoney(0);

                    // The level is capped at PROGRESS_MAX_LIMIT, so any extra food is lost.
                    progress = progress + Integer.parseInt(MainActivity.foodAdd[num]);
                    if (progress > WConstants.PROGRESS_MAX_LIMIT) {
                        progress = WConstants.PROGRESS_MAX_LIMIT;
                    }

                    progressBarGreen.setProgress(progress);
                    progressBarRed.setProgress(progress);

                    setProgress();

                    playRaw("eating");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("food", MainActivity.foodDesc[num]);
                        jsonObject.put("progress", String.valueOf(progress));
                        jsonObject.put("money", String.valueOf(mn));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sends an analytics event "CatEat" with the food's description, the new level
                    // and the gold left.
                    Amplitude.getInstance().logEvent("CatEat", jsonObject);

                    checkProgress();

                    // Buying the wanted food plays the smile frames; any other food only refreshes
                    // the mood group.
                    if (num == smileEat) {
                        setCat(true);
                    } else {
                        setCat(false);
                    }

                    // The new deadline lies a whole number of periods from now, so getTime gives
                    // almost a full period and the countdown starts over from the purchase.
                    progressHdl.removeCallbacks(progressRun);
                    progressHdl.postDelayed(progressRun, getTime());

                } else {
                    MainActivity.showToast(getActivity(), getResources().getString(R.string.nomoney));
                }
            }

        }

    }

    /**
     * Releases any previous player first, so at most one sound plays; names with no raw resource
     * (id 0) stay silent.
     */
    public void playRaw(String id) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
        int sampleId = getActivity().getResources().getIdentifier(id, "raw", getActivity().getPackageName());
        if (sampleId != 0) {
            mediaPlayer = MediaPlayer.create(getActivity(), sampleId);
            mediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        // mediaPlayer is null when no sound has played, and the exception this throws is swallowed
        // here.
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
        }

        super.onStop();
        // Both loops stop while the fragment is hidden; onStart posts them again.
        catHdl.removeCallbacks(catRun);
        progressHdl.removeCallbacks(progressRun);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped, when the same view shows again.
        setCat(false);
        progressHdl.removeCallbacks(progressRun);
        progressHdl.postDelayed(progressRun, getTime());
    }

    /**
     * Only one bar shows at a time: red at or below PROGRESS_LOW_LIMIT, green above it; both hold
     * the same value.
     */
    private void checkProgress() {
        if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
            progressBarGreen.setVisibility(View.INVISIBLE);
            progressBarRed.setVisibility(View.VISIBLE);
        } else {
            progressBarGreen.setVisibility(View.VISIBLE);
            progressBarRed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each case sets which child of the bubble is shown, starts a BounceIn, and makes the bubble
     * visible one main-loop message later.
     */
    private void showBubble(int custom) {
        /**
         * Показать бабл
         * @customId
         * 0 - мало еды
         * 1 - переполнен
         * 2 - хочу поесть
         */
        switch (custom) {
            case 0:
                bubbleImg.setVisibility(View.INVISIBLE);
                bubbleText.setVisibility(View.VISIBLE);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        bubble.setVisibility(View.VISIBLE);
                    }
                });


                YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);
                bubbleText.setText(getResources().getString(R.string.lowprogress));

                // After the low-food bubble, no wanted food will be restored from saved values.
                MainActivity.sFun.setVar("smileeat", "");
                MainActivity.sFun.setVar("smileeattime", "");
                break;
            case 1:
                // The full message is only shown when no bubble is up, so a wanted-food bubble is
                // left as it is; it fades out by itself after BUBBLE_OUT_TIME.
                if (bubble.getVisibility() == View.INVISIBLE) {
                    bubbleImg.setVisibility(View.INVISIBLE);
                    bubbleText.setVisibility(View.VISIBLE);

                    bubbleText.setText(getResources().getString(R.string.maxprogress));

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            bubble.setVisibility(View.VISIBLE);
                        }
                    });

                    YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);
                    YoYo.with(Techniques.FadeOut).duration(WConstants.BUBBLE_IN_TIME).delay(WConstants.BUBBLE_OUT_TIME).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bubble.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(bubble);
                }
                break;
            case 2:
                if (smileEat < 0) {
                    // When no food is wanted yet, about 3 calls in 10 pick one from all of
                    // foodName and save it with the time; otherwise nothing is shown.
                    if (Math.random() <= 0.3) {
                        Random r = new Random();
                        smileEat = r.nextInt(MainActivity.foodName.length);
                        MainActivity.sFun.setVar("smileeat", String.valueOf(smileEat));
                        Calendar c = Calendar.getInstance();
                        MainActivity.sFun.setVar("smileeattime", String.valueOf(c.getTimeInMillis()));
                    }
                }

                if (smileEat >= 0) {
                    bubbleImg.setVisibility(View.VISIBLE);
                    bubbleText.setVisibility(View.INVISIBLE);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            bubble.setVisibility(View.VISIBLE);
                        }
                    });

                    YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);

                    // The bubble shows the wanted food's own drawable, found by name like the food
                    // buttons.
                    int foodImgId = getActivity().getResources().getIdentifier(MainActivity.foodName[smileEat], "drawable", getActivity().getPackageName());
                    bubbleImg.setImageResource(foodImgId);
                }
                break;
        }
    }

    /**
     * smileBool makes catRun play the smile frames; smileCount counts them from 1 to 3.
     */
    private int smileCount = 0;
    private boolean smileBool = false;
    private Handler catHdl = new Handler();
    private Runnable catRun = new Runnable() {
        @Override
        public void run() {
            // Frames lie in groups of eight per mood: offsets 0–4 are idle and 5–7 are the smile.
            // For currentCat 2, idle picks from 16–20 and the smile shows 21, 22, 23 at the faster
            // interval, then idle frames return.
            if (smileBool) {
                if (smileCount < 3) {
                    smileCount++;
                    catHdl.postDelayed(catRun, WConstants.CAT_IMAGE_UPDATE_TIME_SMILE);
                    int catImgId = getActivity().getResources().getIdentifier(MainActivity.foodCat[currentCat * 8 + 4 + smileCount], "drawable", getActivity().getPackageName());
                    cat.setImageResource(catImgId);
                } else {
                    smileBool = false;
                    catHdl.postDelayed(catRun, WConstants.CAT_IMAGE_UPDATE_TIME);
                    Random r = new Random();
                    int catImgId = getActivity().getResources().getIdentifier(MainActivity.foodCat[currentCat * 8 + r.nextInt(5)], "drawable", getActivity().getPackageName());
                    cat.setImageResource(catImgId);
                }
            } else {
                catHdl.postDelayed(catRun, WConstants.CAT_IMAGE_UPDATE_TIME);
                Random r = new Random();
                int catImgId = getActivity().getResources().getIdentifier(MainActivity.foodCat[currentCat * 8 + r.nextInt(5)], "drawable", getActivity().getPackageName());
                cat.setImageResource(catImgId);
            }
        }
    };

    /**
     * Maps the level to a mood group: 0–25 gives 0, 26–50 gives 1, 51–75 gives 2, and 76 up to the
     * maximum gives 3.
     */
    private void setCat(boolean smile) {
        if (progress <= 25) {
            currentCat = 0;
        } else if (progress <= 50) {
            currentCat = 1;
        } else if (progress <= 75) {
            currentCat = 2;
        } else if (progress <= WConstants.PROGRESS_MAX_LIMIT) {
            currentCat = 3;
        }
        // A smile clears the saved wanted food, so it is not shown again on the next visit.
        if (smile) {
            smileCount = 0;
            smileBool = true;

            MainActivity.sFun.setVar("smileeat", "");
            MainActivity.sFun.setVar("smileeattime", "");
        }
        // Removing before posting keeps one catRun chain running, and it shows a new frame at
        // once.
        catHdl.removeCallbacks(catRun);
        catHdl.post(catRun);
    }

    /**
     * Delay to the next period boundary. With the deadline 2.5 periods ahead this gives half a
     * period. A past deadline gives a negative remainder, which Handler treats as due at once.
     */
    private long getTime() {
        Calendar c = Calendar.getInstance();
        return (Long.parseLong(MainActivity.sFun.getVar("cattime")) - c.getTimeInMillis()) % WConstants.PROGRESS_TIME;
    }

    /**
     * Periods left until the deadline, rounded up: 2.5 periods gives 3, and a past deadline gives
     * 0.
     */
    private int getProgress() {
        Calendar c = Calendar.getInstance();
        int progress = (int) Math.ceil(((float) (Long.parseLong(MainActivity.sFun.getVar("cattime")) - c.getTimeInMillis())) / WConstants.PROGRESS_TIME);
        if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    /**
     * Stores the deadline as now plus progress periods; level 10 saves a time 10 × PROGRESS_TIME
     * ahead.
     */
    private void setProgress() {
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis() + (progress * WConstants.PROGRESS_TIME);
        MainActivity.sFun.setVar("cattime", String.valueOf(time));
    }
}
