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
 * Provider for one horizontal clock widget. It redraws every placed instance on each time
 * broadcast, using a single receiver shared across all instances.
 */
public class HorizantalClock1 extends AppWidgetProvider {
    /**
     * Static, so the whole process shares one registration. It is non-null only while registered,
     * and registerTimeReceiver and onDisabled rely on that.
     */
    public static ClockTickReceiver clockTickReceiver;

    /**
     * Registers the tick receiver once per process. Later calls do nothing while clockTickReceiver
     * is non-null.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockTickReceiver == null) {
            clockTickReceiver = new ClockTickReceiver(11);

            IntentFilter filter = WidgetUtils.createIntentFilter(
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13+ (API 33) takes an export flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // Registering on the application context keeps the receiver alive beyond this
                // short-lived provider call.
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter);
            }



        }
    }

    /**
     * Rebuilds one widget instance. It shows the locked layout unless the "HorizantalClock1"
     * preference is true, then draws the time as a bitmap sized from the widget options.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // This flag comes from the default preferences, which are not the "WidgetPrefs" file used
        // in onUpdate.
        boolean isWidgetSelected = prefs.getBoolean("HorizantalClock1", false);

        if (!isWidgetSelected) {

            views = new RemoteViews(context.getPackageName(), R.layout.locked);
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            // Tapping the locked layout opens a market details page. setMarketData fills in the
            // rest of the URI.
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);

            views.setOnClickPendingIntent(R.id.locked, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        } else {
            boolean material_you = prefs.getBoolean("material_you", false);

            // Both layouts must contain omni_width and clock_text, because the code below
            // addresses them either way.
            if (material_you) {
                views = new RemoteViews(context.getPackageName(), R.layout.hor_clock1_t);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.hor_clock_1);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Heights under 120 cap the size at 80. For example, width 250 and height 110 give 80,
            // so the text size is 96. Width 200 and height 150 give 150, so the text size is 180.
            int dimension = (minHeight < 120) ? Math.min(minWidth, 80) : Math.min(minWidth, minHeight);

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Neither pattern has an AM/PM marker, so the 12-hour text reads like "3:05".
            String timeText = is24HourFormat
                    ? WidgetUtils.formatTime(new SimpleDateFormat("H:mm", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("h:mm", Locale.getDefault()));

            // This changes nothing for digits. It matters only where the locale's digits or marker
            // letters have case.
            String upperCaseText = timeText.toUpperCase();

            // The text size is 1.2 times the derived dimension. The other arguments are passed
            // unchanged to TextBitmapCreator.
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, upperCaseText, dimension * 1.2f, 21, 4, false);

            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }
        else {

            Bundle storedOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = storedOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = storedOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int dimension = (minHeight < 120) ? Math.min(minWidth, 80) : Math.min(minWidth, minHeight);

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // These patterns add zero padding and an AM/PM marker, so the text differs from the
            // branch above.
            String timeText = is24HourFormat
                    ? WidgetUtils.formatTime(new SimpleDateFormat("HH:mm a", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hh:mm a", Locale.getDefault()));

            String upperCaseText = timeText.toUpperCase();

            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, upperCaseText, dimension * 0.5f, 4, 3, false);

            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }

        // This pushes the complete RemoteViews, replacing whatever was shown for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The tick receiver handles these same actions. This check covers time broadcasts
        // delivered to the provider itself, redrawing every instance with its stored options.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalClock1.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first instance placed registers the shared receiver.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // An IllegalArgumentException means the receiver was not registered in this process. In
        // that case the field stays set.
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
        // The theme checker service is started before anything is drawn.
        ServiceHelper.startServiceIfNotStarted(context,HorizantalClock1.class, ThemeCheckerService.class);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The "HorizantalClock1" key in "WidgetPrefs" records that the widget has already been
        // sent to the service. It is independent of the same key in the default preferences.
        boolean firstRun = widgetPrefs.getBoolean("HorizantalClock1", false);

        // Only on the first update: hand this widget to the theme checker service
        if (!firstRun) {
            Intent themeCheckerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "HorizantalClock1");
            WidgetUtils.sendIntent(HorizantalClock1.class, themeCheckerIntent, "class_toup", context, themeCheckerIntent);
            // Saving the flag after sending means a failure before this line repeats the hand-off
            // on the next update.
            PrefsHelper.saveBoolean(widgetPrefs, "HorizantalClock1", true);
        }

        // Register time receiver if not already registered
        if (clockTickReceiver == null) {
            // The process may have restarted since onEnabled, which leaves the static field null,
            // so registration is retried here.
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // Options are read fresh for each id, so each instance is sized by its own bounds.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize redraws immediately using the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
