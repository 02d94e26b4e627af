package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

/**
 * Auto-rotate tile. A tap flips the system rotation setting directly, which requires the Write
 * Settings permission.
 */
public class AutoRotateWidgetR extends AppWidgetProvider {

    /**
     * Static and one per process. A null value means no observer is registered.
     */
    public static SettingsObserver rotationObserver;

    @Override
    public final void onEnabled(Context context) {
        // Registers the observer when the first instance is placed.
        registerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The null check makes this safe to call when no observer was ever registered.
        if (rotationObserver != null) {
            context.getContentResolver().unregisterContentObserver(rotationObserver);
            // Cleared so that a later registerObserver call creates a new observer.
            rotationObserver = null;
            Log.d("AutoRotateWidgetLog", "Rotation observer unregistered");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AutoRotateWidgetR.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            // A fresh view tree is built per id because updateAppWidget replaces the entire tree.
            RemoteViews views = buildViews(context);

            // The request code and intent are the same for every id, so all instances share one
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.rotation_imge, PendingIntent.getBroadcast(
                    context,
                    0,
                    WidgetIntents.buildActionIntent(context, AutoRotateWidgetR.class, "TOGGLE_ROTATE"),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            ));

            updateViews(context, views);
            appWidgetManager.updateAppWidget(widgetId, views);
        }

        // Registered again here because onEnabled may not run after the process restarts. The null
        // check prevents duplicates.
        registerObserver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("TOGGLE_ROTATE".equals(action)) {
            // Without the permission, putInt would throw. Instead the user is sent to grant it,
            // and nothing is toggled.
            if (!Settings.System.canWrite(context)) {
                Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
                context.startActivity(grantIntent);
                Toast.makeText(context, "Please grant Write Settings permission.", Toast.LENGTH_LONG).show();
                return;
            }

            boolean old = isAutoRotateOn(context);
            boolean newState = !old;
            // The observer is registered before writing, so the change it triggers is seen.
            registerObserver(context);
            // Writes 1 for on and 0 for off, matching the == 1 test in isAutoRotateOn.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newState ? 1 : 0);

            RemoteViews views = buildViews(context);
            updateViews(context, views);

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Updates every instance by component. These views carry no click intent, so the tap
            // handler comes only from onUpdate and onAppWidgetOptionsChanged.
            manager.updateAppWidget(new ComponentName(context, AutoRotateWidgetR.class), views);

        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A full tree is rebuilt on resize, including the click intent, because the update
        // replaces everything.
        RemoteViews views = buildViews(context);

        views.setOnClickPendingIntent(R.id.rotation_imge, PendingIntent.getBroadcast(
                context,
                0,
                WidgetIntents.buildActionIntent(context, AutoRotateWidgetR.class, "TOGGLE_ROTATE"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));

        updateViews(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Chooses the layout: the purchase screen when locked, otherwise the Material You or plain
     * tile.
     */
    public static RemoteViews buildViews(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final RemoteViews views;
        // A missing unlock key counts as locked.
        if (!sharedPreferences.getBoolean("AutoRotateWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.activate_premium);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.btn_purchase, PendingIntent.getActivity(
                    context,
                    0,
                    marketIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            ));
        } else {
            int layout = sharedPreferences.getBoolean("material_you", false)
                    ? R.layout.auto_rotate_widget_m3
                    : R.layout.auto_rotate_widget;
            views = new RemoteViews(context.getPackageName(), layout);
        }
        return views;
    }

    public static void updateViews(Context context, RemoteViews views) {
        // Icon and background follow the same state reading.
        boolean isAutoRotateOn = isAutoRotateOn(context);
        views.setImageViewResource(R.id.rotation_imge, isAutoRotateOn ? R.drawable.icon_rotation_auto : R.drawable.icon_rotation_off);
        views.setInt(R.id.widget_Background, "setBackgroundResource", isAutoRotateOn ? R.drawable.widget_bg_blue_btn_1 : R.drawable.widget_bg_btn_dynamic);
    }

    /**
     * Returns true only when the setting equals 1. A missing setting is logged and treated as off.
     */
    public static boolean isAutoRotateOn(Context context) {
        try {
            int autoRotate = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION
            );
            return autoRotate == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AutoRotateWidgetLog", "Error reading auto-rotate setting", e);
            return false;
        }
    }

    public static void registerObserver(Context context) {
        // Registers at most once per process. The observer keeps the context it was given.
        if (rotationObserver == null) {
            Log.d("AOKhakfnw","awejghajhbdgg");
            // The Handler binds to the current thread's looper, so this must be called on a thread
            // that has one, such as the main thread.
            Handler handler = new Handler();
            rotationObserver = new SettingsObserver(handler, context, 0); // Use custom observer
            // true also matches descendant URIs of the rotation setting.
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    rotationObserver // Register the custom observer
            );
            Log.d("AutoRotateWidgetLog", "Rotation observer registered");
        }
    }

}
