/*
 * Runs the camera screen in one of two modes chosen by MainActivity.cameraMode: a share mode that
 * frames the photo with a strip of command-sound buttons, and a profile mode that takes a plain
 * photo for the profile picture. initViews wires the CameraView callback, sizes the frame and
 * photo views, and builds the mode's controls. Each shot then flows through startFlash and either
 * shotShare or shotProfile, which reveal the matching result buttons; retake hides them again. The
 * command buttons, shotShare and onStop share one looping MediaPlayer. onResume and onPause drive
 * the camera stored on MainActivity and a delayed resume runnable.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amplitude.api.Amplitude;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.CameraView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraFragment extends Fragment {

    /** local debug tag */
    public static String LOG_TAG;

    /**
     * The single player for command sounds; playRaw releases the previous one before creating the
     * next, shotShare stops it when a photo is taken while it plays, and onStop releases it.
     */
    private MediaPlayer mediaPlayer = null;
    /** backgrounds of all command buttons, the playing one highlighted */
    private ArrayList<ImageView> commandBacks = new ArrayList<ImageView>();

    /**
     * Kept so shotShare, which runs from the camera callback rather than from initViews, can still
     * reach the share layout.
     */
    private View currentView;
    private ImageView cameraImg;
    private ImageView cameraProfileImg;
    private ImageView cameraFrame;
    public ImageView cameraShare;
    private ImageView cameraRetake;
    private ImageView cameraCheck;
    /**
     * The last profile crop from shotProfile; the check button saves this exact bitmap.
     */
    private Bitmap cameraBitmap;
    /** LinearLayout, which contains all buttons with commands */
    private LinearLayout catsCameraLayout;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Static, so it is rewritten each time any instance creates its view.
        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        initViews(view);
    }

    /** initialize views */
    public void initViews(final View view) {
        currentView = view;

        //text set param
        final AutoResizeTextView message = (AutoResizeTextView) currentView.findViewById(R.id.cats_camera_text);
        message.setTypeface(MainActivity.fontRegular);

        //camera
        ((MainActivity) getActivity()).camera = (CameraView) view.findViewById(R.id.camera);
        ((MainActivity) getActivity()).camera.setCallback(new CameraView.CameraViewCallback() {
            @Override
            public void OnShot(Bitmap shot) {
                //start flash
                startFlash();
                //buttons visibility
                cameraRetake.setVisibility(View.VISIBLE);
                view.findViewById(R.id.camera_toggle).setVisibility(View.INVISIBLE);
                //when press take photo button
                if (MainActivity.cameraMode == WEnums.CameraMode.Share)
                    shotShare(shot);
                else
                    shotProfile(shot);
            }
        });

        ((MainActivity)getActivity()).requestPermStart(new String[] {Manifest.permission.CAMERA});


        //camera toggle button

        if (android.hardware.Camera.getNumberOfCameras() >1) {
            // The toggle is only offered when the device reports more than one camera.
            view.findViewById(R.id.camera_toggle).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.camera_toggle).setVisibility(View.INVISIBLE);
        }

        //imageview for taken photo
        cameraImg = (ImageView) view.findViewById(R.id.camera_img);
        //imageview taken photo for profile
        cameraProfileImg = (ImageView) view.findViewById(R.id.camera_profile_img);
        //retake photo
        cameraRetake = (ImageView) view.findViewById(R.id.camera_retake);
        // Retake clears the shown photo and hides every result control, then applies the same
        // camera-count rule for the toggle as initViews, returning the screen to its pre-shot
        // state.
        cameraRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //buttons visibility
                cameraImg.setImageResource(0);
                cameraImg.setVisibility(View.INVISIBLE);
                cameraProfileImg.setVisibility(View.INVISIBLE);
                cameraShare.setVisibility(View.INVISIBLE);
                cameraCheck.setVisibility(View.INVISIBLE);
                cameraRetake.setVisibility(View.INVISIBLE);
                //camera toggle
                if (android.hardware.Camera.getNumberOfCameras() >1) {
                    view.findViewById(R.id.camera_toggle).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.camera_toggle).setVisibility(View.INVISIBLE);
                }
            }
        });

        //done button
        cameraCheck = (ImageView) view.findViewById(R.id.camera_check);
        // Hidden until shotProfile makes it visible, so it only appears once a profile crop
        // exists.
        cameraCheck.setVisibility(View.INVISIBLE);
        cameraCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.profileIcon = cameraBitmap;
                //save photo to profile
                MainActivity.sFun.saveImage(WConstants.PROFILE_IMG, cameraBitmap);

                // The stored counter is read as text: an empty value means no earlier use and
                // gives 1, otherwise it is parsed and incremented, so "3" becomes 4. The Amplitude
                // event is only sent on the first save, when the count is 1.
                int uses_img;
                if (MainActivity.sFun.getVar("profile_img").equals(""))
                    uses_img = 1;
                else
                    uses_img = Integer.parseInt(MainActivity.sFun.getVar("profile_img")) + 1;
                MainActivity.sFun.setVar("profile_img", String.valueOf(uses_img));
                if (uses_img == 1) {
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("add", String.valueOf(uses_img));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Amplitude.getInstance().logEvent("ProfileImg", properties);
                }


                //back to profilefragment
                ((MainActivity) getActivity()).setFragment(0, false);
            }
        });

        //share button
        cameraShare = (ImageView) view.findViewById(R.id.camera_share);
        cameraShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //grab screen
                view.findViewById(R.id.camera_share_layout).setDrawingCacheEnabled(true);
                // Captures the share layout, which holds the photo with the frame drawn over it,
                // through its drawing cache. The crop starts at the top-left corner and uses the
                // layout width for both sides, so it is square. The cache is switched off right
                // after so later draws are not cached.
                Bitmap bitmap =  Bitmap.createBitmap(view.findViewById(R.id.camera_share_layout).getDrawingCache(),0,0,
                        view.findViewById(R.id.camera_share_layout).getWidth(),
                        view.findViewById(R.id.camera_share_layout).getWidth());
                view.findViewById(R.id.camera_share_layout).setDrawingCacheEnabled(false);
                //text for share
                String catName;
                // An empty profile name falls back to the unknown-cat string in the share text.
                if (MainActivity.profileName.equals(""))
                    catName = getString(R.string.unknowncat);
                else
                    catName = MainActivity.profileName;
                // Builds the share text from string resources, the app name from the SDK resources
                // and the cat name.
                String shareText = getString(R.string.iplay) + " "
                        + getString(R.string.inapp) + " "
                        + getString(org.telratro.sdk.R.string.app_name) + "! "
                        + getString(R.string.mycat) + " "
                        + catName
                        + "! " + getString(R.string.hash) + " "
                        + getString(R.string.share_link);
                //share
                MainActivity.shareAll.shareButtons(bitmap, "share", shareText);
                //achieve
                int achInt = Achieves.setAchieve(WEnums.AchieveTypes.ShareImage);
                // setAchieve returns a negative value when nothing new was reached; otherwise the
                // value indexes the achievement text array.
                if (achInt >= 0)
                    Achieves.showAchieve(R.drawable.ach_06, MainActivity.achieveShare[achInt]);
            }
        });
        // Both stay hidden until a share shot or a shot in any mode makes them visible.
        cameraShare.setVisibility(View.INVISIBLE);
        cameraRetake.setVisibility(View.INVISIBLE);

        //check what icon (sharing or profile) user choose
        //shareframe to show photo and mask with animals and logo for share
        cameraFrame = (ImageView) view.findViewById(R.id.camera_frame);
        cameraFrame.setVisibility(View.INVISIBLE);
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.photo_share_frame);
        // The height-to-width ratio of the frame drawable scales the frame, the photo and the
        // share layout to the full display width. For example, a 1000x1200 drawable gives 1.2, so
        // at displayW 1080 each gets height 1296.
        float frameRatio = (float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth();
        cameraFrame.getLayoutParams().width = MainActivity.displayW;
        cameraFrame.getLayoutParams().height = (int)(MainActivity.displayW * frameRatio);
        cameraImg.getLayoutParams().width = MainActivity.displayW;
        cameraImg.getLayoutParams().height = (int)(MainActivity.displayW * frameRatio);
        view.findViewById(R.id.camera_share_layout).getLayoutParams().height =
                (int)(MainActivity.displayW * frameRatio);

            // The mode is read once here; the camera callback reads it again on every shot to pick
            // the crop.
            if (MainActivity.cameraMode == WEnums.CameraMode.Share) {
                showShare(view);
            } else
                showProfile(view);

        // Both photo views start hidden and are revealed by shotShare or shotProfile.
        cameraImg.setVisibility(View.INVISIBLE);
        cameraProfileImg.setVisibility(View.INVISIBLE);
    }

    /** animation - just white flashes. Imitate that photo is taken. */
    private void startFlash() {
        //make white flash visible
        MainActivity.flashImg.setVisibility(View.VISIBLE);
        //add alpha animation
        final AlphaAnimation flashAnim = new AlphaAnimation(1, 0);
        // Fades the white overlay from opaque to clear over 200 ms; the listener hides it at the
        // end so it stops covering the screen.
        flashAnim.setDuration(200);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //make white flash invisible
                MainActivity.flashImg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //start animation
        MainActivity.flashImg.startAnimation(flashAnim);
    }

    /** show info for share */
    private void showShare(final View view) {
        //make visibilities
        view.findViewById(R.id.camera_photo_buttons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cats_camera).setVisibility(View.VISIBLE);
        //change background for share frame
        view.findViewById(R.id.camera_photo_buttons).setBackgroundResource(0);
        view.findViewById(R.id.camera_bottom).setVisibility(View.VISIBLE);

        catsCameraLayout = (LinearLayout) view.findViewById(R.id.cats_camera_layout);
        // The strip is emptied first so building it again does not duplicate buttons.
        catsCameraLayout.removeAllViews();

        //button to choose more commands
        int catId = getActivity().getResources().getIdentifier("ic_add_command", "drawable",
                getActivity().getPackageName());
        // One square LayoutParams of 18% of the display width, for example 194 px at 1080, is
        // reused for the add button and every command button.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)(MainActivity.displayW * 0.18f), (int)(MainActivity.displayW * 0.18f));
        lp.weight = 1.0f;
        // The first button always opens fragment 2 to choose more commands.
        View commandLayout0 = getActivity().getLayoutInflater().inflate(R.layout.command_camera, null, false);
        commandLayout0.setLayoutParams(lp);
        ImageView cat0 = (ImageView) commandLayout0.findViewById(R.id.command_img_cam);
        PercentRelativeLayout cat_b = (PercentRelativeLayout) commandLayout0.findViewById(R.id.command_button_cam);
        cat0.setImageResource(catId);
        cat_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setFragment(2, true);
            }
        });
        catsCameraLayout.addView(commandLayout0);

        //add buttons with available commands
        for (int i=0; i<WConstants.COMMANDS_COUNT; i++) {
            // Indices 0 through START_COMMANDS_COUNT inclusive are always shown; higher ones only
            // when buyer.checkCommand reports them bought.
            if ((i<=WConstants.START_COMMANDS_COUNT) || (MainActivity.buyer.checkCommand(i))) {
                //get image id
                int catImgId = getActivity().getResources().getIdentifier(MainActivity.commands[i],
                        "drawable", getActivity().getPackageName());
                //add view
                View commandLayout = getActivity().getLayoutInflater().inflate(R.layout.command_camera, null, false);
                commandLayout.setLayoutParams(lp);
                ImageView cat = (ImageView) commandLayout.findViewById(R.id.command_img_cam);
                final ImageView cat_back = (ImageView) commandLayout.findViewById(R.id.command_back_cam);
                PercentRelativeLayout cat_button = (PercentRelativeLayout) commandLayout.findViewById(R.id.command_button_cam);

                // Only command buttons are kept in commandBacks, not the add button, so resetting
                // highlights never touches it.
                commandBacks.add(cat_back);
                cat.setImageResource(catImgId);
                final int finalI = i;
                cat_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every click first clears all highlights. If a sound is playing, the
                        // click only stops it, so nothing stays highlighted. Otherwise it starts
                        // this command's looping sound and highlights its button. Clicking B while
                        // A plays therefore stops A, and a second click on B plays B.
                        for (int i = 0; i<commandBacks.size(); i++)
                            commandBacks.get(i).setImageResource(R.drawable.but_command);
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        else {
                            playRaw(MainActivity.commands[finalI]);
                            cat_back.setImageResource(R.drawable.but_command_act);
                        }

                    }
                });
                catsCameraLayout.addView(commandLayout);
            }
        }
        // The frame overlay is only shown in share mode; showProfile leaves it hidden.
        cameraFrame.setVisibility(View.VISIBLE);
    }

    /** show profile just rectangle */
    private void showProfile(View view) {
        // Profile mode hides the command strip and bottom bar and uses a plain background behind
        // the photo buttons.
        view.findViewById(R.id.cats_camera).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.camera_photo_buttons).setBackgroundResource(R.drawable.back_camera_02);
        view.findViewById(R.id.camera_bottom).setVisibility(View.INVISIBLE);
    }

    /** when user shots photo for sharing */
    private void shotShare(Bitmap shot) {
        //make share visible
        cameraShare.setVisibility(View.VISIBLE);
        //make photo imageview visible
        cameraImg.setVisibility(View.VISIBLE);
        //crop shot and set to imageview
        Bitmap b2 = Bitmap.createBitmap(shot, 0, 0, cameraFrame.getWidth(),
                cameraFrame.getWidth());
        cameraImg.setImageBitmap(b2);
        //check achievement
        int achInt = Achieves.setAchieve(WEnums.AchieveTypes.CameraShot);
        // The preview popup with the captured layout is shown only when getAchieve reports 1 for
        // camera shots.
        if (Achieves.getAchieve(WEnums.AchieveTypes.CameraShot) == 1) {
            //grab screen
            currentView.findViewById(R.id.camera_share_layout).setDrawingCacheEnabled(true);
            Bitmap screen =  Bitmap.createBitmap(currentView.findViewById(R.id.camera_share_layout).getDrawingCache(),0,0,
                    currentView.findViewById(R.id.camera_share_layout).getWidth(),
                    currentView.findViewById(R.id.camera_share_layout).getWidth());
            currentView.findViewById(R.id.camera_share_layout).setDrawingCacheEnabled(false);
            PopupWindow.showPopup(WEnums.PopupType.Share, screen, getActivity().getString(R.string.greatphoto),
                    getActivity().getString(R.string.sharewith), getActivity().getString(R.string.sharebutton));
        }
        if (achInt >= 0)
            Achieves.showAchieve(R.drawable.ach_04, MainActivity.achieveShare[achInt]);

        MainActivity.setMoney(2);
        // A command sound playing at the moment of the shot is stopped and counted in the
        // camerashot_sound counter, using the same empty-means-first parsing as the profile
        // counter. An event is sent with every count, not only the first.
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.stop();
            //stats
            int uses_sound;
            if (MainActivity.sFun.getVar("camerashot_sound").equals(""))
                uses_sound = 1;
            else
                uses_sound = Integer.parseInt(MainActivity.sFun.getVar("camerashot_sound")) + 1;
            MainActivity.sFun.setVar("camerashot_sound", String.valueOf(uses_sound));
            JSONObject properties = new JSONObject();
            try {
                properties.put("count", String.valueOf(uses_sound));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Amplitude.getInstance().logEvent("CameraShotSound", properties);

        }
        //set all commands button to start mode
        for(int i=0; i<commandBacks.size(); i++)
            commandBacks.get(i).setImageResource(R.drawable.but_command);
    }

    /** take photo for profile */
    private void shotProfile(Bitmap shot) {
        // The check button appears with the preview so the crop can be saved to the profile.
        cameraProfileImg.setVisibility(View.VISIBLE);
        cameraCheck.setVisibility(View.VISIBLE);

        //set size
        cameraProfileImg.getLayoutParams().height =
                ((MainActivity) getActivity()).camera.getHeight();
        //crop
        Bitmap b2 = Bitmap.createBitmap(shot, 0, 0,
                ((MainActivity) getActivity()).camera.getWidth(),
                ((MainActivity) getActivity()).camera.getHeight());
        // The crop takes the CameraView's own width and height from the top-left of the shot, and
        // the preview height is set to the same camera height.
        cameraProfileImg.setImageBitmap(b2);
        cameraBitmap = b2;
    }

    /** play looping sound from raw resources */
    public void playRaw(String rawName) {
        // The old player is released before a new one is created, so only one command sound loops
        // at a time.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        int resId = getActivity().getResources().getIdentifier(rawName, "raw",
                getActivity().getPackageName());
        // create returns null for a missing resource id, and then setLooping would throw.
        mediaPlayer = MediaPlayer.create(getActivity(), resId);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /** Handler of the camera */
    Handler camHdl = new Handler();

    /** Runnable of the camera */
    Runnable camRun = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after onResume, after camera.onResume, as a second resume step; it
            // checks for null because the camera field lives on the activity.
            if (((MainActivity) getActivity()).camera != null)
                ((MainActivity) getActivity()).camera.resumeCamera();
        }
    };

    /** onResume of the Fragment event handler */
    @Override
    public void onResume() {
        super.onResume();
        if (((MainActivity) getActivity()).camera != null)
            ((MainActivity) getActivity()).camera.onResume();
        // onPause and onStop remove this post, so it only fires while the fragment stays resumed.
        camHdl.postDelayed(camRun, 500);

    }

    /** onPause of the Fragment event handler */
    @Override
    public void onPause() {
        super.onPause();
        if (((MainActivity) getActivity()).camera != null)
            ((MainActivity) getActivity()).camera.onPause();
        // A pending resume would reopen the camera just released; onResume posts it again.
        camHdl.removeCallbacks(camRun);
    }

    /** onStop of the Fragment event handler */
    @Override
    public void onStop() {
        try {
            // When no sound was ever played, mediaPlayer is null and the resulting exception is
            // swallowed; either way the field ends up null.
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {}
        super.onStop();
        camHdl.removeCallbacks(camRun);
    }
}
