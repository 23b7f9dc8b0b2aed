/*
 * Hosts a cat app's single screen: a fragment area between a top bar (profile picture, name,
 * title) and a bottom tab bar, plus a shared popup, a coin counter and ad display. onCreate loads
 * string arrays, fonts, views and popup presets before showing the commands fragment, and the bars
 * slide into place only after the window first gains focus. setFragment swaps fragments and shows
 * an ad on every second screen change, while onClick routes each button to a fragment, a popup
 * action, the camera or the buyer. Many fields are static, so fragments and helpers reach this
 * state without holding the activity, and onStop starts the background service that onCreate
 * stops.
 */
package com.telratro.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amplitude.api.Amplitude;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funxl.cattranslator.R;
import com.funxl.cattranslator.SoundEngine;
import com.nineoldandroids.animation.Animator;
import com.telratro.adv.UnityAd;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.fragments.AchieveFragment;
import com.telratro.fragments.CameraFragment;
import com.telratro.fragments.CommandsFragment;
import com.telratro.fragments.ProfileFragment;
import com.telratro.fragments.RecordFragment;
import com.telratro.fragments.ReverseRecordFragment;
import com.telratro.fragments.TamagotchiFragment;
import com.telratro.services.TamagotchiService;
import com.telratro.staff.Achieves;
import com.telratro.staff.Gifts;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.SFun;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends StartActivity implements UnityAd.UnityAdCallback {

    /**
     * Built in onCreate from the shared prefix plus this class's simple name.
     */
    private static String LOG_TAG;
    /**
     * Set before the camera fragment opens; camera_repeat and onBackPressed read it to choose
     * between returning to the profile and returning to commands.
     */
    public static WEnums.CameraMode cameraMode;
    public static Typeface fontMyriad;
    public static Typeface fontBold, fontRegular;

    /**
     * Each fragment instance is created once in onCreate and reused on every switch, so it keeps
     * its fields between visits; the index in setFragment matches the number in the name.
     */
    private ProfileFragment fragment0;
    private CameraFragment fragment1;
    /**
     * Static, so other classes can reach the commands fragment; onOpenLock rebuilds its views
     * after a command is unlocked.
     */
    public static CommandsFragment fragment2;
    private RecordFragment fragment3;
    private ReverseRecordFragment fragment4;
    private AchieveFragment fragment5;
    private TamagotchiFragment fragment6;
    /**
     * The index shown last; setFragment compares the next index with it to pick the slide
     * direction.
     */
    private int currentFragment = 0;

    /**
     * Filled from stored storage by checkTopBottom when null, and drawn into the top bar on a
     * later checkTopBottom call.
     */
    public static Bitmap profileIcon = null;
    /**
     * An empty name makes the top bar and the share text use the unknown-cat string.
     */
    public static String profileName = "";
    /**
     * Refilled by setValues, which clears it first so a second launch does not append a second set
     * of six entries.
     */
    public static ArrayList<WEnums.AchieveTypes> achievTypes = new ArrayList<>();

    public static ImageView flashImg;

    public static int displayW, displayH;
    private CircleImageView profileTopImg;
    private ImageView profileTopFrame;
    private AutoResizeTextView profileTopName;
    private AutoResizeTextView topText;
    private PercentRelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private boolean inited = false;

    private static AutoResizeTextView moneyAll;
    private static LinearLayout coinUp;
    private static AutoResizeTextView coinUpText;

    public static Popup popupWindow;
    public static WEnums.PopupType popupType;
    public static PopupParts popupDefault;
    public static PopupParts popupGift;
    public static PopupParts popupAchieve;

    /**
     * Compared with the requested index in setFragment, so an ad can play only when the screen
     * actually changes.
     */
    private int lastFragment = 0;
    /**
     * Starts at 1, so showAd skips the first call and acts on every even count.
     */
    public static int countAd = 1;
    public static Handler WazzWaitHdl = new Handler();
    // Polls until the ad is ready, then shows it and stores the show time
    public static Runnable WazzWaitRun = new Runnable() {
        @Override
        public void run() {
            // Ready: the ad is shown and the current time in milliseconds is saved as
            // wazzad_showtime; not ready: the check runs again in 500 ms, without limit, until
            // onClick removes the pending callback.
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
                Calendar c = Calendar.getInstance();
                long curTime = c.getTimeInMillis();
                sFun.setVar("wazzad_showtime", String.valueOf(curTime));
            } else WazzWaitHdl.postDelayed(WazzWaitRun, 500);
        }
    };

    public static boolean startGame = false;
    /**
     * Cleared by clickCommandRun when it runs and by onStop, which also removes the pending
     * runnable so it cannot fire after the activity stops.
     */
    public static boolean playSound = false;
    public static Handler clickCommandHdl = new Handler();
    public static Runnable clickCommandRun = new Runnable() {
        @Override
        public void run() {
            playSound = false;
        }
    };

    /**
     * Set together with unityType before an ad unlock; onOpenLock uses the pair to decide which
     * command or voice to unlock.
     */
    public static int unityOpenId;
    public static WEnums.UnityType unityType;

    /**
     * startTopPos stays 0, so the shown top bar sits at y 0; startBottomPos is captured on the
     * first checkTopBottom call.
     */
    private float startTopPos = 0, startBottomPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        fragment0 = new ProfileFragment();
        fragment1 = new CameraFragment();
        fragment2 = new CommandsFragment();
        fragment3 = new RecordFragment();
        fragment4 = new ReverseRecordFragment();
        fragment5 = new AchieveFragment();
        fragment6 = new TamagotchiFragment();

        // setValues runs before initViews, and both run before setSizes, which reads popup views
        // that initViews binds.
        SoundEngine.getInstance().cBegin(1);

        setValues();
        initViews();
        setSizes();

        // Static so other classes can reach the gift logic; the popup buttons call its closeGift.
        newGift = new Gifts(this);

        buyer.checkCommands();
        buyer.checkVoices();

        unityAd.setCallback(this);

        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Each time the keyboard closes, a counter stored under the profile_name
                        // key goes up by one; an empty stored value counts as 0, so the first
                        // close stores 1 and is the only one that sends the ProfileName analytics
                        // event.
                        if (!isOpen) {
                            int closeCount = 1;
                            if (!sFun.getVar("profile_name").equals("")) {
                                closeCount = Integer.parseInt(sFun.getVar("profile_name")) + 1;
                            }
                            sFun.setVar("profile_name", String.valueOf(closeCount));
                            if (closeCount == 1) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("eat", String.valueOf(closeCount));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Amplitude.getInstance().logEvent("ProfileName", jsonObject);
                            }
                        }
                    }
                }
        );

        // lastFragment is 0 here, so showAd runs; countAd is 1 and odd, so no ad plays and the
        // count becomes 2. inited is still false, so the bars stay hidden until the first window
        // focus.
        setFragment(2, false);
        topText.setText(getString(R.string.commands));
        ((ImageView) findViewById(R.id.choose_commands)).setImageResource(R.drawable.but_menu_command_act);

        // Adding 0 only refreshes the coin text from storage and skips the fly-in animation.
        setMoney(0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The CatEatPush extra marks a launch from that notification, and only that launch is
            // logged.
            if (extras.containsKey("CatEatPush")) {
                Amplitude.getInstance().logEvent("CatEatPush");
            }
        }

        Intent tamagotchiService = new Intent(getApplicationContext(), TamagotchiService.class);
        // Stopped while the activity is in use; onStop starts it again.
        stopService(tamagotchiService);

    }


    private void initViews() {

        // Fonts are static, so fragments can use them after this activity has created them.
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Raleway-Bold.otf");
        fontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Raleway-Regular.otf");
        fontMyriad = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/myriad.otf");

        profileTopImg = (CircleImageView) findViewById(R.id.profile_top_img);
        profileTopFrame = (ImageView) findViewById(R.id.profile_top_frame);

        profileTopName = (AutoResizeTextView) findViewById(R.id.profile_top_name);
        profileTopName.setTypeface(fontRegular);

        topText = (AutoResizeTextView) findViewById(R.id.top_text);
        topText.setTypeface(fontBold);

        topLayout = (PercentRelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // Both bars start invisible so they do not flash at their layout spots; checkTopBottom
        // makes them visible and slides them.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);

        flashImg = (ImageView) findViewById(R.id.flash);

        // These three views are static because the static setMoney writes to them, so initViews
        // must run before any setMoney call.
        moneyAll = (AutoResizeTextView) findViewById(R.id.money_all_count);
        moneyAll.setTypeface(fontRegular);

        coinUp = (LinearLayout) findViewById(R.id.coin_up);
        coinUpText = (AutoResizeTextView) findViewById(R.id.coin_up_count);
        coinUpText.setTypeface(fontBold);


        // One popup layout is shared by every popup type; its view references are gathered here so
        // callers can fill it from one of the PopupParts presets below.
        popupWindow = new Popup();

        popupWindow.popup = (PercentRelativeLayout) findViewById(R.id.popup);
        popupWindow.popupHead = (AutoResizeTextView) findViewById(R.id.popup_head);
        popupWindow.popupHead.setTypeface(fontBold);
        popupWindow.popupBg = (ImageView) findViewById(R.id.popup_bg);
        popupWindow.popupShare = (RelativeLayout) findViewById(R.id.popup_share);
        popupWindow.popupBack = (ImageView) findViewById(R.id.popup_back);
        popupWindow.popupImg = (ImageView) findViewById(R.id.popup_img);
        popupWindow.popupText = (AutoResizeTextView) findViewById(R.id.popup_text);
        popupWindow.popupText.setTypeface(fontBold);
        popupWindow.popupButImg = (ImageView) findViewById(R.id.popup_but_img);
        popupWindow.popupOk = (AutoResizeTextView) findViewById(R.id.popup_ok);
        popupWindow.popupOk2 = (AutoResizeTextView) findViewById(R.id.popup_ok2);
        popupWindow.popupOk.setTypeface(fontBold);
        popupWindow.popupOk2.setTypeface(fontBold);
        popupWindow.popupShadow = (ImageView) findViewById(R.id.popup_shadow);
        popupWindow.popupButton = (RelativeLayout) findViewById(R.id.popup_button);
        popupWindow.popupButton2 = (RelativeLayout) findViewById(R.id.popup_button2);

        popupWindow.popupRecord = (PercentRelativeLayout) findViewById(R.id.popup_rec);
        popupWindow.popupRecordBg = (ProgressBar) findViewById(R.id.popup_record_back);

        popupDefault = new PopupParts();
        popupDefault.bgImg = R.drawable.back_achiv;
        popupDefault.backImg = R.drawable.share_back;
        popupDefault.butImg = R.drawable.but_popup;
        popupDefault.mainText = getString(R.string.popup_text);
        popupDefault.headText = getString(R.string.popup_head);
        popupDefault.buttonText = getString(R.string.popup_button_text);

        // Only the gift preset sets a locked button image and a waiting text.
        popupGift = new PopupParts();
        popupGift.bgImg = R.drawable.back_present;
        popupGift.backImg = R.drawable.share_present_back;
        popupGift.butImg = R.drawable.but_popup;
        popupGift.butImgLock = R.drawable.but_popup_lock;
        popupGift.headText = getString(R.string.gift);
        popupGift.mainText = getString(R.string.newgift);
        popupGift.buttonText = getString(R.string.getgift);
        popupGift.mainTextWait = getString(R.string.waitgift);

        // The achievement preset has no mainText, so its body text is left null.
        popupAchieve = new PopupParts();
        popupAchieve.bgImg = R.drawable.back_achiv;
        popupAchieve.backImg = R.drawable.share_achive_back;
        popupAchieve.butImg = R.drawable.but_popup;
        popupAchieve.headText = getString(R.string.ach);
        popupAchieve.buttonText = getString(R.string.getach);

    }

    /**
     * Screen size in pixels is kept static for other classes; the record popup becomes a square
     * 60% of the width, e.g. 1080 px wide gives 648 by 648.
     */
    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        popupWindow.popupRecord.getLayoutParams().width = (int) (displayW * 0.6);
        popupWindow.popupRecord.getLayoutParams().height = (int) (displayW * 0.6);
    }

    @Override
    public void onWindowFocusChanged(boolean hasfocus) {
        if (hasfocus) {
            // Runs only on the first focus, when the layout has given the bars real positions, so
            // the bottom bar's Y captured in checkTopBottom is its laid-out place; setFragment
            // waits on the same flag.
            if (!inited) {
                inited = true;
                checkTopBottom(true, true);
            }
        }
    }

    /**
     * String arrays from resources, kept static so fragments and helpers can index them; setValues
     * fills them on each onCreate.
     */
    public static String[] achieveLimits,
            commands,
            gifts, achieveShare,
            foodName, foodPrice, foodCat, foodDesc, foodAdd,
            achieveName,
            giftsName;

    public static Gifts newGift;

    private void setValues() {
        achieveLimits = getResources().getStringArray(R.array.achieve_limits);
        commands = getResources().getStringArray(R.array.commands);
        gifts = getResources().getStringArray(R.array.gifts);
        giftsName = getResources().getStringArray(R.array.gfts);
        achieveName = getResources().getStringArray(R.array.achieve_descr);
        achieveShare = getResources().getStringArray(R.array.achieve_share);
        foodName = getResources().getStringArray(R.array.food);
        foodPrice = getResources().getStringArray(R.array.food_price);
        foodAdd = getResources().getStringArray(R.array.food_add);
        foodCat = getResources().getStringArray(R.array.food_cat);
        foodDesc = getResources().getStringArray(R.array.food_name);

        // The list is static and outlives this activity, so a new launch fills it afresh.
        achievTypes.clear();
        achievTypes.add(WEnums.AchieveTypes.OpenMessage);
        achievTypes.add(WEnums.AchieveTypes.PlayMessage);
        achievTypes.add(WEnums.AchieveTypes.TranslateMessage);
        achievTypes.add(WEnums.AchieveTypes.CameraShot);
        achievTypes.add(WEnums.AchieveTypes.OpenVioce);
        achievTypes.add(WEnums.AchieveTypes.ShareImage);
    }

    public void setFragment(int id, boolean addToBackStack) {
        // Called on each real screen change, so with countAd's parity an ad appears on every
        // second change.
        if (lastFragment != id) showAd();

        lastFragment = id;

        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Moving to an equal or higher index slides the new screen in from the right, and a
            // lower index slides it in from the left, e.g. going from 5 to 2 slides from the left.
            if (currentFragment <= id) {
                transaction.setCustomAnimations(
                        R.animator.slide_in_right, R.animator.slide_out_left);
            } else {
                transaction.setCustomAnimations(
                        R.animator.slide_in_left, R.animator.slide_out_right);
            }
            currentFragment = id;

            switch (id) {
                case 0: {
                    transaction.replace(R.id.fragment, fragment0);
                    break;
                }
                case 1: {
                    transaction.replace(R.id.fragment, fragment1);
                    break;
                }
                case 2: {
                    transaction.replace(R.id.fragment, fragment2);
                    // The commands screen is the root, so every back stack entry is cleared when
                    // it opens, and the bars are shown again once the layout is ready.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (inited) checkTopBottom(true, true);
                    break;
                }
                case 3: {
                    transaction.replace(R.id.fragment, fragment3);
                    break;
                }
                case 4: {
                    transaction.replace(R.id.fragment, fragment4);
                    break;
                }
                case 5: {
                    transaction.replace(R.id.fragment, fragment5);
                    break;
                }
                case 6: {
                    transaction.replace(R.id.fragment, fragment6);
                    break;
                }
            }

            // Without back stack use, the newest entry is popped instead of adding one, so the
            // replaced screen does not come back on Back.
            if (!addToBackStack) {
                getFragmentManager().popBackStack();
            } else transaction.addToBackStack(null);

            transaction.commit();
            // Runs the commit now rather than later, so the new fragment is attached when this
            // method returns and the isVisible checks in onBackPressed see it.
            getFragmentManager().executePendingTransactions();

        } catch (Exception e) {
        }

    }

    public void onClick(View v) {
        // Any click stops the pending ad poll, so a wait started elsewhere does not show an ad
        // over the next screen.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);
        switch (v.getId()) {
            case R.id.profile_top: {
                setFragment(0, true);
                // The profile and camera screens hide both bars by sliding them off screen; the
                // other tabs show them.
                checkTopBottom(false, false);
                break;
            }
            case R.id.choose_commands: {
                setFragment(2, true);
                topText.setText(getString(R.string.commands));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuCommands");
                break;
            }
            case R.id.choose_record: {
                setFragment(3, true);
                topText.setText(getString(R.string.translate));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuTranslate");
                break;
            }
            case R.id.choose_reverse_record: {
                setFragment(4, true);
                checkTopBottom(true, true);
                break;
            }
            case R.id.choose_achieve: {
                setFragment(5, true);
                topText.setText(getString(R.string.achievements));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuAchievements");
                break;
            }
            case R.id.choose_photo: {
                cameraMode = WEnums.CameraMode.Share;
                setFragment(1, true);
                checkTopBottom(false, false);
                Amplitude.getInstance().logEvent("MenuPhoto");
                break;
            }
            case R.id.choose_cat: {
                setFragment(6, true);
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuCatEat");
                break;
            }
            case R.id.popup_button: {
                // The main popup button acts by popupType: gift, share, buy, or by default share
                // the achievement shown in the popup.
                if (popupType == WEnums.PopupType.Gift) {
                    newGift.closeGift(false);
                } else if (popupType == WEnums.PopupType.Share) {
                    fragment1.cameraShare.performClick();
                } else if (popupType == WEnums.PopupType.Buy) {
                    buyer.buy();
                } else {
                    // A background is set only for the capture, so the saved image has it; the
                    // drawing cache is then turned off and the background removed.
                    popupWindow.popupShare.setBackgroundResource(R.drawable.back);
                    popupWindow.popupShare.setDrawingCacheEnabled(true);
                    // A centered square is cut from the capture: 800 by 600 gives offsetX 100 and
                    // size 600; 600 by 800 gives a negative offset clamped to 0 and size 600, the
                    // top square.
                    int offsetX = (popupWindow.popupShare.getWidth() - popupWindow.popupShare.getHeight()) / 2;
                    if (offsetX < 0) offsetX = 0;
                    int size = popupWindow.popupShare.getHeight();
                    if (popupWindow.popupShare.getHeight() > popupWindow.popupShare.getWidth())
                        size = popupWindow.popupShare.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(
                            popupWindow.popupShare.getDrawingCache(),
                            offsetX, 0, size, size);
                    popupWindow.popupShare.setDrawingCacheEnabled(false);
                    popupWindow.popupShare.setBackgroundResource(0);

                    String name;
                    if (profileName.equals("")) name = getString(R.string.unknowncat);
                    else name = profileName;
                    String shareText = getString(R.string.iplay) + " " +
                            getString(R.string.inapp) + " " +
                            getString(org.telratro.sdk.R.string.app_name) + "! " +
                            name + " - " + Achieves.currentAchieve + "! " +
                            getString(R.string.hash) + " " + getString(R.string.share_link);
                    shareAll.shareButtons(bitmap, "share", shareText);
                }
                break;
            }
            case R.id.popup_button2: {
                buyer.buyAll();
                break;
            }
            case R.id.popup_record: {
                fragment3.stopRec();
                break;
            }
            case R.id.popup_close: {
                // The close button also depends on popupType; a gift is closed with true where the
                // main button passes false, and a record popup stops recording only if the record
                // screen is visible.
                if (popupType == WEnums.PopupType.Gift) {
                    newGift.closeGift(true);
                } else if (popupType == WEnums.PopupType.Share) {
                    PopupWindow.closePopup();
                } else if (popupType == WEnums.PopupType.Record) {
                    if (fragment3.isVisible()) fragment3.stopRec();
                } else PopupWindow.closePopup();
                break;
            }
            case R.id.camera_shot: {
                camera.shot();
                break;
            }
            case R.id.camera_repeat: {
                // Repeat leads back to where the camera was opened from: the profile in profile
                // mode, or else the commands tab through a recursive click.
                if (cameraMode == WEnums.CameraMode.Profile) {
                    setFragment(0, true);
                } else onClick(findViewById(R.id.choose_commands));
                break;
            }
            case R.id.camera_gallery: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back in onActivityResult under SELECT_PICTURE.
                startActivityForResult(
                        Intent.createChooser(
                                intent,
                                getResources().getString(R.string.gallery)), WConstants.SELECT_PICTURE);
                break;
            }
            case R.id.camera_toggle: {
                camera.toggleCamera();
                break;
            }
            case R.id.more_apps_btn: {
                // The store app link is tried first; if no app handles it, the same search opens
                // as a web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
                }
                break;
            }
            case R.id.profile_frame: {
                cameraMode = WEnums.CameraMode.Profile;
                setFragment(1, true);
                checkTopBottom(false, false);
                break;
            }
            case R.id.profile_next:
            case R.id.profile_skip:
                onClick(findViewById(R.id.choose_commands));
                break;
        }
        // After every click the soft keyboard is hidden, for instance after typing the profile
        // name.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        // Only these four tabs have highlight images; the chosen one gets its active image and the
        // other three their normal ones, while the photo and reverse record buttons leave the
        // icons as they are.
        switch (v.getId()) {
            case R.id.choose_commands: {
                ((ImageView) findViewById(R.id.choose_commands)).setImageResource(R.drawable.but_menu_command_act);
                ((ImageView) findViewById(R.id.choose_record)).setImageResource(R.drawable.but_menu_transl);
                ((ImageView) findViewById(R.id.choose_achieve)).setImageResource(R.drawable.but_menu_achiv);
                ((ImageView) findViewById(R.id.choose_cat)).setImageResource(R.drawable.but_menu_tamagochi);
                break;
            }
            case R.id.choose_record: {
                ((ImageView) findViewById(R.id.choose_commands)).setImageResource(R.drawable.but_menu_command);
                ((ImageView) findViewById(R.id.choose_record)).setImageResource(R.drawable.but_menu_transl_act);
                ((ImageView) findViewById(R.id.choose_achieve)).setImageResource(R.drawable.but_menu_achiv);
                ((ImageView) findViewById(R.id.choose_cat)).setImageResource(R.drawable.but_menu_tamagochi);
                break;
            }
            case R.id.choose_achieve: {
                ((ImageView) findViewById(R.id.choose_commands)).setImageResource(R.drawable.but_menu_command);
                ((ImageView) findViewById(R.id.choose_record)).setImageResource(R.drawable.but_menu_transl);
                ((ImageView) findViewById(R.id.choose_achieve)).setImageResource(R.drawable.but_menu_achiv_act);
                ((ImageView) findViewById(R.id.choose_cat)).setImageResource(R.drawable.but_menu_tamagochi);
                break;
            }
            case R.id.choose_cat: {
                ((ImageView) findViewById(R.id.choose_commands)).setImageResource(R.drawable.but_menu_command);
                ((ImageView) findViewById(R.id.choose_record)).setImageResource(R.drawable.but_menu_transl);
                ((ImageView) findViewById(R.id.choose_achieve)).setImageResource(R.drawable.but_menu_achiv);
                ((ImageView) findViewById(R.id.choose_cat)).setImageResource(R.drawable.but_menu_cat_act);
                break;
            }
        }
    }

    /**
     * Called by the ad helper when a watched ad unlocks an item; the buyer marks that item, checks
     * again, and the fragment that lists it rebuilds its views.
     */
    @Override
    public void onOpenLock() {
        if (unityType == WEnums.UnityType.CatCommand) {
            buyer.setCommand(unityOpenId);
            buyer.checkCommands();
            fragment2.initViews();
        } else if (unityType == WEnums.UnityType.CatVoice) {
            buyer.setVoice(unityOpenId);
            buyer.checkVoices();
            fragment3.initViews();
        }
    }

    public void showAd() {
        // Only even counts show an ad: the ready ad if there is one, or else adV.showAD(100). The
        // counter goes up either way, so calls alternate between skipping and showing.
        if ((countAd % 2) == 0) {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            } else adV.showAD(100);
        }
        countAd++;
    }

    public void checkTopBottom(boolean top, boolean bottom) {

        // 0 means not yet captured, so the bottom bar's first laid-out Y becomes its shown place;
        // later calls reuse it even while the bar is off screen.
        if (startBottomPos == 0) startBottomPos = bottomLayout.getY();

        // If the icon is not in memory it is only loaded here, so the picture appears in the bar
        // on the next call.
        if (profileIcon != null) {
            profileTopImg.setImageBitmap(profileIcon);
            profileTopFrame.setImageResource(R.drawable.profile_frame);
        } else {
            Bitmap b = sFun.loadImage(WConstants.PROFILE_IMG);
            if (b != null) profileIcon = b;
        }
        if (profileName.equals("")) profileTopName.setText(getString(R.string.unknowncat));
        else profileTopName.setText(profileName);

        if (topLayout.getVisibility() == View.INVISIBLE)
            topLayout.setVisibility(View.VISIBLE);
        if (bottomLayout.getVisibility() == View.INVISIBLE)
            bottomLayout.setVisibility(View.VISIBLE);
        float yTop;
        int animDuration = 300;
        // Shown, the top bar goes to startTopPos; hidden, it rises by its own height so it ends
        // just above the screen. The bottom bar is hidden by moving it to displayH, below the
        // screen.
        if (top) yTop = startTopPos;
        else yTop = -topLayout.getHeight();
        ObjectAnimator.ofFloat(topLayout, "y", yTop).setDuration(animDuration).start();
        float yBottom;
        if (bottom) yBottom = startBottomPos;
        else yBottom = displayH;
        ObjectAnimator.ofFloat(bottomLayout, "y", yBottom).setDuration(animDuration).start();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().getBackStackEntryCount();
        // Back goes to the commands tab from any screen except commands itself, where the normal
        // action runs; from the profile and other tabs it also closes any popup.
        if (fragment0.isVisible()) {
            onClick(findViewById(R.id.choose_commands));
            onClick(findViewById(R.id.popup_close));
        } else if (fragment1.isVisible()) {
            if (cameraMode == WEnums.CameraMode.Share)
                onClick(findViewById(R.id.choose_commands));
            else {
                setFragment(0, true);
                checkTopBottom(false, false);
            }
        } else if (fragment2.isVisible()) {
            super.onBackPressed();
        } else {
            onClick(findViewById(R.id.choose_commands));
            onClick(findViewById(R.id.popup_close));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share helper and the buyer see the result first; it is then handled here too.
        if (shareAll.activityResultVK(requestCode, resultCode, data) == 1)
            super.onActivityResult(requestCode, resultCode, data);
        if (!buyer.onActivityResultBuyer(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        // SELECT_PICTURE is the gallery pick started by camera_gallery. The picked image is
        // rotated by its stored orientation, saved as the profile image, and the profile is shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == WConstants.SELECT_PICTURE) {
                // The picked image is decoded from its file path and turned by the stored
                // orientation angle; a file that cannot be decoded is ignored.
                Uri selectedImage = data.getData();
                String picturePath = SFun.getPath(this, selectedImage);
                int rotateImage = SFun.getCameraPhotoOrientation(this, selectedImage, picturePath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateImage);
                Bitmap uploadedImage = BitmapFactory.decodeFile(picturePath);
                if (uploadedImage != null) {
                    uploadedImage = Bitmap.createBitmap(uploadedImage, 0, 0,
                            uploadedImage.getWidth(), uploadedImage.getHeight(),
                            matrix, true);
                    sFun.saveImage(WConstants.PROFILE_IMG, uploadedImage);
                    // The new profile image is shown by opening the profile screen with the bars
                    // hidden.
                    setFragment(0, false);
                    checkTopBottom(false, false);
                }
            }
        } else if (camera != null) camera.resumeCamera();
    }

    /**
     * Adds to the stored gold total and shows it shortened with integer division: 1500 shows as
     * 1k, 2500000 as 2m, 999 as 999. With no stored value the total becomes add itself.
     */
    public static void setMoney(int add) {
        String money = sFun.getVar("gold");
        if (!money.equals("")) {
            int mn = Integer.parseInt(money) + add;
            sFun.setVar("gold", String.valueOf(mn));
            if (mn >= 1000000) money = (mn / 1000000) + "m";
            else if (mn >= 1000) money = (mn / 1000) + "k";
            else money = String.valueOf(mn);
        } else {
            sFun.setVar("gold", String.valueOf(add));
            money = String.valueOf(add);
        }
        moneyAll.setText(money);

        // A nonzero amount slides a coin badge in, makes it visible on the next message loop pass,
        // then slides it out after 1200 ms and hides it when that ends.
        if (add != 0) {
            coinUpText.setText(String.valueOf(add));
            YoYo.with(Techniques.SlideInLeft).duration(200).playOn(coinUp);
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            coinUp.setVisibility(View.VISIBLE);
                        }
                    }
            );
            YoYo.with(Techniques.SlideOutRight)
                    .duration(200)
                    .delay(1200)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            coinUp.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(coinUp);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        clickCommandHdl.removeCallbacks(clickCommandRun);
        playSound = false;

        Intent tamagotchiService = new Intent(getApplicationContext(), TamagotchiService.class);
        // The service runs while the activity is stopped and is stopped again in onCreate.
        startService(tamagotchiService);

        // The activity finishes when stopped unless an ad is on screen, so a new launch runs
        // onCreate again.
        if (!unityAd.unityShow) finish();
    }

    /**
     * Holds the views of the one shared popup; initViews fills every field.
     */
    public class Popup {
        public PercentRelativeLayout popup;
        public AutoResizeTextView popupHead;
        public ImageView popupBg;
        public AutoResizeTextView popupText;
        public RelativeLayout popupShare;
        public ImageView popupBack;
        public ImageView popupImg;
        public ImageView popupButImg, popupShadow;
        public AutoResizeTextView popupOk;
        public AutoResizeTextView popupOk2;
        public RelativeLayout popupButton, popupButton2;

        public PercentRelativeLayout popupRecord;
        public ProgressBar popupRecordBg;
    }

    /**
     * A preset of images and texts for one popup kind; initViews builds the default, gift and
     * achievement presets.
     */
    public class PopupParts {
        public int bgImg, backImg, butImg, butImgLock;

        public String headText, mainText, buttonText, mainTextWait;
    }
}
