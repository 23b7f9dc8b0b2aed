/*
 * Static helpers that drive one shared popup view stored in MainActivity.popupWindow. Each
 * showPopup overload ends in the six-argument Bitmap version, which records the type in
 * MainActivity.popupType, makes the popup visible, slides it in over 300 ms, then picks which
 * child views show and which images they use based on the type. Text and images are written only
 * when given, so empty strings or a null bitmap leave whatever the previous popup displayed.
 * closePopup slides the same view out and hides it only after that animation ends.
 */
package com.telratro.staff;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;

public class PopupWindow {
    private static String LOG_TAG;

    public PopupWindow() {
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
    }

    /**
     * Passes a null bitmap and empty strings, so only the heading changes; the body text, button
     * label and image stay as the previous popup left them.
     */
    public static void showPopup(WEnums.PopupType type, String headText) {
        showPopup(type, null, headText, "", "");
    }

    public static void showPopup(WEnums.PopupType type, int popupImg, String headText, String text, String buttonText) {
        // The resource image is set here and a null bitmap is passed on, so the later bitmap step
        // is skipped and this resource stays visible.
        MainActivity.popupWindow.popupImg.setImageResource(popupImg);
        showPopup(type, null, headText, text, buttonText);
    }

    public static void showPopup(WEnums.PopupType type, int popupImg, String headText, String text, String buttonText, boolean disabled) {
        MainActivity.popupWindow.popupImg.setImageResource(popupImg);
        showPopup(type, null, headText, text, buttonText, disabled);
    }

    public static void showPopup(WEnums.PopupType type, Bitmap popupImg, String headText, String text, String buttonText) {
        showPopup(type, popupImg, headText, text, buttonText, false);
    }

    public static void showPopup(WEnums.PopupType type, Bitmap popupImg, String headText, String text, String buttonText, boolean disabled) {
        // Stored before any view work, so other code reading MainActivity.popupType sees the new
        // type even while the slide-in is still running.
        MainActivity.popupType = type;

        MainActivity.popupWindow.popup.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(300).playOn(MainActivity.popupWindow.popup);

        // Record hides the standard parts and shows popupRecord instead, while every other type
        // does the reverse; popupButton2 is hidden in both branches.
        if (type == WEnums.PopupType.Record) {
            MainActivity.popupWindow.popupBack.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupImg.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupShadow.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupText.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupButton.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.GONE);
            MainActivity.popupWindow.popupRecord.setVisibility(View.VISIBLE);
        } else {
            MainActivity.popupWindow.popupBack.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupImg.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupShadow.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupText.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupButton.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.GONE);
            MainActivity.popupWindow.popupRecord.setVisibility(View.INVISIBLE);
        }

        // Must run after the block above, because it overrides it for Buy: the body text is
        // removed from the layout and the second button is shown.
        if (type == WEnums.PopupType.Buy) {
            MainActivity.popupWindow.popupText.setVisibility(View.GONE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.VISIBLE);
        }

        // Gift takes its background, button and back images from popupGift. Achieve takes only its
        // back image from popupAchieve and uses the default background and button. All other types
        // use popupDefault for all three.
        if (type == WEnums.PopupType.Gift) {
            MainActivity.popupWindow.popupBg.setImageResource(MainActivity.popupGift.bgImg);
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupGift.butImg);

            MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupGift.backImg);
        } else {
            if (type == WEnums.PopupType.Achieve)
                MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupAchieve.backImg);
            else
                MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupDefault.backImg);
            MainActivity.popupWindow.popupBg.setImageResource(MainActivity.popupDefault.bgImg);
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupDefault.butImg);


        }

        // An empty string means keep the current label, not clear it.
        if (!headText.equals("")) {
            MainActivity.popupWindow.popupHead.setText(headText);
        }
        if (!text.equals(""))
            MainActivity.popupWindow.popupText.setText(text);

        if (popupImg != null) {
            MainActivity.popupWindow.popupImg.setImageBitmap(popupImg);
        }
        if (!buttonText.equals(""))
            MainActivity.popupWindow.popupOk.setText(buttonText);

        // A disabled popup dims the OK label to half opacity and swaps the button image for
        // popupGift's lock image, whatever the type. A saturation of 0 turns that image grey.
        // Because the button image was already reset above, the non-disabled branch only needs to
        // restore the alpha and drop the filter.
        if (disabled) {
            MainActivity.popupWindow.popupOk.setAlpha(0.5f);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupGift.butImgLock);
            MainActivity.popupWindow.popupButImg.setColorFilter(filter);
        } else {
            MainActivity.popupWindow.popupOk.setAlpha(1f);
            MainActivity.popupWindow.popupButImg.clearColorFilter();
        }
    }

    /**
     * The popup stays visible in the layout while it slides up for 300 ms; only the end callback
     * hides it, and the other three callbacks do nothing.
     */
    public static void closePopup() {
        YoYo.with(Techniques.SlideOutUp).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.popupWindow.popup.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(MainActivity.popupWindow.popup);
    }
}
