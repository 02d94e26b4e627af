/*
 * Draws the time as one four-digit bitmap inside a square container whose side follows the
 * widget's reported size. When the default preferences do not enable this widget, a store-link
 * placeholder is shown instead. A process-wide ClockTickReceiver is registered lazily for minute
 * ticks and clock changes. onReceive also redraws every placed instance when those broadcasts
 * reach the provider. Every path ends in the static updateWidget, which rebuilds and pushes the
 * full view tree for one id. The theme service is started only once, gated by a flag in the
 * private WidgetPrefs file.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Square clock widget; the time bitmap and the container are both sized to one square side. The
 * catalogue's "Digital Clock 5", twin of ShapeClock, kept fresh by ClockTickReceiver.
 */
public class ShapeClockR extends AppWidgetProvider {

    /**
     * Static receiver shared by all instances and re-created after the process restarts.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * The null check keeps this to one registration per process. The application context keeps the
     * registration from being tied to a short-lived broadcast context.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(20);
            // This filter includes ACTION_TIME_TICK, which the system sends each minute only to
            // receivers registered at runtime. The calendar receiver lacks it, but a clock needs
            // it to keep its digits current.
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From API 33 a runtime receiver must declare its export state, and
            // RECEIVER_NOT_EXPORTED keeps it private to the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    /**
     * On the first run only, this starts the theme service and persists the flag. It then makes
     * sure the receiver exists and redraws each id with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // WidgetPrefs holds only this first-run flag. The key of the same name in the default
        // preferences, read in updateWidget, is a separate value.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!widgetPrefs.getBoolean("ShapeClockR", false)) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "ShapeClockR");
            WidgetUtils.startWithClassExtra(ShapeClockR.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(widgetPrefs, "ShapeClockR", true);
        }
        if (timeReceiver == null) {
            // After a process restart the static field is null again even though widgets are still
            // placed, so each update checks and re-registers.
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Fires when the first instance is placed; the null check inside makes a later call from
        // onUpdate do nothing.
        registerTimeReceiver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are passed in directly, so the resize is applied without another lookup.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one widget. Both thresholds can be overridden in preferences; the defaults are 145
     * for height and 200 for width.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        RemoteViews views;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so until this key is set true every instance shows the placeholder
        // and the clock layout is never built.
        boolean isWidgetEnabled = sharedPref.getBoolean("ShapeClockR", false);
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.new_lock_error);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent,
            // which each render replaces in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlockBox, pendingIntent);
        } else {
            boolean isMaterialEnabled = sharedPref.getBoolean("material_you", false);
            int layoutId = isMaterialEnabled ? R.layout.shape_clock_r_material : R.layout.shape_clock_r;
            views = new RemoteViews(context.getPackageName(), layoutId);
            // The click target is the square clock container, the same view whose size is set
            // further down.
            ClockIntentHelper.setupClockIntent(context, views, R.id.clock);
        }

        if (appWidgetOptions != null) {
            int widgetWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A missing key reads as 0, which yields finalSize 0 and a zero-sized clock and text.
            int widgetHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int finalSize;
            // Short widgets are sized by width, capped at the scaling limit; taller ones use the
            // smaller side. For example, 300x120 gives 200, and 180x250 gives 180.
            if (widgetHeight < minHeightThreshold) {
                finalSize = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                finalSize = Math.min(widgetWidth, widgetHeight);
            }

            // This is read on every render, so switching between 12- and 24-hour takes effect on
            // the next tick or update.
            boolean is24HourFormat = sharedPref.getBoolean("enable_24_hour_clock", false);
            // "HHmm" and "hhmm" are zero-padded, so the text is always four digits, for example
            // "0905".
            String timeText = is24HourFormat
                    ? WidgetUtils.formatNow(new SimpleDateFormat("HHmm", Locale.getDefault())).toUpperCase()
                    : WidgetUtils.formatNow(new SimpleDateFormat("hhmm", Locale.getDefault())).toUpperCase();

            // The whole finalSize is passed as the text size, not a fraction of it as in the other
            // widgets; 12, 2 and false go to TextBitmapCreator unchanged.
            views.setImageViewBitmap(R.id.clock_digital, TextBitmapCreator.createTextBitmap(
                    context, timeText, finalSize, 12, 2, false));

            // The unit argument 1 is dp. Setting height and width to the same value keeps the
            // clock square.
            views.setViewLayoutHeight(R.id.clock, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock, finalSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Any of these four actions redraws every placed instance of this provider; other actions
        // have already been dispatched by the superclass call.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregistering throws IllegalArgumentException, the catch leaves timeReceiver set. A
        // later registerTimeReceiver call then does nothing until the process restarts.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
