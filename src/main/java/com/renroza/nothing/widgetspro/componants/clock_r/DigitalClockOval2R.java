package com.renroza.nothing.widgetspro.componants.clock_r;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receivers.TimeChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * App widget provider for the oval digital clock. It sets both the analog hand rotations and the
 * text time on every tick.
 */
public class DigitalClockOval2R extends AppWidgetProvider {

    public static TimeChangeReceiver tickReceiver;

    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            // Unlike the alarm bar, this filter has no next-alarm action, since this widget shows
            // no alarm data.
            tickReceiver = new TimeChangeReceiver(6);
            IntentFilter filter = WidgetUtils.createFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From API 33 the receiver is registered as not exported. Older versions use the plain
            // call.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetStates = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "DigitalClockOval2R";
        // This one-time flag is keyed by the class name, so the theme service starts only on the
        // very first update.
        if (!widgetStates.getBoolean(widgetKey, false)) {
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "DigitalClockOval2R");
            WidgetUtils.startWithClassExtra(DigitalClockOval2R.class, intent, "class_toup", context, intent);
            WidgetPrefs.putBoolean(widgetStates, widgetKey, true);
        }

        // Register the tick receiver if it hasn't been registered yet
        if (tickReceiver == null) {
            // This covers a process restart after onEnabled, when the static receiver field is
            // null again.
            registerTickReceiver(context);
        }

        // Update each widget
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
        // Register the tick receiver when the first widget is added
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the tick receiver when the last widget is removed
        if (tickReceiver != null) {
            try {
                // The field is set to null only after unregistering succeeds, so a failed attempt
                // leaves it as it was.
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every instance of this widget is redrawn on each tick or time change.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockOval2R.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Builds the view for one widget id. Without options, no sizing, hands or time text are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views = null;

        // A preference keyed by the class name chooses between the store-link placeholder and the
        // clock layouts.
        boolean isLicensed = prefs.getBoolean("DigitalClockOval2R", false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent mainClick = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), mainClick);
            PendingIntent mainPending = PendingIntent.getActivity(context, 0, mainClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, mainPending);

        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_oval2_r_you);
                ClockIntentHelper.setupClockIntent(context , views,R.id.simpleAnalogClockss);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_oval2_r);
                ClockIntentHelper.setupClockIntent(context , views,R.id.simpleAnalogClockss);
            }
        }

        if (options != null) {
            // Every dimension below scales from this value. It is capped by the preference,
            // default 72.
            int minWidth = WidgetUtils.getWidgetSize(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeightPref = prefs.getInt("pref_oval_max_height", 72);

            Log.d("Check value" , String.valueOf(maxHeightPref));

            // Clamp the minWidth to the preference max height
            if (minWidth > maxHeightPref){
                minWidth = maxHeightPref;
            }
            // Adjust the clock height based on the calculated or clamped minWidth
            views.setViewLayoutHeight(R.id.simpleAnalogClockss, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Scale text size with the widget height
            float textSize = minWidth * 0.18f;
            views.setTextViewTextSize(R.id.memory_label, TypedValue.COMPLEX_UNIT_DIP, textSize); // Adjust memory_label text size
            views.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, textSize); // Adjust time text size
            views.setViewLayoutMargin(R.id.main_rt, RemoteViews.MARGIN_START, minWidth * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.data_icon, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.data_icon, minWidth * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            Calendar calendar = Calendar.getInstance();
            // HOUR is the 12-hour field, 0–11, so the rotation stays below 360° whatever the
            // display format.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.get(Calendar.SECOND);

            // Calculate rotations for hour and minute hands
            float hourRotation = (hour * 30 + minute * 0.5f); // 30 degrees per hour + minute adjustment
            float minuteRotation = minute * 6; // 6 degrees per minute

            // Set rotation for the hands of the analog clock
            views.setFloat(R.id.simpleAnalogClock, "setRotation", hourRotation);
            views.setFloat(R.id.simpleAnalogClock2, "setRotation", minuteRotation);

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
            // Lowercase "hh" gives 12-hour time without an AM/PM marker.
            String timeFormat = is24HourFormat ? "HH:mm" : "hh:mm";
            String formattedTime = WidgetUtils.formatCurrent(new SimpleDateFormat(timeFormat, Locale.getDefault()));
            // Set the formatted time in the 'time' TextView
            views.setTextViewText(R.id.time, formattedTime);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
