/*
 * Handles the gift-timer broadcast. GiftService sends it with the action
 * "com.telratro.services.GIFT". onReceive stops that service, refreshes the gift state through
 * ServiceClosedApp.setGift(), and then, only when giftId is non-negative, posts a notification.
 * The notification shows the gift's drawable and name and opens MainActivity when tapped. The gift
 * notification always uses id 1000, so a new one replaces the old one instead of stacking.
 */
package com.telratro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.utils.ServiceClosedApp;

//Сервис должен вызываться, когда возвращается событие таймера подарков
public class GiftReceiver extends BroadcastReceiver {

    /**
     * giftId is read only after setGift() has run, so the check sees the value that call leaves
     * behind; a negative value means there is nothing to give and no notification is shown.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Останавливаем сервис подарков
        Intent giftService = new Intent(context, GiftService.class);
        // Stopping GiftService runs its onDestroy, which removes any pending timer callback, so no
        // second broadcast fires from the old countdown.
        context.stopService(giftService);

        //Запускаем счетчик подарков
        ServiceClosedApp.setGift();

        //Если есть что подарить - шлем нотификацию
        if(ServiceClosedApp.giftId >= 0) sendNotification(context);
    }

    private void sendNotification(Context ctx) {

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 keeps this pending intent apart from the feeding notification's, which
        // uses 1; FLAG_ONE_SHOT lets it be used for a single tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx,
                0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Получаем ресурс картинки и преобразовываем его в нужный формат
        int giftImgId = ctx.getResources().getIdentifier(ServiceClosedApp.commands[Integer.parseInt(ServiceClosedApp.gifts[ServiceClosedApp.giftId])], "drawable",  ctx.getPackageName() );
        // giftImgId is found through a chain of lookups: gifts[giftId] is parsed as an int index
        // into commands, and that entry is looked up as a drawable name, for example gifts[giftId]
        // = "7" leads to the drawable named commands[7].
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), giftImgId);
        Resources res = ctx.getResources();
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        // The image is scaled to the platform's large-icon size without filtering, so the
        // notification does not receive a full-size bitmap.
        b = Bitmap.createScaledBitmap(b, width, height, false);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.mipmap.ic_launcher)

                //Устанавливаем большую иконку
                .setLargeIcon(b)
                .setContentTitle(ctx.getResources().getString(R.string.newcommand_title))
                .setContentText(String.format(ctx.getResources().getString(R.string.newcommand), ServiceClosedApp.giftsName[ServiceClosedApp.giftId]))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)

                //Также при клике запускается наш Интент
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        //Отображаем нотификацию со всеми параметрами
        Notification notification = notificationBuilder.build();
        // These default flags add the system sound, vibration and lights on top of the builder's
        // settings.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        int notifyId = 1000;
        // Any earlier gift notification is removed before the new one is posted under the same id.
        cancelNotification(ctx, notifyId);

        notificationManager.notify(notifyId, notification);
    }

    //Убиваем нотификацию
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
}
