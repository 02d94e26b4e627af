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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorT;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Same as LayerClock2R, but it uses text style 13 in front and also sets the backmain bitmaps
 * drawn in style 14.
 */
public class LayerClockR extends AppWidgetProvider {
    public static ClockTickReceiver tickReceiver;

    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            // Each provider passes its own integer to its ClockTickReceiver; this one uses 15.
            tickReceiver = new ClockTickReceiver(15);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter);
            }
        }
    }

    /**
     * Rebuilds and pushes one widget. The error layout appears unless "LayerClockR" is true in the
     * default preferences.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean objectsEnabled = prefs.getBoolean("LayerClockR", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!objectsEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_error);
            views.setOnClickPendingIntent(R.id.button, PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName())), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_clock_material_constraint_2);
                ClockIntentHelper.setupClockIntent(context, views, R.id.root_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_clock_white_constraint_2);
                ClockIntentHelper.setupClockIntent(context, views, R.id.root_layout);
            }
        }

        // Without options the layout is pushed unsized and without time bitmaps.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Uses the same rule as LayerClock2R: heights below the threshold scale from the
            // capped width, otherwise from the smaller side.
            int baseSize = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            // "hh" gives 12-hour hours padded to two digits, and "HH" gives 0 to 23.
            String clockHour = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            String hoursPart = WidgetUtils.formatNow(new SimpleDateFormat(clockHour, Locale.getDefault()));
            String clockMinute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            int[] positionsHour = {0,2};
            int[] positionsMinute = {1,3};
            int[] positionsHoursbackground = {5,5};
            int[] positionsMinutesbackground = {5,5};
            // 30% of baseSize, floored at 1.
            int textSize = Math.max(1, (int) (baseSize * 0.3f));
            Bitmap HoursBitmap = TextBitmapCreatorT.createTextBitmap(context, hoursPart, textSize, 13, positionsHour,false);
            Bitmap MinutesBitmap = TextBitmapCreatorT.createTextBitmap(context, clockMinute, textSize, 13, positionsMinute,false);
            Bitmap backHoursBitmap = TextBitmapCreatorT.createTextBitmap(context, hoursPart, textSize, 14, positionsHoursbackground,false);
            Bitmap backMinutesBitmap = TextBitmapCreatorT.createTextBitmap(context, clockMinute, textSize, 14, positionsMinutesbackground,false);
            // 39% of baseSize is used as the vertical offset for both the front and back layers,
            // so the two stay aligned.
            int scaledTextSize = (int) (baseSize * 0.390f);
            views.setViewLayoutMargin(R.id.main_hours_imageview, RemoteViews.MARGIN_BOTTOM, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main_minutes_imageview, RemoteViews.MARGIN_TOP, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.backmain_hours_imageview, RemoteViews.MARGIN_BOTTOM, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.backmain_minutes_imageview, RemoteViews.MARGIN_TOP, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.main_hours_imageview, HoursBitmap);
            views.setImageViewBitmap(R.id.main_minutes_imageview, MinutesBitmap);
            views.setImageViewBitmap(R.id.backmain_hours_imageview, backHoursBitmap);
            views.setImageViewBitmap(R.id.backmain_minutes_imageview, backMinutesBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the tick receiver when the widget is added
        registerTickReceiver(context);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the tick receiver when the last widget is removed
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
        // Removing the last instance also stops the theme service that onUpdate started.
        context.stopService(new Intent(context, ThemeCheckerService.class));
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike the other providers, this writes the flag to the same default preferences that
        // updateWidget reads, so after the first update the normal layout shows.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = prefs.getBoolean("LayerClockR", false);
        if (!widgetEnabled){
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context,ThemeCheckerService.class, "class_to", "LayerClockR");
            WidgetUtils.putClassExtraAndStartService(LayerClockR.class,serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "LayerClockR", true);
        }
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, LayerClockR.class);
            for (int appWidgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
