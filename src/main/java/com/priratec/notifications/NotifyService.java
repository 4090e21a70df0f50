/*
 * Runs once per start: makes sure the channel exists, builds a tap intent back to MainActivity,
 * posts a notification whose text names the prayer passed in the prayer extra, then stops itself.
 * Every post and clearNotification share one ID.
 */
package com.priratec.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.priratec.global.prayertimes.MainActivity;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.navigation.AppConfig;

/**
 * Posts the prayer's notification; tapping it opens MainActivity with from_notification set.
 */
public final class NotifyService extends Service {
    /**
     * A fixed ID means a newer prayer's notification replaces the older one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "prayers";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Intent open = new Intent(this, MainActivity.class).putExtra(getString(R.string.from_notification), true);
        // Request code 0 always yields the same PendingIntent; FLAG_UPDATE_CURRENT refreshes its
        // extras on each post.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String prayer = intent == null ? null : intent.getStringExtra("prayer");
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text, prayer))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
        // stopSelf(startId) stops only if no later start has arrived; START_NOT_STICKY keeps the
        // system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public static void clearNotification() {
        ((NotificationManager) AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
