package com.renroza.nothing.widgetspro.services;

import tasks.VibrationResetTask;


import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassWidgetLargeR;

/**
 * Foreground service that reads the orientation sensor and pushes the heading to every large
 * rounded compass widget (CompassWidgetLargeR).
 */
public class CompassServiceR extends Service implements SensorEventListener {
    /**
     * Set in onCreate. onDestroy calls into it without a null check.
     */
    public SensorManager sensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On devices without this sensor no listener is registered, so the service keeps running
        // but never updates the widgets.
        if (compassSensor != null) {
            // At SENSOR_DELAY_GAME events arrive many times a second, and each one leads to a full
            // widget redraw below.
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Add foreground service notification
        String channelId = "compass_service_r_channel";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Compass Service",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created before the notification is built for it, because startForeground
        // posts that notification on this channel id.
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle("Compass Service");
        builder.setContentText("Tracking your orientation in the background");
        builder.setSmallIcon(R.drawable.widgets_logo_gray);
        // Uses notification id 1, the same id BootService uses.
        startForeground(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the listener from every sensor. It also runs when onCreate found no sensor
        // and registered nothing.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) { // Deprecated but functional
            // The azimuth in values[0] is rounded to whole degrees, for example 123.6 becomes
            // 124.0.
            float degree = Math.round(event.values[0]);
            // The manager and the widget ids are looked up on every event, so widgets placed while
            // the service runs start updating at the next event.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            Log.d("CompassWidgetLargeR", "Updating all widgets with degree: " + degree);
            // A null direction skips the vibration step but still redraws the widgets.
            String direction = CompassWidgetLargeR.directionFromBearing(degree);
            // Vibrate once per direction change, for the first widget that has vibration enabled
            if (direction != null && !direction.equals(CompassWidgetLargeR.direction) && CompassWidgetLargeR.enabled) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CompassWidgetLargeR.class));
                // Only the first widget with vibration enabled triggers the pulse. If no widget
                // has it enabled, direction is left unchanged.
                for (int appWidgetId : appWidgetIds) {
                    if (CompassWidgetLargeR.isWidgetActive(this, appWidgetId)) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // A single 50 ms pulse at the device's default strength.
                            vibrator.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLargeR", "Vibrated for direction: ".concat(direction));
                        }
                        // Recording the new direction here keeps the same direction from vibrating
                        // again on the following events.
                        CompassWidgetLargeR.direction = direction;
                        // The flag stays false at least until VibrationResetTask(2) runs on the
                        // main thread 500 ms later. Direction changes in that window neither
                        // vibrate nor update direction.
                        CompassWidgetLargeR.enabled = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new VibrationResetTask(2), 500L);
                        break;
                    }
                }
            }
            // Every large compass widget is redrawn on every sensor event, which at the game delay
            // rate happens many times per second.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CompassWidgetLargeR.class));
            for (int appWidgetId : appWidgetIds) {
                // Every widget gets the same rounded degree, together with its own options bundle.
                CompassWidgetLargeR.updateWidget(this, appWidgetManager, appWidgetId, degree,
                        appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not needed
    }
}
