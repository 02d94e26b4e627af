package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;
import widgetids.WidgetUtils;
import intents.WidgetIntents;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Home-screen toggle for auto-rotate. The observer is one static instance shared by every widget
 * of this type, so it is registered at most once per process.
 */
public class RotateOvalR extends AppWidgetProvider {
    public static SettingsObserver observer;

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // 1. Permission Check (Write Settings)
            if (!Settings.System.canWrite(context)) {
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please grant Write Settings permission.", Toast.LENGTH_LONG).show();
                return;
            }

            // 2. Toggle Logic
            int isAutoRotate = 0;
            try {
                isAutoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("RotateOvalLog", "Error reading auto-rotate setting", e);
            }

            // Any value other than 1, including the 0 left when the setting is missing, counts as
            // off, so the tap turns auto-rotate on.
            boolean newState = (isAutoRotate != 1);
            
            // Ensure Observer is running
            registerObserver(context);

            // Set State
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newState ? 1 : 0);

            // 3. Instant UI Update
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Each widget gets fresh views built from the new setting. The click intent is not set
            // again here, so a later full update from onUpdate restores it.
            int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, RotateOvalR.class);
            for (int id : ids) {
                RemoteViews v = buildViews(context);
                updateViews(context, v, id);
                appWidgetManager.updateAppWidget(id, v);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            Log.d("RotateOvalLog", "Rotation observer unregistered");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, RotateOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            // Every widget shares request code 0 with the same intent, so one PendingIntent is
            // reused. FLAG_UPDATE_CURRENT refreshes its extras.
            views.setOnClickPendingIntent(R.id.rotateIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, RotateOvalR.class, "TOGGLE_ROTATE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews(context, views, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        
        // The observer is registered here as well as in onEnabled, because the static field is
        // lost when the process is killed.
        registerObserver(context);
    }

    /**
     * Returns the active layout only when the "RotateOvalR" preference is true. Otherwise it
     * returns a placeholder that opens the store listing, and that placeholder gets no toggle
     * click.
     */
    public static RemoteViews buildViews(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int layoutId;
        if (preferences.getBoolean("RotateOvalR", false)) {
            layoutId = preferences.getBoolean("material_you", false) ? R.layout.rotate_oval_material_widget : R.layout.rotate_oval_widget;
        } else {
            layoutId = R.layout.app_not_active_widget;
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        return views;
    }

    public static void updateViews(Context context, RemoteViews views, int appWidgetId) {
        boolean isAutoRotateOn = false;
        try {
            isAutoRotateOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("RotateOvalLog", "Error reading auto-rotate setting", e);
        }
        
        views.setImageViewResource(R.id.rotateIcon, isAutoRotateOn ? R.drawable.ic_rotate_on : R.drawable.ic_rotate_off);
        views.setInt(R.id.widget_background, "setBackgroundResource", isAutoRotateOn ? R.drawable.bg_widget_drawable : R.drawable.bg_widget_grey_drawable);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // The height is capped at 72 dp and the icon width is kept at 2.25 times the height. For
        // example, a max height of 60 gives a 60×135 icon and a max height of 100 is capped to
        // 72×162. Without a reported height the layout keeps its own sizes.
        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
            int defaultHeight = 72;
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            heightDp = Math.min(heightDp, defaultHeight);
            views.setViewLayoutHeight(R.id.widget_background, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotateIcon, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotateIcon, heightDp * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    public static void registerObserver(Context context) {
        if (observer == null) {
            // The number 5 is passed to SettingsObserver as given. notifyForDescendants is true on
            // the auto-rotate URI.
            observer = new SettingsObserver(new Handler(), context, 5);
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, observer);
            Log.d("RotateOvalLog", "Rotation observer registered");
        }
    }
}
