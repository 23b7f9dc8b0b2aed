/*
 * Wakes the device on an incoming broadcast and restarts both timers. It holds a full wake lock
 * while it starts GiftService and TamagotchiService with startWakefulService, then releases the
 * lock.
 */
package com.telratro.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Acquire the lock
        //Захват блокировки устройства
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();

        //Включаем сервис подарков
        ComponentName gift = new ComponentName(context.getPackageName(), GiftService.class.getName());
        // setComponent returns the same incoming intent, so both start calls reuse one intent
        // object, retargeted before each call.
        startWakefulService(context, (intent.setComponent(gift)));

        //Включаем сервис тамагочи
        ComponentName tamagotchi = new ComponentName(context.getPackageName(), TamagotchiService.class.getName());
        startWakefulService(context, (intent.setComponent(tamagotchi)));


        // The result code is set before the wake lock is released.
        setResultCode(Activity.RESULT_OK);

        // Release the lock
        //Отключаем блокировку устройства
        wakeLock.release();
    }
}
