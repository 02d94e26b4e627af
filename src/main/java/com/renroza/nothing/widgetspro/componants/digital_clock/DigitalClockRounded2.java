package com.renroza.nothing.widgetspro.componants.digital_clock;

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
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receiver.ClockReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Round clock widget that shows hours and minutes as two stacked text bitmaps, redrawn on every
 * minute tick and on time, date and timezone changes.
 */
public class DigitalClockRounded2 extends AppWidgetProvider {

    public static ClockReceiver clockReceiver;

    /**
     * Registers at most once per process on the application context; later calls do nothing while
     * the field is set.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockReceiver(12);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require the exported flag; system time broadcasts still reach a
            // non-exported receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter);
            }
        }
    }

    /**
     * With a null options bundle only the base layout is pushed, with no time text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // While the per-class unlock flag is false, the locked layout linking to the store listing
        // is shown.
        boolean isPremium = sharedPreferences.getBoolean("DigitalClockRounded2", false);

        // Size thresholds used for scaling
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent remoteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), remoteIntent);
            PendingIntent remotePendingIntent = PendingIntent.getActivity(context, 0, remoteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, remotePendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_rounded2_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.digi_oval);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_rounded2);
                ClockIntentHelper.setupClockIntent(context, views, R.id.digi_oval);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Calculate target size based on height and width
            float targetSize;
            // Example: 250x120 with threshold 145 gives 200; 250x180 gives 180.
            if (minHeight < minHeightThreshold) {
                targetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Use the smaller of width and height to maintain proportions
                targetSize = Math.min(minWidth, minHeight);
            }

            // Apply size scaling - ensuring the widget keeps its proportions
            views.setViewLayoutHeight(R.id.digi_oval, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            String hours;
            String min;

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            if (is24HourFormat) {
                SimpleDateFormat hourFormat24 = new SimpleDateFormat("HH", Locale.getDefault());  // 24-hour format
                hours = WidgetUtils.formatTime(hourFormat24);
            } else {
                SimpleDateFormat hourFormat12 = new SimpleDateFormat("hh", Locale.getDefault());  // 12-hour format
                hours = WidgetUtils.formatTime(hourFormat12);
            }

            SimpleDateFormat minutesFormat = new SimpleDateFormat("mm", Locale.getDefault());
            min = WidgetUtils.formatTime(minutesFormat);

            // Text and margins are fractions of the oval size. Example: at 200 the text is 72, the
            // hour margin 72 and the minute margin 46.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context,hours,
                    0.36f * targetSize, 30, 3, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, min,
                    0.36f * targetSize, 30, 3, false);

            // The hour is pushed up by a bottom margin and the minute down by a top margin, so the
            // two sit above and below the middle.
            float hourMargin = 0.36f * targetSize;
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, hourMargin, TypedValue.COMPLEX_UNIT_DIP);

            float minuteMargin = 0.23f * targetSize;
            views.setViewLayoutMargin(R.id.imageMinute, RemoteViews.MARGIN_TOP, minuteMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute, minuteBitmap);
        }

        // Replaces the whole view, so anything not set in this pass goes back to the layout's
        // defaults.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs when the last instance is removed; the field stays set if unregistering throws.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerClockReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget actions before the time actions are
        // handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockRounded2.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences internalStore = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme-checker broadcast is sent once per install of this widget type, tracked by a
        // flag in the private store.
        if (!internalStore.getBoolean("DigitalClockRounded2", false)) {
            Intent classIntent = WidgetUtils.createClassIntent(
                    context, ThemeCheckerService.class, "class_to", "DigitalClockRounded2"
            );
            WidgetUtils.sendClassBroadcast(DigitalClockRounded2.class,
                    classIntent,
                    "class_toup", context,
                    classIntent
            );
            WidgetPrefs.putBoolean(internalStore, "DigitalClockRounded2", true);
        }

        // Registers again when the process was restarted after onEnabled and the static field is
        // null.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
