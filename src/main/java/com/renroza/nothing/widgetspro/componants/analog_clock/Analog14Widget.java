package com.renroza.nothing.widgetspro.componants.analog_clock;

import app.widget.receiver.WidgetReceiver;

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
import java.util.Locale;

/**
 * Clock widget with text time and date; a static, process-wide receiver refreshes it on every
 * minute tick and on clock changes.
 */
public class Analog14Widget extends AppWidgetProvider {

    /**
     * Lives only as long as the process; once the process is killed this is null again, and
     * onUpdate registers a fresh receiver.
     */
    public static WidgetReceiver clockReceiver;

    /**
     * Registered on the application context so it outlives the caller; the null check prevents a
     * second registration within the same process.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new WidgetReceiver(28);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 a dynamically registered receiver must declare whether it is
            // exported; the older overload has no flag parameter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog14Widget";
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog14Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        // Registers again here because onEnabled does not run again after a process restart.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds layout, sizes and the current time text; the time is baked into the views, so it
     * only changes when this method runs again.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetKey = "Analog14Widget";

        RemoteViews views;
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
            Intent promoIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
            PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.analog_14_material_you);
            ClockIntentHelper.setupClockIntent(context, views, R.id.clock_parent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog_14);
            ClockIntentHelper.setupClockIntent(context, views, R.id.clock_parent);
        }

        // Resize analog clock and text sizes based on widget size
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Defaults of 145 dp and 200 dp apply when these preferences are unset.
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            // Calculate scaled sizes
            int calculatedHeight = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // e.g. 200 dp gives a 200 dp clock, 16 dp text, 80 dp icons and 20 dp margins.
            float analogClockSize = calculatedHeight;
            float textSize = calculatedHeight * 0.08f; // 8% of the clock size
            float iconSize = analogClockSize / 2.5f; // Icons scale with the clock
            float paddingMargin = calculatedHeight * 0.1f; // 10% of the clock size for margins

            // Update views with dynamic sizes
            views.setViewLayoutHeight(R.id.clock, analogClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock, analogClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.top_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.bottom_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.textView, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setViewLayoutMargin(R.id.top_image, RemoteViews.MARGIN_TOP, paddingMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.bottom_image, RemoteViews.MARGIN_BOTTOM, paddingMargin, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Set time and date text
        boolean is24HourEnabled = sharedPreferences.getBoolean("enable_24_hour_clock", false);

        String timeString;
        // "hh" gives a 12-hour value with no AM/PM marker.
        if (is24HourEnabled) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeString = WidgetUtils.formatNow(timeFormat);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
            timeString = WidgetUtils.formatNow(timeFormat);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
        // Upper-cased with the default locale to match the locale used for the day and month
        // names.
        String dateString = WidgetUtils.formatNow(dateFormat).toUpperCase(Locale.getDefault());

        views.setTextViewText(R.id.textView, timeString);
        views.setTextViewText(R.id.tvDate, dateString);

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
        registerClockReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // A receiver registered in another process instance is unknown here and remains
        // unregistered.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The same provider class receives both the widget broadcasts and the clock broadcasts
        // from the dynamic receiver, so the action is checked first.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog14Widget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
