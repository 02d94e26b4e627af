package com.renroza.nothing.widgetspro.componants.digital_clock;

import app.clockwidget.WidgetUpdateReceiver;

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
 * Clock widget that draws the hour and the minutes as two separate bitmaps.
 */
public class SimpleTrans extends AppWidgetProvider {

    /**
     * A single static receiver per process covers all instances of this provider.
     */
    public static WidgetUpdateReceiver timeReceiver;

    /**
     * Idempotent per process, because the null check skips registration once a receiver exists.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {

            timeReceiver = new WidgetUpdateReceiver(12);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!widgetPrefs.getBoolean("SimpleTrans", false)) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "SimpleTrans");
            WidgetUtils.startWithClassExtra(SimpleTrans.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(widgetPrefs, "SimpleTrans", true);
        }
        if (timeReceiver == null) {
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
        registerTimeReceiver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Without options, only the layout and the click intent are applied, and the hour and minute
     * images keep their layout defaults.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        RemoteViews views;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = sharedPref.getBoolean("SimpleTrans", false);
        // These defaults must match the other clocks in this package, or identical widget sizes
        // will scale differently.
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        // Check if the widget is enabled or not
        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.new_lock_error);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlockBox, pendingIntent);
        } else {
            boolean isMaterialEnabled = sharedPref.getBoolean("material_you", false);
            int layoutId = isMaterialEnabled ? R.layout.simpletrans_material : R.layout.simpletrans;
            views = new RemoteViews(context.getPackageName(), layoutId);
            ClockIntentHelper.setupClockIntent(context, views, R.id.simple_text);
        }

        // Check if the widget options are available
        if (appWidgetOptions != null) {
            int widgetWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int finalSize;

            // Example: a widget of 250x110 is below the default threshold of 145, so finalSize =
            // min(250, 200) = 200.
            if (widgetHeight < minHeightThreshold) {
                finalSize = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                finalSize = Math.min(widgetWidth, widgetHeight);
            }

            boolean is24HourFormat = sharedPref.getBoolean("enable_24_hour_clock", false);
            // The hour is zero-padded in both modes, so each bitmap always holds two digits.
            String hourFormat = is24HourFormat
                    ? WidgetUtils.formatNow(new SimpleDateFormat("HH", Locale.getDefault()))
                    : WidgetUtils.formatNow(new SimpleDateFormat("hh", Locale.getDefault()));
            String minuteFormat = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));

            // Create bitmaps for hour and minute
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(
                    context, hourFormat, finalSize * 0.43f, 25, 4, false);

            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(
                    context, minuteFormat, finalSize * 0.42f, 25, 4, false);

            // Offset the hour and minute images
            views.setViewLayoutMargin(R.id.simple_text_dataim, RemoteViews.MARGIN_BOTTOM, finalSize * 0.50f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.simple_text_mins, RemoteViews.MARGIN_TOP, finalSize * 0.50f, TypedValue.COMPLEX_UNIT_DIP);

            // Set images for hour and minute
            views.setImageViewBitmap(R.id.simple_text_dataim, hourBitmap);
            views.setImageViewBitmap(R.id.simple_text_mins, minuteBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleTrans.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
