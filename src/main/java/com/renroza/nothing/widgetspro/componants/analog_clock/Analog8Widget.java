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
import java.util.Date;
import java.util.Locale;

/**
 * Digital-plus-analog clock widget. The time text is drawn into a bitmap, so it has to be redrawn
 * on every minute tick through a runtime receiver.
 */
public class Analog8Widget extends AppWidgetProvider {
    /**
     * Shared by all instances. It is null whenever no receiver is registered, and each method
     * checks it to avoid registering twice.
     */
    public static WidgetReceiver timeReceiver;

    /**
     * ACTION_TIME_TICK is only delivered to receivers registered at runtime, so it is registered
     * on the application context so that it outlives this short-lived provider call. The receiver
     * is lost if the process dies; onUpdate registers it again when that happens.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {

            // Create the receiver for time updates
            timeReceiver = new WidgetReceiver(29);

            // Listen for time, date and timezone changes
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // Register the receiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 on, a runtime receiver must declare whether it is exported.
                // These are system broadcasts, so NOT_EXPORTED still receives them.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }

        }
    }

    /**
     * Rebuilds one instance from scratch, including the lock state, the layout variant and the
     * time bitmap. When newOptions is null, a fixed 20 text size is used instead of one derived
     * from width.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!sharedPreferences.getBoolean("Analog8Widget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.locked_widget_layout);

            // Set up an intent to open the Play Store page
            Intent openAppsPlayStore = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), openAppsPlayStore);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppsPlayStore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.radioButton, pendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_8_clock_material_you);
                // The whole frame is passed as the clock view here, in place of the R.id.clock
                // used elsewhere.
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_frame);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_8_clock);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_frame);
            }
        }

        String formattedDate;
        // The key is absent by default, which gives 12-hour "hh:mm", for example "03:07". No AM/PM
        // marker is added.
        boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
        // Get the current time in the format of 12 or 24
        SimpleDateFormat format;

        if (is24HourFormat) {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24-hour format
            formattedDate = format.format(new Date());
            Log.d("Corvanajhokajfjba", "aa 24 valu thayu");
        } else {
            format = new SimpleDateFormat("hh:mm", Locale.getDefault()); // 12-hour format
            formattedDate = format.format(new Date());
            Log.d("Corvanajhokajfjba", "aa 12 valu thayu");
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Integer division happens before Math.round, so the result is already truncated. For
            // example, 150/75 gives 2 and 149/75 gives 1. These values are only logged.
            int row = Math.round(minHeight / 75);
            int column = Math.round(minWidth / 75);
            Log.d("Analog8WidgetTikdi", "DIMENSION " + minHeight + "x" + minWidth);
            PrefsHelper.logDimensions(row, column, "ROW_COLUMN ", "x", "Analog8WidgetTikdi");


            // Calculate text size dynamically based on minWidth
            float textSize = minWidth * 0.1f;
            // Create a bitmap for the formatted date text
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, formattedDate, textSize,4,3,false);
            views.setImageViewBitmap(R.id.textView1, textBitmap);
        }else {
            // Use a default text size
            float textSize = 20f;
            // Create a bitmap for the formatted date text
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, formattedDate, textSize,4,3,false);
            views.setImageViewBitmap(R.id.textView1, textBitmap);
        }
        // Update the widget with the constructed RemoteViews
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing triggers an immediate redraw with the new size, without waiting for the next
        // tick.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the receiver when the last widget is disabled
        if (timeReceiver != null) {
            try {
                // Throws IllegalArgumentException if this process never registered it, for example
                // after a restart. The field stays non-null in that case.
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
        // The superclass dispatches the normal widget callbacks first, and the time broadcasts are
        // then handled here.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // Update all widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog8Widget.class);
            for (int appWidgetId : appWidgetIds) {
                // The stored options are fetched per id, so the text size still follows each
                // instance's width on ticks.
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Initialize SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service once for this widget type
        if (!sharedPref.getBoolean("Analog8Widget", false)) {
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to","Analog8Widget");
            WidgetUtils.runServiceAction(Analog8Widget.class, serviceIntent, "class_toup",  context, serviceIntent);


            // Remember that the service has been started
            PrefsHelper.saveBoolean(sharedPref,"Analog8Widget",true);
        }

        // Registers the receiver again when onEnabled was not run in this process, for example
        // after the process was killed.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
