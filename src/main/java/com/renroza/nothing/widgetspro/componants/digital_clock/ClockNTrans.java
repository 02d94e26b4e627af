package com.renroza.nothing.widgetspro.componants.digital_clock;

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
 * Variant of the hour/minute clock using the trans layouts, larger text and margins equal to the
 * text size.
 */
public class ClockNTrans extends AppWidgetProvider {
    /**
     * One receiver for all instances of this provider; null means unregistered.
     */
    public static ClockTickReceiver tickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Flag stored in "WidgetPrefs"; updateWidget checks the same key in the default
        // preferences instead.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetActivated = prefs.getBoolean("ClockNTrans", false);

        // The flag is written right after starting the theme check, so the check runs once per
        // install.
        if (!widgetActivated) {
            String classToCheck = "ClockNTrans";
            Intent intent = WidgetUtils.createIntentForClass(context, ThemeCheckerService.class, "class_to", classToCheck);
            WidgetUtils.startUpdate(ClockNTrans.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, classToCheck, true);
        }
        // Restores the per-minute receiver after process death, since the static field then starts
        // as null.
        if (tickReceiver == null) {
            registerTickReceiver(context);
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

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    /**
     * The null guard keeps repeated calls from stacking receivers; the receiver is built with 29
     * where ClockN passes 28.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new ClockTickReceiver(29);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require an explicit export flag for runtime receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // A failed unregister is ignored and the field stays set.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Redraws all instances on tick, time, date or time-zone changes only.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(manager, context, ClockNTrans.class);
            for (int appWidgetId : ids) {
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, manager, appWidgetId, options);
            }
        }
    }

    /**
     * Renders one instance; null options leave the layout without time bitmaps.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetActivated = preferences.getBoolean("ClockNTrans", false);
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = preferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews panel = null;

        if (!widgetActivated) {
            panel = new RemoteViews(context.getPackageName(), R.layout.wrong_widget_size_infobox);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketLink(context, new StringBuilder("market://details?id="), browserIntent);

            // Shared request code 0, so instances share one PendingIntent updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            panel.setOnClickPendingIntent(R.id.widget_wrong_size_infobox, pendingIntent);
        } else {

            if (preferences.getBoolean("material_you", false)) {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n_trans_black);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n_background);

            } else {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n_trans);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n_background);

            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: 300x120 dp with the 145 threshold gives min(300, 200) = 200; 150x160 gives
            // 150.
            float baseSize = (minHeight < heightThreshold)
                    ? Math.min(minWidth, maxScalingWidth)
                    : Math.min(minWidth, minHeight);

            panel.setViewLayoutHeight(R.id.widget_n_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            String hourFormat = preferences.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            SimpleDateFormat hourDateFormat = new SimpleDateFormat(hourFormat, Locale.getDefault());
            String hourText = WidgetUtils.formatDate(hourDateFormat);
            SimpleDateFormat minuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String minuteText = WidgetUtils.formatDate(minuteDateFormat);

            // Half of baseSize: 200 dp gives 100 dp text, and the same 100 dp is used for the
            // hour's bottom and minute's top margins.
            float textSize = baseSize * 0.5f;

            Bitmap nHourBitmap = TextBitmapCreator.createTextBitmap(context, hourText, textSize, 4, 4, false);
            Bitmap nMinuteBitmap = TextBitmapCreator.createTextBitmap(context, minuteText, textSize, 4, 4, false);
            panel.setViewLayoutMargin(R.id.widget_n_hour, RemoteViews.MARGIN_BOTTOM, textSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutMargin(R.id.widget_n_minute, RemoteViews.MARGIN_TOP, textSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setImageViewBitmap(R.id.widget_n_hour, nHourBitmap);
            panel.setImageViewBitmap(R.id.widget_n_minute, nMinuteBitmap);

        }
        // A full replace; every view property is set again each time.
        appWidgetManager.updateAppWidget(appWidgetId, panel);
    }
}
