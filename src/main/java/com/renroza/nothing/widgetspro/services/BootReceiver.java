package com.renroza.nothing.widgetspro.services;

import app.widget4.StepCounterOvalWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;
import com.renroza.nothing.widgetspro.helper.WidgetManager;

/**
 * Restarts widget services and alarms after a reboot, a locked boot or an app update. Other
 * actions and a null action are ignored.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && (
                action.equals(Intent.ACTION_BOOT_COMPLETED) ||
                        action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED) ||
                        action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {

            Log.d("BootReceiverTT", "Device reboot or app updated. Initializing widgets.");

            // Two separate WidgetManager instances are created. The second one answers only the
            // step-counter checks.
            WidgetManager manager = new WidgetManager(context);
            WidgetManager stepCounterManager = new WidgetManager(context);
            boolean isOvalActive = stepCounterManager.isWidgetActive(StepCounterOvalWidget.class);
            boolean isStepCounterActive = stepCounterManager.isWidgetActive(StepCounterWidget.class);
            boolean isStepCounterActiveR = stepCounterManager.isWidgetActive(StepCounterWidgetR.class);
            boolean isOvalActiveR = stepCounterManager.isWidgetActive(StepCounterOvalR.class);

            // All four step-counter widget variants share a single oval service.
            if (isOvalActive || isStepCounterActive || isStepCounterActiveR || isOvalActiveR) {
                // Each service starts in its own try block, so one failure, such as a start being
                // refused, is logged and does not stop the later starts.
                try {
                    Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
                    context.startForegroundService(serviceIntent);
                    Log.d("BootReceiverTT", "Started StepCounterService - Oval Active: " + isOvalActive + ", Widget Active: " + isStepCounterActive);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start StepCounterService", e);
                }
            }

            // Both the normal and R compass services read the same flag. Setting it starts both.
            boolean isCompassInstalled = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WIDGET_COMPASS_CHECK", false);
            if (isCompassInstalled) {
                try {
                    Intent serviceIntent = new Intent(context, CompassService.class);
                    context.startForegroundService(serviceIntent);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start CompassService", e);
                }
            }
            // Start CompassServiceR if the compass widget flag is set
            boolean isCompassInstalledR = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WIDGET_COMPASS_CHECK", false);
            if (isCompassInstalledR) {
                try {
                    Intent serviceIntent = new Intent(context, CompassServiceR.class);
                    context.startForegroundService(serviceIntent);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start CompassService", e);
                }
            }
            // Only start CompassSmallService if the small compass widget flag is set
            boolean isCompassSmallInstalled = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WIDGET_COMPASS_SMALL_CHECK", false);
            if (isCompassSmallInstalled) {
                try {
                    Intent serviceIntent = new Intent(context, CompassSmallService.class);
                    context.startForegroundService(serviceIntent);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start CompassSmallService", e);
                }
            }
            // Only start CompassSmallRService if the small compass widget flag is set
            boolean isCompassSmallInstalledR = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WIDGET_COMPASS_SMALL_CHECK", false);
            if (isCompassSmallInstalledR) {
                try {
                    Intent serviceIntent = new Intent(context, CompassSmallRService.class);
                    context.startForegroundService(serviceIntent);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start CompassSmallService", e);
                }
            }


                // The screen monitor service starts on every matching broadcast, whether or not
                // any widget is active.
                try {
                    Intent serviceIntent = new Intent(context, ScreenMonitorService.class);
                    context.startForegroundService(serviceIntent);
                } catch (Exception e) {
                    Log.e("BootReceiverTT", "Failed to start BootService", e);
                }

            if (manager.isWidgetActive(ScreenTimeWidget.class)) {
                ScreenTimeWidget.scheduleUpdateAlarm(context);
            }
            if (manager.isWidgetActive(ScreenTimeWidgetR.class)) {
                ScreenTimeWidgetR.scheduleUpdateAlarm(context);
            }
            if (manager.isWidgetActive(EventWidget.class)) {
                EventWidget.scheduleDailyCheck(context);
            }
            if (manager.isWidgetActive(HolidayWidget.class)) {
                HolidayWidget.scheduleNoonAlarm(context);
            }
            if (manager.isWidgetActive(ScreenTimeFaceWidget.class)) {
                ScreenTimeFaceWidget.scheduleUpdateAlarm(context);
            }
            if (manager.isWidgetActive(ScreenTimeFaceWidgetR.class)) {
                ScreenTimeFaceWidgetR.scheduleUpdateAlarm(context);
            }
            // Reset alarm flags here
            context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("alarm_already_set_event", false)
                    .apply();

            context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("alarm_already_set_holiday", false)
                    .apply();


        }
    }
}
