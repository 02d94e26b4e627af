/*
 * Draws a large widget from three text bitmaps: the time, the date, and a fixed greeting. A square
 * container and the two vertical margins are all scaled from one size, taken from the widget's
 * reported dimensions. A process-wide ClockTickReceiver is registered lazily for minute ticks and
 * clock changes and cleared when the last instance goes. onUpdate, resizes and time broadcasts all
 * end in the static updateWidget, which rebuilds the full view tree for one id and pushes it. When
 * the default preferences do not enable this widget, a store-link placeholder layout replaces the
 * clock.
 */
package com.renroza.nothing.widgetspro.componants.clock_r;

import calendarwidgets.ClockTickReceiver;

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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Large clock widget with time, date and a fixed greeting, all rendered as bitmaps scaled from one
 * size; the catalogue's "Calender 10", twin of TimeDateLarge, kept fresh by ClockTickReceiver.
 */
public class TimeDateLargeR extends AppWidgetProvider {

    /**
     * Null until the first registration in this process. It is reset to null only after a
     * successful unregister in onDisabled.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * One receiver per process, registered on the application context.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {

            // The filter covers minute ticks as well as manual time, date and zone changes, so the
            // time and date bitmaps stay current.
            timeReceiver = new ClockTickReceiver(21);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 the export flag is required, and the receiver is kept private to the
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike the other clocks in this package, the one-time service start goes through
        // ServiceHelper instead of a preference flag kept here.
        ServiceHelper.startServiceIfNotStarted(context, TimeDateLargeR.class, ThemeCheckerService.class);

        if (timeReceiver == null) {
            // After a process restart the field is null while widgets remain placed, so each
            // update re-registers it if needed.
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Fires when the first instance is placed; the null check inside makes repeated calls do
        // nothing.
        registerTimeReceiver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Uses the Bundle that arrives with the resize, so the new size is drawn at once.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one widget. Sizing uses the same threshold rule as the other clocks, and finalSize
     * is a float so that the ratios below are applied without truncation.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the placeholder with the store link is shown until this key is set
        // true.
        boolean isWidgetEnabled = sharedPref.getBoolean("TimeDateLargeR", false);

        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.new_lock_error);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            // All instances share this one PendingIntent, because it uses request code 0 and
            // FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlockBox, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPref.getBoolean("material_you", false);
            int layoutId = isMaterialYou ? R.layout.time_date_large_r_material : R.layout.time_date_large_r;
            views = new RemoteViews(context.getPackageName(), layoutId);
            // The click target is clock_one, the same container that is made square below.
            ClockIntentHelper.setupClockIntent(context, views, R.id.clock_one);
        }

        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float finalSize;
            // Example: a widget of 180x250 gives min(180, 250) = 180, so the time size is 54 and
            // the date and greeting sizes are 19.8.
            if (minHeight < minHeightThreshold) {
                // Example: a 300x120 widget is below 145, giving min(300, 200) = 200, so the time
                // size is 60 and the date and greeting sizes are 22.
                finalSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                finalSize = Math.min(minWidth, minHeight);
            }

            // Giving height and width the same finalSize keeps the container square; missing size
            // keys read as 0 and collapse it.
            views.setViewLayoutHeight(R.id.clock_one, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock_one, finalSize, TypedValue.COMPLEX_UNIT_DIP);

            // Margin index 1 is the top margin of the greeting, and index 3 is the bottom margin
            // of the date, at 10% and 12% of finalSize in dp.
            views.setViewLayoutMargin(R.id.greeting_text, RemoteViews.MARGIN_TOP, finalSize * 0.10f, TypedValue.COMPLEX_UNIT_DIP);
            // At finalSize 200 the greeting sits 20 dp from the top and the date 24 dp from the
            // bottom.
            views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_BOTTOM, finalSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);

            // This is read on every render, so a format change shows on the next tick.
            boolean is24HourFormat = sharedPref.getBoolean("enable_24_hour_clock", false);

            // The separator and the zero padding make the time always five characters long, for
            // example "09:05".
            String finalTextTime = is24HourFormat ?
                    WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault()))
                    : WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault()));
            // The pattern gives the short weekday, the day of month and the short month in the
            // default locale; it is upper-cased below before drawing.
            String finalTextDate = WidgetUtils.formatNow(new SimpleDateFormat("EEE, dd MMM", Locale.getDefault()));

            // The time is drawn at 0.30 of finalSize, almost three times the 0.11 used for the
            // date and greeting; all three pass 4, 4 and false unchanged.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, finalTextTime, finalSize * 0.30f, 4, 4, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, finalTextDate.toUpperCase(), finalSize * 0.11f, 4, 4, false);
            // The greeting is fixed text and does not change with the time of day.
            Bitmap greetingBitmap = TextBitmapCreator.createTextBitmap(context, "HELLO!", finalSize * 0.11f, 4, 4, false);

            views.setImageViewBitmap(R.id.clock_digital, timeBitmap);
            views.setImageViewBitmap(R.id.date_text, dateBitmap);
            views.setImageViewBitmap(R.id.greeting_text, greetingBitmap);
        }

        // This is pushed even when the options are null, so the layout and click intent still
        // arrive without the bitmaps.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Any of these four actions redraws every placed instance; the superclass call has already
        // dispatched the standard widget actions.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeDateLargeR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregistering throws IllegalArgumentException, timeReceiver stays set, and
        // registerTimeReceiver will not register again in this process.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
