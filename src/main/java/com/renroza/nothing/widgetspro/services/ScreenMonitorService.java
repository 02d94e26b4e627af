package com.renroza.nothing.widgetspro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.WidgetUpdaterScreenON;

/**
 * Foreground service that MainActivity and BootReceiver start: while it runs, every time the screen
 * turns on, each placed widget is refreshed through WidgetUpdaterScreenON.
 */
public class ScreenMonitorService extends Service {
    public BroadcastReceiver screenReceiver;
    /**
     * This guards against double registration, and against unregisterReceiver on a receiver never
     * registered, which throws IllegalArgumentException.
     */
    public boolean receiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ScreenMonitorService", "ScreenMonitorService onCreate");
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // SCREEN_ON is only delivered to receivers registered at run time. This receiver
                // therefore only works while the service is alive.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    WidgetUpdaterScreenON.updateAllWidgets(context);
                }
            }
        };
        if (!receiverRegistered) {
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            receiverRegistered = true;
        }

        NotificationChannel notificationChannel = new NotificationChannel(
                "ScreenMonitorChannel", "Screen Monitor", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        // A null sound keeps the channel silent.
        notificationChannel.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        Notification notification = new Notification.Builder(this, "ScreenMonitorChannel")
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setSmallIcon(R.drawable.widgets_logo_gray)
                .setOngoing(true)
                .build();
        // Must run soon after a startForegroundService call, or the system stops the app.
        startForeground(2, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ScreenMonitorService", "onStartCommand isFirstLaunch="
                + (intent != null && intent.getBooleanExtra("isFirstLaunch", false)));
        // START_STICKY has the system recreate the service after it is killed, delivering a null
        // intent. That is why the log line checks for null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
        // The receiver is unregistered before super.onDestroy, while the service context is still
        // valid.
        super.onDestroy();
    }
}
