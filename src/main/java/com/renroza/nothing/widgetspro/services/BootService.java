package com.renroza.nothing.widgetspro.services;

import app.widget.receiver.WidgetReceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;

import widgetids.WidgetUtils;

/**
 * Foreground service that holds runtime-registered broadcast receivers and tries to bring itself
 * back when it is destroyed or its task is removed.
 */
public class BootService extends Service {
    public WidgetReceiver receiver;
    public LocationSettingsReceiver locationReceiver;
    public boolean receiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BootService", "BootService onCreate");
        locationReceiver = new LocationSettingsReceiver();
        receiver = new WidgetReceiver(23);
        // Register receiver
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            // The location receiver is registered here but is never unregistered in onDestroy.
            IntentFilter filter1 = new IntentFilter("android.location.PROVIDERS_CHANGED");
            registerReceiver(locationReceiver, filter1);
            registerReceiver(receiver, filter);

            receiverRegistered = true;
            Log.d("BootService", "Receivers registered successfully");
        }

        // A low-importance channel with no sound, lights, vibration or badge keeps the required
        // foreground notification unobtrusive.
        NotificationChannel notificationChannel = new NotificationChannel(
                "BootServiceChannel", "Boot Service", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        int smallIconResId = R.drawable.widgets_logo_gray;
        Notification notification = new Notification.Builder(this, "BootServiceChannel")
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setSmallIcon(smallIconResId)
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
        // Must run soon after a startForegroundService call, or the system stops the app.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BootService", "BootService onStartCommand");
        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("BootService", "BootService onDestroy - Attempting to restart");
        scheduleRestart();
        if (receiverRegistered && receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error unregistering receiver: "), "BootService");
            }
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("BootService", "BootService onTaskRemoved - Scheduling restart");
        scheduleRestart();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Schedules a restart about one second later on the elapsed-realtime clock. ELAPSED_REALTIME
     * does not wake the device, so the restart can wait until the device is awake.
     */
    public void scheduleRestart() {
        Intent restartIntent = new Intent(getApplicationContext(), BootService.class);
        // Request code 1 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(), 1, restartIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000L, pendingIntent);
    }
}
