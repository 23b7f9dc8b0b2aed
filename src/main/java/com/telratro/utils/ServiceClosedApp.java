/*
 * Keeps string values in a private SharedPreferences file named from the package, plus gift and
 * feeding timers built on those values. The resource arrays are read once, when the class first
 * loads. A command counts as done when its "commands_<n>" key holds a non-empty string, and
 * setGift picks the first gift whose command is not done. Timers store millisecond timestamps as
 * decimal strings.
 */
package com.telratro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.funxl.cattranslator.R;
import com.telratro.app.MainApp;

import java.util.Calendar;

public class ServiceClosedApp {
    /**
     * Stays -1 until setGift runs, and also after it runs if every gift's command is already done.
     */
    public static int giftId = -1;
    public static String[] gifts = MainApp.getResourcesSafe().getStringArray(R.array.gifts);
    public static String[] giftsName = MainApp.getResourcesSafe().getStringArray(R.array.gfts);
    public static String[] commands = MainApp.getResourcesSafe().getStringArray(R.array.commands);
    public static String[] foodCat = MainApp.getResourcesSafe().getStringArray(R.array.food_cat);

    public static boolean checkCommand(int num) {
        return !getVar("commands_" + num).equals("");
    }

    /**
     * Both a missing key and any failure return "", so callers cannot tell them apart.
     */
    public static String getVar(String key) {
        String value = "";
        try {
            SharedPreferences sPref = MainApp.mContext.getSharedPreferences("var_" + MainApp.mContext.getPackageName(),
                    Context.MODE_PRIVATE);
            value = sPref.getString(key, "");
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * commit writes synchronously; failures are ignored.
     */
    public static void setVar(String key, String val) {
        try {
            SharedPreferences sPref = MainApp.mContext.getSharedPreferences("var_" + MainApp.mContext.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, val);
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static void setGift() {
        int gift = -1;
        // Each gifts entry is parsed as a command number. E.g. with gifts {"3","5"} and commands_3
        // set, the loop skips index 0 and giftId becomes 1.
        for (int pos = 0; pos < ServiceClosedApp.gifts.length; pos++)
            if (!checkCommand(Integer.parseInt(ServiceClosedApp.gifts[pos]))) {
                gift = pos;
                break;
            }
        giftId = gift;
    }

    /**
     * Milliseconds left until one calendar day after the stored "gifts" start time: 0 when unset,
     * negative once that day has passed.
     */
    public static long getGiftTime() {
        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();
        String giftStart = getVar("gifts");
        long time = 0;
        if (!giftStart.equals("")) {
            c.setTimeInMillis(Long.parseLong(giftStart));
            c.add(Calendar.DATE, 1);
            time = c.getTimeInMillis() - curTime;
        }
        return time;
    }

    /**
     * Stored "cattime" minus now, or 0 when unset.
     */
    public static long getEatTime() {
        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();
        String endTime = getVar("cattime");
        return endTime.equals("") ? 0 : Long.parseLong(endTime) - curTime;
    }

    /**
     * Stores the current time, so getEatTime returns zero or a negative elapsed time right
     * afterwards.
     */
    public static void setEatTime() {
        Calendar c = Calendar.getInstance();
        long currentTimeStamp = c.getTimeInMillis();
        setVar("cattime", String.valueOf(currentTimeStamp));
    }
}
