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

import java.util.Random;

//Сервис должен вызываться, когда возвращается событие таймера кормления
public class TamagotchiReceiver extends BroadcastReceiver {

    /**
     * Stops the feeding timer service before the next feeding time is set.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Останавливаем сервис тамагочи
        Intent tamagotchiService = new Intent(context, TamagotchiService.class);
        context.stopService(tamagotchiService);


        //Запускаем таймер на еду
        ServiceClosedApp.setEatTime();

        //Шлем нотификацию что пора покормить
        sendNotification(context);

    }

    /**
     * Builds and posts the feeding notification; the CatEatPush extra marks launches that come
     * from this push.
     */
    private void sendNotification(Context ctx) {

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("CatEatPush","1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT means the pending intent can be used for only one tap. Its own request code
        // keeps it apart from the gift notification's, which opens the same activity without the
        // extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx,
                1 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Получаем ресурс картинки и преобразовываем его в нужный формат
        int catId = ctx.getResources().getIdentifier(ServiceClosedApp.foodCat[new Random().nextInt(5)], "drawable",  ctx.getPackageName());
        // If the drawable id cannot be resolved, b is null and the scaling below throws.
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), catId);
        Resources res = ctx.getResources();
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        b = Bitmap.createScaledBitmap(b, width, height, false);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.mipmap.ic_launcher)

                //Устанавливаем большую иконку
                .setLargeIcon(b)
                .setContentTitle(ctx.getResources().getString(R.string.lowprogress))
                .setContentText(String.format(ctx.getResources().getString(R.string.want_eat)))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)

                //Также при клике запускается наш Интент
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        //Отображаем нотификацию со всеми параметрами
        Notification notification = notificationBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Fixed id 1001 keeps the feeding notification apart from the gift notification with id
        // 1000.
        int notifyId = 1001;
        // Cancelling first keeps only one feeding notification showing.
        cancelNotification(ctx, notifyId);

        notificationManager.notify(notifyId, notification);
    }

    //Убиваем нотификацию
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
}
