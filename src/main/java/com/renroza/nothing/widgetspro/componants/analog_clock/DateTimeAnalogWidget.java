package com.renroza.nothing.widgetspro.componants.analog_clock;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.widget.WidgetBroadcastReceiver;

/**
 * Clock widget with a separate hour, minute and date, each drawn into its own bitmap. The clock
 * and its spacing scale with the widget's size.
 */
public class DateTimeAnalogWidget extends AppWidgetProvider {
    /**
     * Shared across instances. Null means nothing is registered yet.
     */
    public static WidgetBroadcastReceiver timeReceiver;

    /**
     * Registers on the application context so the receiver outlives the provider call. A runtime
     * receiver is required to get ACTION_TIME_TICK.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {

            // Create the receiver for time updates
            timeReceiver = new WidgetBroadcastReceiver(0);

            // Listen for time, date and timezone changes
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // Register the receiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later require an export flag. System time broadcasts still reach
                // a NOT_EXPORTED receiver.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }

        }
    }

    /**
     * Rebuilds one instance. Sizing is applied only when options are present; with null options,
     * the layout keeps its XML sizes and the text bitmaps are not set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = sharedPreferences.getBoolean("DateTimeAnalogWidget", false);

        // Retrieve dynamic height and width thresholds
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widthThreshold = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.locked_widget_layout);

            // Set up an intent to open the Play Store page
            Intent openAppsPlayStore = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), openAppsPlayStore);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppsPlayStore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.radioButton, pendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.date_time_analog_widget_material_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_frame);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.date_time_analog_widget);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_frame);

            }
        }

        // Get the current time in the format of 12 or 24
        String formattedHour, formattedTime;
        boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

        if (is24HourFormat) {
            // The minutes are formatted with a separate Date, so the hour and minute can come from
            // different instants around a minute boundary.
            formattedHour = WidgetUtils.formatDate(new SimpleDateFormat("HH", Locale.getDefault()));
            formattedTime = new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());
            Log.d("Corvanajhokajfjba", "aa 24 valu thayu");
        } else {
            formattedHour = WidgetUtils.formatDate(new SimpleDateFormat("hh", Locale.getDefault()));
            formattedTime = new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());
            Log.d("Corvanajhokajfjba", "aa 12 valu thayu");

        }

        // Day name and day of month in the device locale, for example "Mon, 05".
        String formattedDate = WidgetUtils.formatDate(new SimpleDateFormat("EEE, dd", Locale.getDefault()));

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Decide scaling basis based on dynamically fetched values
            float baseSize;
            // For short widgets, width drives the size but is capped. For example, 300x100 gives
            // min(300,200)=200. Otherwise the smaller side is used, so 180x250 gives 180.
            if (minHeight < heightThreshold) {
                // Use width when height is less than dynamic threshold
                baseSize = Math.min(minWidth, widthThreshold);
            } else {
                // Use the smaller of width and height otherwise
                baseSize = Math.min(minWidth, minHeight);
            }

            // Set the dynamic size for the clock based on baseSize
            views.setViewLayoutWidth(R.id.analog_clock_frame, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.analog_clock_frame, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Scale other elements based on baseSize
            float textSize = baseSize * 0.09f;
            views.setImageViewBitmap(R.id.textView1, TextBitmapCreator.createTextBitmap(context, formattedHour, textSize, 23, 3, true));
            views.setImageViewBitmap(R.id.textView4, TextBitmapCreator.createTextBitmap(context, formattedTime, textSize, 23, 3, true));
            views.setImageViewBitmap(R.id.textView3, TextBitmapCreator.createTextBitmap(context, formattedDate, textSize, 23, 1, false));

            // Adjust margins dynamically based on baseSize
            float marginBetweenHoursAndTime = baseSize * 0.1f;
            // setViewLayoutMargin and setViewLayoutWidth exist only on Android 12 (API 31) and
            // later.
            views.setViewLayoutMargin(R.id.view2, RemoteViews.MARGIN_BOTTOM, marginBetweenHoursAndTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.view7, RemoteViews.MARGIN_TOP, marginBetweenHoursAndTime, TypedValue.COMPLEX_UNIT_DIP);

            float marginTextViewBottom = baseSize * 0.37f;
            views.setViewLayoutMargin(R.id.textView1, RemoteViews.MARGIN_START, marginTextViewBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textView4, RemoteViews.MARGIN_START, marginTextViewBottom, TypedValue.COMPLEX_UNIT_DIP);

            float marginTextView3Top = baseSize * 0.19f;
            views.setViewLayoutMargin(R.id.date_row, RemoteViews.MARGIN_START, marginTextView3Top, TypedValue.COMPLEX_UNIT_DIP);        }

        // Update the widget with the constructed RemoteViews
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the receiver when the last widget is disabled
        if (timeReceiver != null) {
            try {
                // Throws IllegalArgumentException if this process never registered it. The field
                // then stays non-null.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered

            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the receiver when the first widget is enabled
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The time broadcasts are handled after normal widget dispatch. Every instance is redrawn
        // with its stored options.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // Update all widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context,DateTimeAnalogWidget.class );
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Initialize SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service once for this widget type
        if (!sharedPref.getBoolean("DateTimeAnalogWidget", false)) {
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to","DateTimeAnalogWidget");
            WidgetUtils.runServiceAction(DateTimeAnalogWidget.class, serviceIntent, "class_toup",  context, serviceIntent);

            // Remember that the service has been started
            PrefsHelper.saveBoolean(sharedPref,"DateTimeAnalogWidget",true);
        }

        // Covers process restarts, where onEnabled is not called again but the static field has
        // been reset.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
