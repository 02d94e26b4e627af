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
import com.renroza.nothing.widgetspro.helper.TextCircleBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receiver.ClockReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Round clock widget that shows the time as one text bitmap drawn with a circle, redrawn on every
 * minute tick and on time, date and timezone changes.
 */
public class DigitalClockRounded3 extends AppWidgetProvider {

    public static ClockReceiver clockReceiver;

    /**
     * Registers at most once per process on the application context.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockReceiver(13);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter);
            }
        }
    }

    /**
     * With a null options bundle only the base layout is pushed, with no time bitmap.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // While the per-class unlock flag is false, the locked store-link layout is shown.
        boolean isPremium = sharedPreferences.getBoolean("DigitalClockRounded3", false);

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
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_rounded3_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.digi_oval);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_rounded3);
                ClockIntentHelper.setupClockIntent(context, views, R.id.digi_oval);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float targetSize;
            // Example: 250x120 with threshold 145 gives 200; 250x180 gives 180.
            if (minHeight < minHeightThreshold) {
                targetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                targetSize = Math.min(minWidth, minHeight);
            }

            // Apply size scaling
            views.setViewLayoutHeight(R.id.digi_oval, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            boolean isHt = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            String bestTime;

            if (isHt) {
                SimpleDateFormat hourFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());  // 24-hour format
                bestTime = WidgetUtils.formatTime(hourFormat24);

            } else {
                SimpleDateFormat hourFormat12 = new SimpleDateFormat("hh:mm", Locale.getDefault());  // 12-hour format
                bestTime = WidgetUtils.formatTime(hourFormat12);

            }

            // All absolute sizes are fractions of targetSize. Example: at 200 the text is 70, the
            // circle value 110, and the last two values 0 and 6.
            Bitmap time = TextCircleBitmapCreator.createTextBitmapWithCircleAbsoluteSize(context,
                    bestTime,
                    targetSize * 0.35f,
                    30,
                    3,
                    false,
                    true,
                    1,
                    5,
                    targetSize * 0.55f,
                    targetSize * 0.0f ,
                    targetSize * 0.03f
            );

            views.setImageViewBitmap(R.id.imageHour,time);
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
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance is redrawn with its stored options, so each keeps its own size.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockRounded3.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences internalStore = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme-checker broadcast is sent once, guarded by a flag in the private store.
        if (!internalStore.getBoolean("DigitalClockRounded3", false)) {
            Intent classIntent = WidgetUtils.createClassIntent(
                    context, ThemeCheckerService.class, "class_to", "DigitalClockRounded3"
            );
            WidgetUtils.sendClassBroadcast(DigitalClockRounded3.class,
                    classIntent,
                    "class_toup", context,
                    classIntent
            );
            WidgetPrefs.putBoolean(internalStore, "DigitalClockRounded3", true);
        }

        // Registers again after a process restart that left the static field null.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
