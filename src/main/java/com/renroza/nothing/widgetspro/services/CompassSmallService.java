package com.renroza.nothing.widgetspro.services;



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
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.compass.CompassSmall;

/**
 * Foreground service that reads the orientation sensor and pushes the heading to every large
 * small compass widget (CompassSmall).
 */
public class CompassSmallService extends Service implements SensorEventListener {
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
            // At SENSOR_DELAY_GAME events arrive many times a second, and each one redraws every
            // small compass widget.
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Add foreground service notification
        String channelId = "compass_small_service_channel";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Compass Service",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before startForeground posts the notification built for it.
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
        // This removes the listener from every sensor. It also runs when no sensor was found in
        // onCreate.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // The azimuth is rounded to whole degrees. 359.6 becomes 360.0, not 0.0, so
            // updateWidget can receive 360. Unlike CompassServiceR, this service never vibrates.
            float degree = Math.round(event.values[0]);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Ids are fetched on every event, so a newly placed widget starts updating at the next
            // reading.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CompassSmall.class));
            for (int appWidgetId : appWidgetIds) {
                CompassSmall.updateWidget(this, appWidgetManager, appWidgetId, degree,
                        appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not needed
    }
}
