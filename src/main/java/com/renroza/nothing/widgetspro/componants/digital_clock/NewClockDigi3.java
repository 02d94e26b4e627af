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

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

/**
 * Widget provider for the third digital clock style; renders the time as two stacked bitmaps and
 * the date as text, and keeps them current through a shared time receiver.
 */
public class NewClockDigi3 extends AppWidgetProvider {
    /**
     * Maps each widget id to twice the computed text container size; entries are put on each sized
     * update and never removed in this class.
     */
    public static final ConcurrentHashMap<Integer, Integer> sizes = new ConcurrentHashMap<>();

    public static ClockTickReceiver timeReceiver;  // Shared receiver for time broadcasts

    /**
     * Registers at most one receiver per process; a second call is a no-op while timeReceiver is
     * non-null, so duplicate registration cannot happen through this method.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(1);

            // Dynamically register the receiver
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 a dynamically registered receiver must declare whether it is
            // exported; these are system broadcasts, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registering on the application context keeps the receiver alive beyond the
                // short-lived context passed to the provider callbacks.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Fallback for older versions
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Rebuilds the whole widget for one id; the enabled flag is read from default shared
     * preferences, separate from the "WidgetPrefs" file that onUpdate writes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Check if widget is enabled
        boolean enableClocks = sharedPreferences.getBoolean("NewClockDigi3", false);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // When the clock is not enabled, the empty view links to the store page, but the time and
        // date steps below still run against that layout.
        if (!enableClocks) {
            // Show the default empty view
            views = new RemoteViews(context.getPackageName(), R.layout.emptyview);

            // Play Store link
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.emptylayout, playStorePendingIntent);
        } else {
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                // Clock Material you
                views = new RemoteViews(context.getPackageName(), R.layout.digiclock_three_material);
                ClockIntentHelper.setupClockIntent(context, views, R.id.date_and_alarm_container);
            } else {
                // Clock
                views = new RemoteViews(context.getPackageName(), R.layout.digiclock_three_layout);
                ClockIntentHelper.setupClockIntent(context, views, R.id.date_and_alarm_container);
            }
        }

        // Get 12-hour or 24-hour preference
        boolean use24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
        // "Hmm" and "hmm" drop the hour's leading zero, so 9:05 gives "905" while 21:05 gives
        // "2105" or "905".
        String currentTime = use24HourFormat
                ? WidgetUtils.formatTime(new SimpleDateFormat("Hmm", Locale.getDefault()))  // 24-hour format
                : WidgetUtils.formatTime(new SimpleDateFormat("hmm", Locale.getDefault()));     // 12-hour format

        // Formatting the date as "day, date month"
        String currentDate = WidgetUtils.formatTime(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));

        // Update UI based on widget size
        if (options != null) {
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Adjust column and row span calculations
            int minSpan = 70; // cell size in dp
            // Each cell is taken as 70 dp with 30 dp of slack; for example 110 dp high gives
            // (110+30)/70 = 2 rows. Integer division already floors, and max keeps the divisor at
            // least 1 so the spacing below never divides by zero.
            int rowSpan = Math.max(1, (int) Math.floor((heightDp + 30) / minSpan));
            int colSpan = Math.max(1, (int) Math.floor((widthDp + 30) / minSpan));

            // Calculate responsive dimensions
            int widthSpacing = widthDp / colSpan;
            int heightSpacing = heightDp / rowSpan;
            // Uses the larger per-cell spacing minus 4 dp; for example 180x110 dp gives 2 columns
            // and 2 rows, spacings 90 and 55, so the container is 86.
            int textContainerSize = Math.max(widthSpacing, heightSpacing) - 4;
            // Stores twice the container size, so the 86 example records 172 for this widget id.
            sizes.put(appWidgetId, textContainerSize * 2);
            float responsiveScale = textContainerSize;

            // Set responsive text margins
            views.setViewLayoutMargin(R.id.date_view, RemoteViews.MARGIN_TOP,
                    (int) (responsiveScale * 0.09f), TypedValue.COMPLEX_UNIT_DIP);
            // Both time rows use the same top margin so the two bitmaps line up; only the bitmap
            // arguments differ.
            views.setViewLayoutMargin(R.id.time_view_top, RemoteViews.MARGIN_TOP,
                    (int) (responsiveScale * 0.5f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time_view_bottom, RemoteViews.MARGIN_TOP,
                    (int) (responsiveScale * 0.5f), TypedValue.COMPLEX_UNIT_DIP);

            // Responsive text size
            views.setTextViewTextSize(R.id.date_view, TypedValue.COMPLEX_UNIT_DIP,
                    (int) (responsiveScale * 0.328f));

            // Calculate dynamic time text size
            int timeTextSize = (int) (responsiveScale * 2.38f);

            // The top and bottom bitmaps share text and size and differ only in the two numeric
            // arguments, 15 and 2 against 16 and 4.
            Bitmap timeBitmapTop = TextBitmapCreator.createTextBitmap(
                    context,
                    currentTime.toUpperCase(),
                    timeTextSize,
                    15,
                    2,
                    false
            );
            Bitmap timeBitmapBottom = TextBitmapCreator.createTextBitmap(
                    context,
                    currentTime.toUpperCase(),
                    timeTextSize,
                    16,
                    4,
                    false
            );

            views.setImageViewBitmap(R.id.time_view_top, timeBitmapTop);
            views.setImageViewBitmap(R.id.time_view_bottom, timeBitmapBottom);
        }

        // Set the date text
        views.setTextViewText(R.id.date_view, currentDate);

        // Replaces the widget's full view state; every setting must be applied before this call,
        // since nothing from an earlier update carries over.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize changes the span and scale math, so the widget is rebuilt at once rather than
        // waiting for the next tick.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget when options change
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in "WidgetPrefs", not the default preferences read by updateWidget, so
        // setting it here does not enable the clock layout.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean enableWidget = sharedPreferences.getBoolean("NewClockDigi3", false);
        // The theme service handoff runs only once; after the flag is written, later updates skip
        // it.
        if (!enableWidget) {
            // First update: hand this widget over to the theme checker service
            Intent widgetThemeIntent =
                    WidgetUtils.createIntent(context,
                            ThemeCheckerService.class,
                            "class_to",
                            "NewClockDigi3");
            WidgetUtils.sendBroadcastIntent(
                    NewClockDigi3.class,
                    widgetThemeIntent,
                    "class_toup",
                    context,
                    widgetThemeIntent
            );

            // Mark the widget as enabled
            PrefsHelper.putBoolean(sharedPreferences, "NewClockDigi3", true);
        }
        // onEnabled may not run again after the process restarts, so the receiver is registered
        // here too; registerTimeReceiver already ignores repeat calls.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Register time receiver when widget is first added
        registerTimeReceiver(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget actions first; time broadcasts reach this
        // provider's onReceive only when they are delivered to it.
        super.onReceive(context, intent);
        // Handle time-related broadcasts manually
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            // Update widgets when time-related events occur
            Class<?> CLASS = NewClockDigi3.class;
            // Refreshes every instance of this provider, because one tick affects all of them.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(context, CLASS, AppWidgetManager.getInstance(context));
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // The receiver is unregistered only when the last instance is removed, since it is shared
        // by all of them.
        super.onDisabled(context);
        // Clean up the time receiver
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // Cleared only after a successful unregister; if unregister throws, the field
                // keeps its value and registerTimeReceiver will not register again.
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }
}
