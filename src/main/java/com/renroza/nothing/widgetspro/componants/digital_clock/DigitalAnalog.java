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
 * Provider drawing hour, minute and AM/PM text into three equal square boxes inside a square
 * background.
 */
public class DigitalAnalog extends AppWidgetProvider {
    /**
     * Static receiver shared by all instances; null means not registered.
     */
    public static WidgetUpdateReceiver tickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Written to "WidgetPrefs" but read from default preferences in updateWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetActivated = prefs.getBoolean("DigitalAnalog", false);

        // The flag is set immediately after the theme check starts, so it runs at most once.
        if (!widgetActivated) {
            String classToCheck = "DigitalAnalog";
            Intent intent = WidgetUtils.createIntentForClass(context, ThemeCheckerService.class, "class_to", classToCheck);
            WidgetUtils.startUpdate(DigitalAnalog.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, classToCheck, true);
        }
        // Re-registers after process death, when the static field is null again.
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
     * Idempotent; constructed with 0, where DigitalAnalogNew passes 1.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new WidgetUpdateReceiver(0);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // An export flag is mandatory for runtime receivers on Android 13 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    /**
     * With no onReceive override, redraws on tick rely on the registered receiver, not on this
     * provider.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // IllegalArgumentException from an unregistered receiver is ignored, leaving the field
        // set.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * Renders one instance; with null options only the layout is sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetActivated = preferences.getBoolean("DigitalAnalog", false);
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = preferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews panel = null;

        if (!widgetActivated) {
            panel = new RemoteViews(context.getPackageName(), R.layout.wrong_widget_size_infobox);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketLink(context, new StringBuilder("market://details?id="), browserIntent);

            // Request code 0 makes all instances share one updatable PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            panel.setOnClickPendingIntent(R.id.widget_wrong_size_infobox, pendingIntent);
        } else {

            if (preferences.getBoolean("material_you", false)) {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n1_black);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n2_background);

            } else {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n1);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n2_background);

            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: 200x100 dp gives min(200, 200) = 200; 160x300 gives 160.
            float baseSize = (minHeight < heightThreshold)
                    ? Math.min(minWidth, maxScalingWidth)
                    : Math.min(minWidth, minHeight);

            panel.setViewLayoutHeight(R.id.widget_n2_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n2_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Height
            panel.setViewLayoutHeight(R.id.widget_n_hour_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            // Each box is a third of baseSize: 200 dp gives 66 dp squares.
            panel.setViewLayoutWidth(R.id.widget_n_hour_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);

            panel.setViewLayoutHeight(R.id.widget_n2_minute_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n2_minute_parent, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);

            panel.setViewLayoutHeight(R.id.widget_ap_n1, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_ap_n1, baseSize * (float) 0.33, TypedValue.COMPLEX_UNIT_DIP);


            String hourFormat = preferences.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            SimpleDateFormat hourDateFormat = new SimpleDateFormat(hourFormat, Locale.getDefault());
            String hourText = WidgetUtils.formatDate(hourDateFormat);
            SimpleDateFormat minuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String minuteText = WidgetUtils.formatDate(minuteDateFormat);
            // Pattern "a" gives the locale's AM/PM marker, uppercased before drawing.
            SimpleDateFormat apDateFormat = new SimpleDateFormat("a", Locale.getDefault());
            String apText = WidgetUtils.formatDate(apDateFormat);
            // Text is a tenth of baseSize, e.g. 20 dp at 200.
            float textSize = baseSize * 0.1f;

            Bitmap nHourBitmap = TextBitmapCreator.createTextBitmap(context, hourText, textSize, 4, 1, false);
            Bitmap nMinuteBitmap = TextBitmapCreator.createTextBitmap(context, minuteText, textSize, 4, 1, false);
            Bitmap nApBitmap = TextBitmapCreator.createTextBitmap(context, apText.toUpperCase(), textSize, 4, 1, false);

            panel.setImageViewBitmap(R.id.widget_n2_hour, nHourBitmap);
            panel.setImageViewBitmap(R.id.widget_n2_minute, nMinuteBitmap);
            panel.setImageViewBitmap(R.id.widget_ap, nApBitmap);
        }
        // Replaces the whole view, so each call must set every property.
        appWidgetManager.updateAppWidget(appWidgetId, panel);
    }
}
