package com.telratro.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.services.GiftService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The "gifts" variable stores the start time in milliseconds of the current one-day gift period.
 */
public class Gifts {

    //Определяем лог для класса
    private static String LOG_TAG;

    //Текущий подарок
    public int currentGift = 0;

    //Контекст переданный из главного класса
    private Context ctx;

    private boolean giftOffered = false;

    public boolean firstStart = true;

    public Gifts(Context context){
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
        ctx = context;
    }


    /**
     * Picks the first gift whose command is not yet owned, or -1 when every gift is already owned.
     */
    public void setGift(){
        int gift = -1;
        for(int i=0; i<MainActivity.gifts.length; i++){
            if(!MainActivity.buyer.checkCommand(Integer.parseInt(MainActivity.gifts[i]))){
                gift=i;
                break;
            }
        }
        currentGift = gift;

    }

    /**
     * When no start time is stored, or a day or more has passed, the period restarts and a
     * claimable gift is shown; otherwise a countdown is shown.
     */
    public void getGift(){
        Calendar c = Calendar.getInstance();

        //Если в памяти нету gift, создаем
        if(MainActivity.sFun.getVar("gifts").equals("")){
            MainActivity.sFun.setVar("gifts", String.valueOf(c.getTimeInMillis()));
            setGift();
            showGift(false);
        }
        //иначе узнаем сколько времени прошло с этой точки
        else{
            String diffDays = timeFormat(false);

            //Если прошел хотя бы один день, обновляем
            if(Integer.parseInt(diffDays)>0){
                MainActivity.sFun.setVar("gifts", String.valueOf(c.getTimeInMillis()));
                setGift();
                showGift(false);
            }
            //Если день еще не прошел
            else{
                setGift();
                showGift(true);
            }
        }

    }

    /**
     * With nxGift true the popup shows a countdown, and with false it offers the gift; both do
     * nothing after the first countdown or when no gift is left.
     */
    public void showGift(boolean nxGift){

        //Если есть еще что подарить и самый первый запуск
        if(currentGift>=0 && firstStart){

            //Устанавливаем нам был показан гифт, если нам не нужно именно просто ждать его а не взять подарок
            giftOffered = !nxGift;

            //Если нам это первый запуск и если отображаем открываемый гифт
            if(nxGift)firstStart=false;

            int giftId;
            //Если просто показываем окно информационное, без подарка тоесть
            if(nxGift){
                giftId = ctx.getResources().getIdentifier(MainActivity.commands[Integer.parseInt(MainActivity.gifts[currentGift])], "drawable",  ctx.getPackageName() );
                PopupWindow.showPopup(WEnums.PopupType.Gift, giftId, MainActivity.popupGift.headText, MainActivity.popupGift.mainText, MainActivity.popupGift.buttonText, true);

                //Заставляем таймер пощелкать
                timeHdl.post(timeRun);
            }
            //Если это кнопка на подарка
            else{
                giftId = ctx.getResources().getIdentifier(MainActivity.commands[Integer.parseInt(MainActivity.gifts[currentGift])], "drawable",  ctx.getPackageName() );
                PopupWindow.showPopup(WEnums.PopupType.Gift, giftId, MainActivity.popupGift.headText, MainActivity.popupGift.mainText, MainActivity.popupGift.buttonText);
            }

        }
    }
    /**
     * A gift is taken only when the offer popup was shown; with close false the countdown popup
     * stays open.
     */
    public void closeGift(boolean close){
        //Если просмотр
        if(giftOffered && currentGift>=0){
            //Берем гиф
            MainActivity.buyer.setCommand(Integer.parseInt(MainActivity.gifts[currentGift]));

            //выводим список если видим его
            if(MainActivity.fragment2.isVisible())MainActivity.fragment2.initViews();

            //Запускаем сервис таймера следующего подарка
            Intent giftService = new Intent(ctx.getApplicationContext(), GiftService.class);
            ctx.startService(giftService);

        }
        //Если нажали на Х
        else{
            if(!close)return;
        }
        //Закрываем попап
        timeHdl.removeCallbacks(timeRun);
        YoYo.with(Techniques.SlideOutUp).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.popupWindow.popup.setVisibility(View.INVISIBLE);
                // After a gift is taken, getGift runs again to show either the next gift or its
                // countdown.
                if(giftOffered && currentGift>=0)getGift();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }).playOn(MainActivity.popupWindow.popup);
    }

    private String timeToEnd;

    public Handler timeHdl = new Handler();
    public Runnable timeRun = new Runnable()
    {
        @Override
        public void run()
        {
            // The countdown stops once a popup of another type has replaced the gift popup.
            if(MainActivity.popupType != WEnums.PopupType.Gift)return;

            timeToEnd = timeFormat(true);

            //Меняем текст на обновленный
            MainActivity.popupWindow.popupText.setText(String.format(MainActivity.popupGift.mainTextWait, timeToEnd));

            // The countdown ticks every second only while less than one day has passed; after that
            // it stops.
            if(Integer.parseInt(timeFormat(false))<1)timeHdl.postDelayed(timeRun, 1000);
        }
    };
    /**
     * Returns HH:MM:SS until start plus one calendar day, or the whole days elapsed as a string
     * when updateTime is false.
     */
    public String timeFormat(boolean updateTime){

        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();

        //терь узнаем сколько дней прошло с того времени
        long diffDays = TimeUnit.MILLISECONDS.toDays(curTime - Long.parseLong(MainActivity.sFun.getVar("gifts")));

        //А время - будет 24 часа - текущее время начала
        c.setTimeInMillis(Long.parseLong(MainActivity.sFun.getVar("gifts")));
        // Adding one day through Calendar follows daylight saving shifts, so the period is not
        // always 86,400,000 ms.
        c.add(Calendar.DATE, 1);
        long time24 = c.getTimeInMillis();
        //настоящее время вычитаем из нашего
        long diff = time24 - curTime;

        //получаем часы, минуты и секунды, чтобы вывести их
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        // Hours are not taken modulo 24, so diff = 3,725,000 ms gives "01:02:05".
        long hours = TimeUnit.MILLISECONDS.toHours(diff);

        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        // Days are truncated, so 23 hours 59 minutes still gives "0".
        if(!updateTime)time = String.valueOf(diffDays);

        return time;
    }
}
