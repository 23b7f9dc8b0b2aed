/*
 * Profile screen with an editable name, a photo and three rows of fish drifting sideways. The name
 * and photo come from MainActivity's static fields or, when those are empty, from sFun's
 * "profilename" value and PROFILE_IMG image. Every name edit is written back to both. initViews
 * must run before startFishAnim, because it sets the fish size, layout params and row layouts that
 * addFish reads. Each row starts with FISH_COUNT fish placed edge to edge. When a fish's animator
 * ends, a new fish is queued behind its row and the finished one is removed, until onStop clears
 * addFish.
 */
package com.telratro.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {
    /**
     * Static, set on each onViewCreated to WConstants.LOG_TAG followed by the class's simple name.
     */
    public static String LOG_TAG;
    private EditText profileName;
    private ImageView profileIcon;
    private FrameLayout fish_layout1, fish_layout2, fish_layout3;
    /**
     * Each list holds one row's fish in the order added; its last element is where the next fish
     * of that row is placed.
     */
    private ArrayList<ImageView> fish_array1 = new ArrayList<>();
    private ArrayList<ImageView> fish_array2 = new ArrayList<>();
    private ArrayList<ImageView> fish_array3 = new ArrayList<>();
    private FrameLayout.LayoutParams fish_lp;
    private int fish_size;
    /**
     * Gates respawning in onAnimationEnd; cleared in onStop and set again in initViews.
     */
    private boolean addFish = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
        initViews(view);
        startFishAnim();
        super.onViewCreated(view, savedInstanceState);
    }
    public void initViews(View v){
        TextView profileText = (TextView) v.findViewById(R.id.profile_text);
        AutoResizeTextView profileNameText = (AutoResizeTextView) v.findViewById(R.id.profile_name_text);
        AutoResizeTextView profilePhoto = (AutoResizeTextView) v.findViewById(R.id.profile_photo);

        profileText.setTypeface(MainActivity.fontRegular);
        profileName = (EditText) v.findViewById(R.id.profile_name);
        // Cursor stays hidden until the field is touched and is hidden again on the Done action.
        profileName.setCursorVisible(false);
        profileName.setTypeface(MainActivity.fontRegular);
        profileIcon = (ImageView) v.findViewById(R.id.profile_icon);
        profileNameText.setTypeface(MainActivity.fontRegular);
        profilePhoto.setTypeface(MainActivity.fontRegular);

        // The name is set before the TextWatcher below is attached, so restoring it does not write
        // back to the store. A name read from the store is also cached in
        // MainActivity.profileName.
        if (!MainActivity.profileName.equals("")){
            profileName.setText(MainActivity.profileName);
        }
        else if(!MainActivity.sFun.getVar("profilename").equals("")) {
            String savedName = MainActivity.sFun.getVar("profilename");
            profileName.setText(savedName);
            MainActivity.profileName = savedName;
        }

        // Same order for the photo: the in-memory bitmap first, then PROFILE_IMG; the frame
        // is drawn only when a photo exists.
        if (MainActivity.profileIcon != null) {
            profileIcon.setImageBitmap(MainActivity.profileIcon);
            ImageView frame = (ImageView)v.findViewById(R.id.profile_frame);
            frame.setImageResource(R.drawable.photo_frame);
        }
        else {
            Bitmap image = MainActivity.sFun.loadImage(WConstants.PROFILE_IMG);
            if (image != null){
                profileIcon.setImageBitmap(image);
                MainActivity.profileIcon = image;
                ImageView frame = (ImageView)v.findViewById(R.id.profile_frame);
                frame.setImageResource(R.drawable.photo_frame);
            }
        }

        // Returning false lets the EditText still handle the touch itself, so it gains focus as
        // usual.
        profileName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        profileName.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });
        profileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done is consumed; other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileName.getWindowToken(), 0);
                    profileName.setCursorVisible(false);
                    handled = true;
                }
                return handled;
            }
        });
        profileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every change, so each keystroke writes the name to the static field and
                // to sFun.
                checkFill();
            }
        });


        // Square fish at a tenth of the screen width, e.g. displayW 1080 gives 108 px.
        fish_size = (int) (MainActivity.displayW * 0.1f);
        fish_lp = new FrameLayout.LayoutParams(fish_size, fish_size);

        // Clears fish left from an earlier view of this same instance. On the first call the lists
        // are empty, so the still-null layout fields are never touched.
        for (int i = 0; i < fish_array1.size(); i++) {
            if (fish_array1.get(i) != null) {
                fish_array1.get(i).clearAnimation();
                fish_layout1.removeView(fish_array1.get(i));
            }
        }
        for (int i = 0; i < fish_array2.size(); i++) {
            if (fish_array2.get(i) != null) {
                fish_array2.get(i).clearAnimation();
                fish_layout2.removeView(fish_array2.get(i));
            }
        }
        for (int i = 0; i < fish_array3.size(); i++) {
            if (fish_array3.get(i) != null) {
                fish_array3.get(i).clearAnimation();
                fish_layout3.removeView(fish_array3.get(i));
            }
        }
        fish_array1.clear();
        fish_array2.clear();
        fish_array3.clear();
        addFish = true;
        fish_layout1 = (FrameLayout)v.findViewById(R.id.profile_fish_1);
        fish_layout1.removeAllViews();
        fish_layout2 = (FrameLayout)v.findViewById(R.id.profile_fish_2);
        fish_layout2.removeAllViews();
        fish_layout3 = (FrameLayout)v.findViewById(R.id.profile_fish_3);
        fish_layout3.removeAllViews();
    }

    private void checkFill() {
        MainActivity.profileName = String.valueOf(profileName.getText());
        MainActivity.sFun.setVar("profilename", String.valueOf(profileName.getText()));
    }

    private void startFishAnim() {
        // Rows are numbered 1 to 3, matching the cases in addFish.
        for (int j = 1; j <= 3; j++) {
            for (int i = 0; i < WConstants.FISH_COUNT; i++) {
                addFish(j);
            }
        }
    }

    private void addFish(final int line) {
        final ImageView fish = new ImageView(getActivity());
        fish.setLayoutParams(fish_lp);
        // Pixels per millisecond: one fish width per FISH_ANIM_TIME. All fish share this speed, so
        // durations scale with distance and gaps in a row stay constant.
        float speed = (float) fish_size / WConstants.FISH_ANIM_TIME;
        int posX = -fish_size;
        float newAnimTime = WConstants.FISH_ANIM_TIME;
        switch (line) {
            // Row 1 moves right to displayW. With displayW 1080 and fish 108, the first fish
            // starts at 972 and takes 108/speed = FISH_ANIM_TIME; the next starts at 864 and takes
            // twice that. A respawned fish is placed against the last fish's current,
            // mid-animation x.
            case 1:
                fish.setImageResource(R.drawable.fish1);
                float distance1 = MainActivity.displayW - fish_size;
                if (fish_array1.size() > 0) {
                    distance1 = fish_array1.get(fish_array1.size() - 1).getX() - fish_size;
                }
                fish.setX(distance1);
                fish_layout1.addView(fish);
                fish_array1.add(fish);
                newAnimTime = Math.abs(MainActivity.displayW - distance1) / speed;
                posX = MainActivity.displayW;
                break;
            // Row 2 moves left to -fish_size: the first fish starts at 0 and takes (0 +
            // fish_size)/speed = FISH_ANIM_TIME, and each later fish sits one width further right
            // with a proportionally longer run.
            case 2:
                fish.setImageResource(R.drawable.fish2);
                float distance2 = 0;
                if (fish_array2.size() > 0) {
                    distance2 = fish_array2.get(fish_array2.size() - 1).getX() + fish_size;
                }
                fish.setX(distance2);
                fish_layout2.addView(fish);
                fish_array2.add(fish);
                newAnimTime = (distance2 + fish_size) / speed;
                posX = -fish_size;
                break;
            // Same placement and timing as row 1, with the third fish image.
            case 3:
                fish.setImageResource(R.drawable.fish3);
                float distance3 = MainActivity.displayW - fish_size;
                if (fish_array3.size() > 0) {
                    distance3 = fish_array3.get(fish_array3.size() - 1).getX() - fish_size;
                }
                fish.setX(distance3);
                fish_layout3.addView(fish);
                fish_array3.add(fish);
                newAnimTime = Math.abs(MainActivity.displayW - distance3) / speed;
                posX = MainActivity.displayW;
                break;
        }

        // With a single value, the animator runs from the fish's current x to posX.
        final ObjectAnimator fishAnim = ObjectAnimator.ofFloat(fish, "x", posX);
        fishAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After stopping, finished fish are neither replaced nor removed; nor is a fish of
                // an earlier view, which initViews has already taken out of its layout.
                if (addFish && fish.getParent() != null) {
                    // The new fish is placed before the finished one is removed. If the finished
                    // fish is its row's only fish, the new one is placed against its end position.
                    // All three lists are scanned, but only the list of the fish's own row can
                    // contain it.
                    addFish(line);
                    // The finished fish leaves its row's layout and list.
                    for (int i = 0; i < fish_array1.size(); i++) {
                        if (fish_array1.get(i) == fish) {
                            fish_layout1.removeView(fish_array1.remove(i));
                            break;
                        }
                    }
                    for (int i = 0; i < fish_array2.size(); i++) {
                        if (fish_array2.get(i) == fish) {
                            fish_layout2.removeView(fish_array2.remove(i));
                            break;
                        }
                    }
                    for (int i = 0; i < fish_array3.size(); i++) {
                        if (fish_array3.get(i) == fish) {
                            fish_layout3.removeView(fish_array3.remove(i));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Truncates to whole milliseconds.
        fishAnim.setDuration((long) newAnimTime);
        fishAnim.setInterpolator(new LinearInterpolator());
        fishAnim.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Running animators are not cancelled; they finish on their own, and initViews turns
        // respawning back on for the next view.
        addFish = false;
    }
}
