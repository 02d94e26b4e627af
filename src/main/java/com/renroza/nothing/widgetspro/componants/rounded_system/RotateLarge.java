package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.SettingsObserver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Widget that toggles auto-rotate and shows its state; the real layout is used only once the
 * "RotateLarge" preference is true, otherwise a store-link placeholder is shown.
 */
public class RotateLarge extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means no observer is registered, and
     * registerObserver relies on that to register at most once.
     */
    public static SettingsObserver observer;

    public static RemoteViews createViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to false, so a missing key shows the locked placeholder.
        if (!prefs.getBoolean("RotateLarge", false)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.mys);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE;
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(context, 0, intent, flags);
            remoteViews.setOnClickPendingIntent(R.id.clickme, pendingIntent);
            return remoteViews;
        } else {
            // Only the layout differs here; the caller must still set the icon and click action,
            // since this branch attaches none.
            int layoutRes = prefs.getBoolean("material_you", false) ?
                    R.layout.material_you_rotate_large_system_preference :
                    R.layout.rotate_large_system_preference;
            return new RemoteViews(context.getPackageName(), layoutRes);
        }
    }

    public static void registerObserver(Context context) {
        // Guards against double registration, because onEnabled, onUpdate and each toggle all call
        // this.
        if (observer == null) {
            Log.d("AOKhakfnw","awejghajhbdgg");
            observer = new SettingsObserver(new Handler(), context, 10);
            // Watches ACCELEROMETER_ROTATION so changes made outside the widget reach the observer
            // too.
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    observer
            );
            Log.d("RotateLargeLog", "Rotation observer registered");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // Writing system settings needs the user's explicit grant; without it, putInt would
            // fail, so the user is sent to the grant screen and nothing is toggled.
            if (!Settings.System.canWrite(context)) {
                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                writeIntent.setData(Uri.parse("package:" + context.getPackageName()));
                // Required because a receiver context has no activity task of its own.
                writeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(writeIntent);
                Toast.makeText(context, "Please grant Write Settings permission.", Toast.LENGTH_LONG).show();
                return;
            }

            // A missing setting counts as off, so the first toggle writes 1.
            boolean currentlyOn = false;
            try {
                int current = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                currentlyOn = (current == 1);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("RotateLargeLog", "Error reading auto-rotate setting", e);
            }

            int newValue = currentlyOn ? 0 : 1;
            // Registered before the write so the observer sees the change made here.
            registerObserver(context);
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newValue);

            // Views from createViews carry no click intent, and this update replaces the whole
            // widget, so the toggle click set in onUpdate is not set again here.
            RemoteViews views = createViews(context);
            views.setImageViewResource(R.id.rotateic, getAutoRotateIcon(context));

            ComponentName widget = new ComponentName(context, RotateLarge.class);
            AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
        }
    }

    /**
     * Reads the live setting rather than newValue, so the icon shows what was actually stored; 1
     * means on, anything else or a missing setting shows the locked icon.
     */
    private static int getAutoRotateIcon(Context context) {
        try {
            int value = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            return (value == 1) ? R.drawable.ic_baseline_screen_rotation_24 : R.drawable.ic_baseline_screen_lock_rotation_24;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("RotateLargeLog", "Error reading auto-rotate setting", e);
            return R.drawable.ic_baseline_screen_lock_rotation_24;
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed; clearing the field lets a later onEnabled
        // register again.
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            Log.d("RotateLargeLog", "Rotation observer unregistered");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every instance gets the same request code 0 and an identical intent, so they share one
        // PendingIntent.
        ServiceHelper.startServiceIfNotStarted(context, RotateLarge.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            RemoteViews views = createViews(context);

            Intent intent = WidgetIntents.createActionIntent(context, RotateLarge.class, "TOGGLE_ROTATE");
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(
                    context, 0, intent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.rotateic, pendingIntent);
            views.setImageViewResource(R.id.rotateic, getAutoRotateIcon(context));

            appWidgetManager.updateAppWidget(widgetId, views);
        }

        registerObserver(context);
    }
}
