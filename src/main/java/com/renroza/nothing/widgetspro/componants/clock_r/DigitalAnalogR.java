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
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Widget provider for a digital clock that shows hour, minute and AM/PM as bitmaps and redraws
 * every instance on each time broadcast.
 */
public class DigitalAnalogR extends AppWidgetProvider {
    /**
     * Shared by all instances; it is separate from the receivers of the other clock providers,
     * each built with its own number.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * Registers at most once per process, while the static field is null.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(8);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require the export flag on registration at runtime; not
            // exported is enough for system time broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
            }
        }
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregistering throws, the field is not cleared.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;

            } catch (IllegalArgumentException e) {


            }
        }

    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The flag in "WidgetPrefs" makes the service start broadcast go out only once, on the
        // first onUpdate.
        if (!widgetPrefs.getBoolean("DigitalAnalogR", false)) {
            Intent intent = WidgetUtils.createWidgetIntent(context, ThemeCheckerService.class, "class_to", this.getClass().getSimpleName());
            WidgetUtils.sendWidgetBroadcast(this.getClass(), intent, "class_toup", context, intent);
            PrefsHelper.setBooleanPref(widgetPrefs, "DigitalAnalogR", true);
        }
        // Registers again when the receiver is missing, for example after the process was
        // restarted.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * When the "DigitalAnalogR" preference is false, it shows a placeholder that opens the store
     * page; otherwise it shows the clock layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        boolean isEnabled = sharedPreferences.getBoolean("DigitalAnalogR", false);
        RemoteViews views;
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_nothing);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), websiteIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, websiteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);

        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_digitalanalog_material);

                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_digitalanalog);

                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_container);

            }
        }


        // With null options no time images are set, and only the layout is pushed.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            int baseSize;

            // Short widgets scale by capped width, and others by their smaller side. With
            // defaults, 300x100 gives 200 and 150x180 gives 150.
            baseSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            Log.d("IUJbhiasbfg", minWidth + " " + minHeight + " min: " + baseSize);

            SimpleDateFormat hourFormat;
            if (sharedPreferences.getBoolean("enable_24_hour_clock", false)) {
                hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
            } else {
                hourFormat = new SimpleDateFormat("hh", Locale.getDefault());
            }


            // Get time with correct format
            String currentHour = WidgetUtils.formatTime(hourFormat);
            String currentMinute = WidgetUtils.formatTime(new SimpleDateFormat("mm", Locale.getDefault()));
            // The "a" pattern gives the marker for the default locale; it is upper-cased before
            // drawing.
            String currentAMPM = WidgetUtils.formatTime(new SimpleDateFormat("a", Locale.getDefault()));

            // Uses one tenth of baseSize, so 200 gives text size 20 for all three images.
            float textSize = baseSize * 0.10f;

            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentHour,
                    textSize,

                    4,

                    1,
                    false
            );

            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentMinute,
                    textSize,

                    4,

                    1,
                    false
            );

            Bitmap amPMBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentAMPM.toUpperCase(),
                    textSize,

                    4,

                    1,
                    false
            );


            views.setImageViewBitmap(R.id.cl3, hourBitmap);
            views.setImageViewBitmap(R.id.minute_image, minuteBitmap);
            views.setImageViewBitmap(R.id.am_pm_image, amPMBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
