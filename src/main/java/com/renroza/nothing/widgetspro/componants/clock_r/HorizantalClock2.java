package com.renroza.nothing.widgetspro.componants.clock_r;

import calendarwidgets.ClockTickReceiver;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Provider for the second horizontal clock widget. It follows the same flow as the first, with its
 * own preference keys, layouts and text scale.
 */
public class HorizantalClock2 extends AppWidgetProvider {
    /**
     * Static and separate from the other providers' fields, so each widget class keeps its own
     * registration. It is non-null only while registered.
     */
    public static ClockTickReceiver clockTickReceiver;


    /**
     * Registers once per process. Later calls do nothing while clockTickReceiver is non-null.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockTickReceiver == null) {
            clockTickReceiver = new ClockTickReceiver(12);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Use context.getApplicationContext() for registration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                context.getApplicationContext().registerReceiver(clockTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter);
            }



        }
    }

    /**
     * Shows the locked layout unless the "HorizantalClock2" default preference is true, then draws
     * the time bitmap into clock_text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        boolean isWidgetSelected = prefs.getBoolean("HorizantalClock2", false);

        if (!isWidgetSelected) {

            views = new RemoteViews(context.getPackageName(), R.layout.locked);
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);

            // Tapping the locked widget opens the market URI built by setMarketData.
            views.setOnClickPendingIntent(R.id.locked, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        } else {
            boolean material_you = prefs.getBoolean("material_you", false);

            // Both layouts must provide omni_width and clock_text.
            if (material_you) {
                views = new RemoteViews(context.getPackageName(), R.layout.hor_clock2_t);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.hor_clock2);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            }
        }
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // For example, width 250 and height 110 give 80, so the text size is 72. Width 200 and
            // height 150 give 150, so the text size is 135.
            int dimension = (minHeight < 120) ? Math.min(minWidth, 80) : Math.min(minWidth, minHeight);

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // There is no AM/PM marker, so the hour is unpadded, as in "9:41".
            String timeText = is24HourFormat
                    ? WidgetUtils.formatTime(new SimpleDateFormat("H:mm", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("h:mm", Locale.getDefault()));

            String upperCaseText = timeText.toUpperCase();

            // The scale of 0.9 is smaller than the first clock's 1.2 for the same dimension.
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, upperCaseText, dimension * 0.9f, 22, 4, false);

            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }
        else {

            Bundle storedOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = storedOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = storedOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int dimension = (minHeight < 120) ? Math.min(minWidth, 80) : Math.min(minWidth, minHeight);

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // These patterns pad the hour and add a marker, unlike the branch above.
            String timeText = is24HourFormat
                    ? WidgetUtils.formatTime(new SimpleDateFormat("HH:mm a", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hh:mm a", Locale.getDefault()));

            String upperCaseText = timeText.toUpperCase();

            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, upperCaseText, dimension * 0.5f, 4, 3, false);

            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }

        // This replaces the whole view for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Time broadcasts reaching the provider redraw every instance using its stored options.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalClock2.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first placed instance registers the shared receiver.
        registerTimeReceiver(context);



    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister. Otherwise the exception is
        // swallowed and the field is kept.
        if (clockTickReceiver!= null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockTickReceiver);
                clockTickReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,HorizantalClock2.class, ThemeCheckerService.class);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // This is a "WidgetPrefs" flag, separate from the default preference that unlocks the
        // widget.
        boolean firstRun = widgetPrefs.getBoolean("HorizantalClock2", false);

        // Only on the first update: hand this widget to the theme checker service
        if (!firstRun) {
            Intent themeCheckerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "HorizantalClock2");
            WidgetUtils.sendIntent(HorizantalClock2.class, themeCheckerIntent, "class_toup", context, themeCheckerIntent);
            // The flag is saved after sending, so the hand-off happens once per install data.
            PrefsHelper.saveBoolean(widgetPrefs, "HorizantalClock2", true);
        }

        // Register time receiver if not already registered
        if (clockTickReceiver == null) {
            // After a process restart the static field is null again, so registration is retried
            // here.
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // Each id is sized from its own options.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize redraws right away with the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
