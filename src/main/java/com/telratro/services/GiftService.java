package com.telratro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telratro.utils.ServiceClosedApp;

public class GiftService extends Service {

    //Определяем лог для класса
    private static String LOG_TAG = "";


    private Handler timeHdl = new Handler();
    /**
     * One posted run sends a single GIFT broadcast; it does not repeat on its own.
     */
    private Runnable timeRun = new Runnable()
    {
        @Override
        public void run()
        {
            //Отправляем событие таймера подарков
            Intent intent = new Intent();
            intent.setAction("com.telratro.services.GIFT");
            sendBroadcast(intent);

            //удаляем таймер
            timeHdl.removeCallbacks(timeRun);
        }
    };


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG_TAG = "TRL_" + this.getClass().getSimpleName();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //запуск выполнения сервиса
        startService();
        // START_STICKY: the system may restart the service after killing it.
        return START_STICKY;
    }

    private void startService()
    {
        //узнаем, через сколько сработает таймер
        long time = ServiceClosedApp.getGiftTime();
        // A negative delay means the gift time has already passed, so the broadcast is sent at
        // once.
        if(time<0)time=0;

        //Тормозим счетчик и запускаем заново
        timeHdl.removeCallbacks(timeRun);
        // Removing first keeps only one pending broadcast when the service is started again.
        timeHdl.postDelayed(timeRun, time);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timeHdl.removeCallbacks(timeRun);
    }
}
