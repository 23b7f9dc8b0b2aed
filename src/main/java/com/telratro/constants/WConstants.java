/*
 * Holds app-wide settings as public static fields that other classes read directly. Only
 * DEBUG_MODE, PROFILE_IMG and SELECT_PICTURE are final; the rest can be reassigned at runtime by
 * any class. LOG_TAG has no initializer here, so it stays null until code assigns it.
 */
package com.telratro.constants;

public class WConstants {

    /*-------------Constants-------------*/
    public static String LOG_TAG;
    public static final boolean DEBUG_MODE = false;

    public static final String PROFILE_IMG = "profile_img.jpg";

    public static final int SELECT_PICTURE = 1;

    public static int FISH_ANIM_TIME = 2000;
    public static int FISH_COUNT = 20;

    public static int REQUEST_PERMISSION_CODE = 1;

    /**
     * AchieveFragment reads this as the number of achievement types, each with five tiers.
     */
    public static int ACHIEVE_COUNT = 6;
    public static int START_COMMANDS_COUNT = 6;
    public static int COMMANDS_COUNT = 49;

    public static int START_RECORD_COUNT = 1;
    public static int RECORD_COUNT = 6;

    public static int BUF_SIZE = 4096;
    public static int PHRASE_THRESHOLD = 1000;
    public static int REC_LENGTH = 524288;

    public static int FOOD_COUNT = 10;

    public static int PROGRESS_START_COUNT = 10;
    public static int PROGRESS_LOW_LIMIT = 10;
    public static int PROGRESS_MAX_LIMIT = 100;


    public static int CAT_IMAGE_UPDATE_TIME = 2000;
    public static int CAT_IMAGE_UPDATE_TIME_SMILE = 300;

    public static int BUBBLE_IN_TIME = 300;
    public static int BUBBLE_OUT_TIME = 2000;

    public static int PROGRESS_TIME = 180000; // in milliseconds

    public static int BUBBLE_SHOW = 90;

}
