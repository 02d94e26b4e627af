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
 * Like DigitalAnalog, but uses the n1 trans layouts and also sizes an hour image to about 66% of
 * baseSize.
 */
public class DigitalAnalogNew extends AppWidgetProvider {
    /**
     * Static, shared by all instances; null means unregistered.
     */
    public static WidgetUpdateReceiver tickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Flag in "WidgetPrefs"; updateWidget reads the default preferences instead.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetActivated = prefs.getBoolean("DigitalAnalogNew", false);

        // The theme check runs once, since the flag is written right after it starts.
        if (!widgetActivated) {
            String classToCheck = "DigitalAnalogNew";
            Intent intent = WidgetUtils.createIntentForClass(context, ThemeCheckerService.class, "class_to", classToCheck);
            WidgetUtils.startUpdate(DigitalAnalogNew.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, classToCheck, true);
        }
        // Re-registers when a process restart has cleared the static field.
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
     * The null guard prevents duplicate registration; the receiver is built with 1.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new WidgetUpdateReceiver(1);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require RECEIVER_NOT_EXPORTED or EXPORTED for runtime
            // receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    /**
     * No onReceive override exists, so ticks reach only the registered receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // An unregister failure is swallowed and the field is kept.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * Renders one instance; null options skip all sizing and text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetActivated = preferences.getBoolean("DigitalAnalogNew", false);
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews panel = null;
        if (!widgetActivated) {
            panel = new RemoteViews(context.getPackageName(), R.layout.wrong_widget_size_infobox);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketLink(context, new StringBuilder("market://details?id="), browserIntent);

            // Request code 0 is shared, so one PendingIntent is updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            panel.setOnClickPendingIntent(R.id.widget_wrong_size_infobox, pendingIntent);
        } else {

            if (preferences.getBoolean("material_you", false)) {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n1_trans_black);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n1_background);

            } else {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n1_trans);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n1_background);

            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: 220x110 dp gives min(220, 200) = 200; 170x180 gives 170.
            float baseSize = (minHeight < heightThreshold)
                    ? Math.min(minWidth, maxScalingWidth)
                    : Math.min(minWidth, minHeight);
            //Height
            float imageHeight = (float) (baseSize * 65.8682 / 100);
            panel.setViewLayoutHeight(R.id.widget_n1_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n1_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Height
            panel.setViewLayoutHeight(R.id.widget_n_hour_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            // A third of baseSize per box: 200 dp gives 66 dp.
            panel.setViewLayoutWidth(R.id.widget_n_hour_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);

            panel.setViewLayoutHeight(R.id.widget_n2_minute_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n2_minute_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);

            panel.setViewLayoutHeight(R.id.widget_ap_n1, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_ap_n1, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);

            //Image height
            panel.setViewLayoutHeight(R.id.widget_n_hour_img, imageHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The square image is 65.8682% of baseSize: 200 dp gives about 131.7 dp.
            panel.setViewLayoutWidth(R.id.widget_n_hour_img, imageHeight, TypedValue.COMPLEX_UNIT_DIP);

            String hourFormat = preferences.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            SimpleDateFormat hourDateFormat = new SimpleDateFormat(hourFormat, Locale.getDefault());
            String hourText = WidgetUtils.formatDate(hourDateFormat);
            SimpleDateFormat minuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String minuteText = WidgetUtils.formatDate(minuteDateFormat);
            // "a" is the locale's AM/PM marker, drawn in upper case.
            SimpleDateFormat apDateFormat = new SimpleDateFormat("a", Locale.getDefault());
            String apText = WidgetUtils.formatDate(apDateFormat);
            float textSize = baseSize * 0.1f;

            Bitmap nHourBitmap = TextBitmapCreator.createTextBitmap(context, hourText, textSize, 4, 1, false);
            Bitmap nMinuteBitmap = TextBitmapCreator.createTextBitmap(context, minuteText, textSize, 4, 1, false);
            Bitmap nApBitmap = TextBitmapCreator.createTextBitmap(context, apText.toUpperCase(), textSize, 4, 1, false);

            panel.setImageViewBitmap(R.id.widget_n2_hour, nHourBitmap);
            panel.setImageViewBitmap(R.id.widget_n2_minute, nMinuteBitmap);
            panel.setImageViewBitmap(R.id.widget_ap, nApBitmap);
        }
        // Full replacement of this instance's views.
        appWidgetManager.updateAppWidget(appWidgetId, panel);
    }
}
