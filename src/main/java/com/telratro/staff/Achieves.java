/*
 * Keeps per-type achievement counters as strings under "achieve_<type>" in MainActivity.sFun.
 * setAchieve increments a counter and, for four types, logs an Amplitude event with the new count.
 * It then asks openAchieve whether that count has just hit a threshold in
 * MainActivity.achieveLimits. showAchieve and closeAchieve wrap PopupWindow and record the shown
 * text in currentAchieve.
 */
package com.telratro.staff;

import com.amplitude.api.Amplitude;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;

import org.json.JSONException;
import org.json.JSONObject;

public class Achieves {

    //Определяем лог для класса
    private static String LOG_TAG;

    //To know the achievemenst current opened
    public static String currentAchieve = "";

    public Achieves(){
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
    }

    public static int setAchieve(WEnums.AchieveTypes typ){
        //Какое кол-во достижений уже было раньше?
        int count = Achieves.getAchieve(typ);

        //Плюсуем до текущего
        count++;

        // The new count is stored before openAchieve runs, because openAchieve reads it back
        // through getAchieve.
        MainActivity.sFun.setVar("achieve_" + typ.toString(), String.valueOf(count));

        switch (typ){
            //Если один из сценариев - отправляем событие в аналитику
            case PlayMessage:
            case OpenMessage:
            case TranslateMessage:
            case CameraShot:
                JSONObject jsonObject = new JSONObject();
                try {
                    // The count goes to analytics as a string property.
                    jsonObject.put("count", String.valueOf(count));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Amplitude.getInstance().logEvent(typ.toString(), jsonObject);
                break;

        }

        switch (typ){
            case OpenMessage:
                break;

            case OpenVioce:
                break;
        }

        return openAchieve(typ);
    }

    public static int getAchieve(WEnums.AchieveTypes typ){
        int count = 0;
        // An empty stored value means the counter was never set, so it counts as 0; any other
        // value must parse as an int.
        if(!MainActivity.sFun.getVar("achieve_" + typ.toString()).equals(""))count=Integer.parseInt(MainActivity.sFun.getVar("achieve_" + typ.toString()));
        return count;
    }

    //Функция возвращает номер достижения, если по текущему типу счетчик достиг его порога
    public static int openAchieve(WEnums.AchieveTypes typ){
        int rt = -1;

        //Если такой статус есть
        for(int i=0; i<WConstants.ACHIEVE_COUNT; i++){
            // achieveLimits holds five slots per achievement, at flat index i*5 + j; for example,
            // achievement 2, level 3 is index 13. Empty slots are skipped.
            for(int j=0; j<5; j++){
                if(!MainActivity.achieveLimits[i*5 + j].equals("")){
                    //И такой тип тоже
                    if(MainActivity.achievTypes.get(i)==typ){
                        //Если это текущий уровень
                        if(getAchieve(typ)==Integer.parseInt(MainActivity.achieveLimits[i*5 + j])){
                            rt = i*5 + j;
                            // The break ends only the inner loop, so a later achievement of the
                            // same type with a matching limit overwrites rt; the last match is
                            // returned, or -1 if none matches.
                            break;
                        }
                    }
                }
            }

        }
        return rt;
    }

    public static void showAchieve(int achImg, String text){
        currentAchieve = text;
        // The popup's heading and button text come from MainActivity.popupAchieve; only the image
        // and body text vary.
        PopupWindow.showPopup(WEnums.PopupType.Achieve, achImg, MainActivity.popupAchieve.headText, text, MainActivity.popupAchieve.buttonText);
    }
    public static void closeAchieve(){
        PopupWindow.closePopup();
    }

}
