package com.renroza.nothing.widgetspro.services;

import androidx.core.app.NotificationCompat;

import app.widget4.StepCounterOvalWidget;

import widgetids.WidgetUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Foreground service that counts steps from the step detector sensor, one event per step, and
 * keeps the running total for the step widgets in shared preferences. The total is reset once per
 * calendar day, but only when a start command arrives.
 */
public class StepCounterServiceOval extends Service implements SensorEventListener {
    public static final int INITIAL_VALUE = 0;
    public SensorManager sensorManager;
    public Sensor stepSensor;
    public SharedPreferences preferences;
    public PowerManager.WakeLock wakeLock;
    public boolean sensorRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize SharedPreferences
        preferences = getSharedPreferences("StepDataTestR", MODE_PRIVATE);

        // Build notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(
                new NotificationChannel("step_counter_service_channel",
                        "Step Counter Service",
                        NotificationManager.IMPORTANCE_LOW));

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "step_counter_service_channel");
        builder.setContentTitle("Step Counter Active");
        builder.setContentText("Tracking your steps");
        builder.setSmallIcon(android.R.drawable.ic_menu_compass);
        builder.setOngoing(true); // Makes it non-dismissible

        // Promoted to foreground before the sensor checks, so the notification is already shown
        // even when the service stops itself straight after for lack of a sensor.
        startForeground(1001, builder.build());

        Log.d("StepCounterService", "Foreground service started");

        // Initialize SensorManager
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Log.e("StepCounterService", "SensorManager is null!");
            // Without a sensor manager or a step detector the service cannot count, so it drops
            // its notification and stops itself instead of running idle in the foreground.
            stopForeground(true);
            stopSelf();
            return;
        }

        // Register Step Detector Sensor
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (stepSensor == null) {
            Log.e("StepCounterService", "Step Detector Sensor not available");
            stopForeground(true);
            stopSelf();
            return;
        }

        registerStepSensor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with the STOP_SERVICE action stops the service and returns START_NOT_STICKY, so
        // the system does not recreate it afterwards.
        if (intent != null && "STOP_SERVICE".equals(intent.getAction())) {
            Log.d("StepCounterService", "Received stop service command");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Ensure sensor is registered
        if (!sensorRegistered) {
            registerStepSensor();
        }

        // Acquire wake lock to keep CPU running
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StepCounter:WakeLock");
        }
        // The wake lock has a timeout of 10 * 60 * 1000 = 600000 ms, so it expires on its own
        // unless a later start command acquires it again.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L); // 10 minutes
        }

        // Daily reset logic
        String today = WidgetUtils.formatCurrentDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
        String lastResetDate = preferences.getString("last_reset_date", "");
        // The date has no separators, for example 20240131, so any change of day leads to a reset.
        // On the first run the stored value is empty, which never matches, so that run also
        // resets.
        if (!today.equals(lastResetDate)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("stepstestR", 0);
            editor.putString("last_reset_date", today);
            editor.apply();

            // Update widgets
            updateOvalWidgets();
            updateStepCounterWidgets();
        }

        return START_STICKY;
    }

    public void registerStepSensor() {
        // The guard stops a retry from registering a second time and does nothing when onCreate
        // has bailed out with a null manager or sensor.
        if (!sensorRegistered && sensorManager != null && stepSensor != null) {
            boolean registered = sensorManager.registerListener(this,
                    stepSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            if (registered) {
                sensorRegistered = true;
                Log.d("StepCounterService", "Step sensor registered successfully");
            } else {
                Log.e("StepCounterService", "Failed to register step sensor");
                // Retry after delay
                new Handler(Looper.getMainLooper()).postDelayed(this::registerStepSensor, 1000);
            }
        }
    }

    public void updateOvalWidgets() {
        Intent intent = new Intent(this, StepCounterOvalWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, StepCounterOvalWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    public void updateStepCounterWidgets() {
        Intent intent = new Intent(this, StepCounterWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, StepCounterWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each event adds exactly one step. The count is read back from preferences every time, so a
     * reset in onStartCommand takes effect on the next step.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Increment steps and save
            int currentSteps;
            currentSteps = preferences.getInt("stepstestR", INITIAL_VALUE);
            currentSteps += 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("stepstestR", currentSteps);
            editor.apply();

            // Update all widgets immediately
            Intent intent = new Intent(this, StepCounterWidgetR.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(new ComponentName(this, StepCounterWidgetR.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);

            updateOvalWidgets();
            updateStepCounterWidgets();
            }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not needed for step counting
    }

    @Override
    public void onDestroy() {
        Log.d("StepCounterService", "Service being destroyed");

        // Release wake lock if held
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Unregister sensor
        if (sensorManager != null) {
            // Sensor registration is removed here, and the flag is cleared so that a new
            // registration is possible.
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }

        stopForeground(true);
        super.onDestroy();
    }
}
