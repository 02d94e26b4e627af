package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.SettingsObserver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

/**
 * Auto-rotate tile that writes ACCELEROMETER_ROTATION directly once Write Settings is granted, and
 * follows changes through a content observer.
 */
public class AutoRotateWidget extends AppWidgetProvider {

    /**
     * Static and null when unregistered; registerObserver and onDisabled both rely on that null to
     * avoid double registration.
     */
    public static SettingsObserver rotationObserver;

    /**
     * Layouts built here carry no toggle click; callers that need it set it afterwards.
     */
    public static RemoteViews createViews(Context context) {
        android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.getBoolean("AutoRotateWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_play_market);
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.play_market_root, pendingIntent);
            return views;
        } else {
            // choose material you layout when material_you preference is true
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                return new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_autorotate_1_material_you);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_autorotate_1);
            }
        }
    }

    public static void registerObserver(Context context) {
        if (rotationObserver == null) {
            android.util.Log.d("AOKhakfnw", "awejghajhbdgg");
            rotationObserver = new SettingsObserver(new android.os.Handler(), context, 12);
            context.getContentResolver().registerContentObserver(
                    android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    rotationObserver);
            android.util.Log.d("AutoRotateWidgetLog", "Rotation observer registered");
        }
    }

    public static void setRotationIcon(Context context, RemoteViews views) {
        // A missing setting is treated as off.
        boolean isOn = false;
        try {
            isOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            android.util.Log.e("AutoRotateWidgetLog", "Error reading auto-rotate setting", e);
        }

        views.setImageViewResource(R.id.bg, isOn ? R.drawable.tile_background_on : R.drawable.tile_background_off);
        views.setImageViewResource(R.id.imgRotateIcon, isOn ? R.drawable.ic_arotation_on : R.drawable.ic_arotation_off);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AutoRotateWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            views.setOnClickPendingIntent(R.id.imgRotateIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, AutoRotateWidget.class, "TOGGLE_ROTATE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            setRotationIcon(context, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        registerObserver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews views = createViews(context);
        views.setOnClickPendingIntent(R.id.imgRotateIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, AutoRotateWidget.class, "TOGGLE_ROTATE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        setRotationIcon(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // Without Write Settings permission, the system settings page for granting it is
            // opened and nothing is toggled.
            if (!Settings.System.canWrite(context)) {
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permissionIntent);
                Toast.makeText(context, "Please grant Write Settings permission.", Toast.LENGTH_LONG).show();
                return;
            }

            boolean isOn = false;
            try {
                isOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
            } catch (Settings.SettingNotFoundException e) {
                android.util.Log.e("AutoRotateWidgetLog", "Error reading auto-rotate setting", e);
            }

            boolean newRotation = !isOn;

            // The observer is registered before the write so the change is seen even if onEnabled
            // never ran in this process.
            registerObserver(context);
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newRotation ? 1 : 0);

            // Views rebuilt here get no click PendingIntent, and they replace every instance of
            // the widget, so taps do nothing until the next onUpdate or options change.
            RemoteViews views = createViews(context);
            setRotationIcon(context, views);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(new ComponentName(context, AutoRotateWidget.class), views);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (rotationObserver != null) {
            context.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            android.util.Log.d("AutoRotateWidgetLog", "Rotation observer unregistered");
        }
    }
}
