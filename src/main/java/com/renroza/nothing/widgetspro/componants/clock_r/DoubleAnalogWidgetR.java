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
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Widget provider for two analog dials plus hour and minute text, sized from the widget's maximum
 * height.
 */
public class DoubleAnalogWidgetR extends AppWidgetProvider {
    /**
     * Shared by all instances and registered once per process.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * Does nothing while a receiver already exists.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(10);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require the export flag for receivers registered at runtime.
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
        // The field is cleared only when unregistering succeeds.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;

            } catch (IllegalArgumentException e) {


            }
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DoubleAnalogWidgetR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // A one-time flag in "WidgetPrefs" limits the service start broadcast to the first
        // onUpdate.
        if (!widgetPrefs.getBoolean("DoubleAnalogWidgetR", false)) {
            Intent intent = WidgetUtils.createWidgetIntent(context, ThemeCheckerService.class, "class_to", this.getClass().getSimpleName());
            WidgetUtils.sendWidgetBroadcast(this.getClass(), intent, "class_toup", context, intent);
            PrefsHelper.setBooleanPref(widgetPrefs, "DoubleAnalogWidgetR", true);

        }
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
     * When the "DoubleAnalogWidgetR" preference is false, it shows a placeholder that opens the
     * store page; otherwise it shows the dials.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = sharedPreferences.getBoolean("DoubleAnalogWidgetR", false);
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_nothing);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), websiteIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, websiteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);
        } else {
            boolean material = sharedPreferences.getBoolean("material_you", false);
            if (material) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_doubleanalogcomplication);
                ClockIntentHelper.setupClockIntent(context, views, R.id.cl2234);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.wid_doubleanalog_cls);
                ClockIntentHelper.setupClockIntent(context, views, R.id.cl2234);
            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A missing key reads as 0, which makes every size below zero.
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int heightCap = 72;


            // Height is capped at 72 dp, so all the sizes below are at most their ratio of 72.
            if (maxHeight > 72) {
                maxHeight = heightCap;
            }

            float widgetHeight = maxHeight;
            views.setViewLayoutHeight(R.id.cl2234, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Each dial is a square at 51% of the height, about 36.7 dp at 72. The later margins
            // are 13, 59.8 and 25.2 dp.
            float childhight = widgetHeight * 0.51f;
            views.setViewLayoutHeight(R.id.cl22, childhight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.cl22, childhight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.cl23, childhight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.cl23, childhight, TypedValue.COMPLEX_UNIT_DIP);

            childhight = widgetHeight * 0.18f;
            views.setViewLayoutMargin(R.id.cl24, RemoteViews.MARGIN_START, childhight, TypedValue.COMPLEX_UNIT_DIP);

            childhight = widgetHeight * 0.83f;
            views.setViewLayoutMargin(R.id.cl21, RemoteViews.MARGIN_START, childhight, TypedValue.COMPLEX_UNIT_DIP);

            childhight = widgetHeight * 0.35f;
            views.setViewLayoutMargin(R.id.cl26, RemoteViews.MARGIN_END, childhight, TypedValue.COMPLEX_UNIT_DIP);

            Calendar calendar = Calendar.getInstance();
            // HOUR is 0 to 11, so the angle covers 0 to 359.5 degrees. For example, 3:30 gives
            // 3*30+15=105.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            float hourAngle = hour * 30 + minute * 0.5f;

            views.setFloat(R.id.cl22, "setRotation", hourAngle);
            // Six degrees per minute, so 30 minutes gives 180.
            views.setFloat(R.id.cl23, "setRotation", minute * 6);

            SimpleDateFormat hourFormat;
            String formattedHour;
            if (sharedPreferences.getBoolean("enable_24_hour_clock", false)) {
                hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
                formattedHour = WidgetUtils.formatTime(hourFormat);
            } else {
                hourFormat = new SimpleDateFormat("hh", Locale.getDefault());
                formattedHour = WidgetUtils.formatTime(hourFormat);
            }

            String formattedMinutes = new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());

            views.setTextViewText(R.id.cl1, formattedHour);
            views.setTextViewText(R.id.cl2, formattedMinutes);

            // Scale text size based on widget height
            float scale = maxHeight * 0.17f;
            views.setTextViewTextSize(R.id.cl1, TypedValue.COMPLEX_UNIT_DIP, scale);
            views.setTextViewTextSize(R.id.cl2, TypedValue.COMPLEX_UNIT_DIP, scale);


        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
