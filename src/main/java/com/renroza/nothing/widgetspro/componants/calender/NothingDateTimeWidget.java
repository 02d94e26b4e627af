/*
 * Draws a square calendar-and-clock widget in which the weekday, day of month, hour and minute are
 * each rendered as a text bitmap with sizes and margins scaled from the widget's bounds. onUpdate,
 * time broadcasts and resizes all lead into the static updateWidget, which chooses a layout from
 * two preference flags and rebuilds every view. One static receiver is registered for the minute
 * tick and for clock, date and zone changes, from onEnabled with onUpdate as a fallback, and is
 * released in onDisabled. onUpdate also sends a ThemeCheckerService intent through WidgetUtils
 * once and records that in the "WidgetPrefs" file.
 */
package com.renroza.nothing.widgetspro.componants.calender;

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

import receivers.TimeChangeReceiver;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Home-screen calendar and clock widget provider. Until the "NothingDateTimeWidget" preference is true it
 * shows a layout that opens the store listing. Once it is true it draws the day, date, hour and
 * minute as bitmaps sized from the widget's current bounds.
 *
 * Written as a twin of CalenderWidget: the widget catalogues and WidgetUpdater name this
 * widget and no file of it exists; it draws as CalenderWidget does, under its own unlock key
 * and time receiver (TimeChangeReceiver kind 11).
 */
public class NothingDateTimeWidget extends AppWidgetProvider {
    /**
     * Held in a static field so a single registered instance persists between broadcasts.
     * onDisabled clears it only after a successful unregister.
     */
    public static TimeChangeReceiver timeReceiver;
    /**
     * The application context is used so the registration is not bound to the short-lived Context
     * of a single callback.
     */
    public static void registerTimeReceiver(Context context) {
        // The null check makes repeated calls from onEnabled and onUpdate register the receiver
        // only once per process.
        if (timeReceiver == null) {
            timeReceiver = new TimeChangeReceiver(11);
            // ACTION_TIME_TICK is not delivered to receivers declared in the manifest, so it has
            // to come through this registration against the application context.
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 (TIRAMISU) a runtime receiver must state whether it is exported. The
                // return skips the legacy registration below, which would otherwise register the
                // receiver a second time.
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                return;
            }
            // Below API 33 the two-argument overload applies, since the export flag is not
            // available there.
            context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
        }
    }

    /**
     * Rebuilds the whole RemoteViews on every call. updateAppWidget replaces the previous views,
     * so every setting must be applied again each time. When options is null, only the layout and
     * click intent are set and no time bitmaps are drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This reads the default shared preferences, while onUpdate writes the flag into the
        // "WidgetPrefs" file. The two stores are separate.
        boolean showCalendarWidget1 = preferences.getBoolean("NothingDateTimeWidget", false);
        // The theme flag only matters once the widget flag is true; it selects between the two
        // calendar layouts.
        boolean materialYou = preferences.getBoolean("material_you", false);
        RemoteViews remoteViews;
        // The prompt layout is shown while the flag is false, and only its R.id.unlicensedLayout
        // gets a click intent.
        if (!showCalendarWidget1) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), appIntent);
            // FLAG_IMMUTABLE is required when targeting API 31 and later. FLAG_UPDATE_CURRENT lets
            // the extras of the existing request code 0 be refreshed.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, appPendingIntent);
        } else if (materialYou) {
            // The Material You and plain layouts differ only in resource, and both must contain
            // containert, day, date, hour and minute for the calls below.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_r_you);
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_r);
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        }
        if (options != null) {
            // Absent keys give 0 from getInt, which would make baseSize 0 and every margin and
            // text size 0.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale from their width (capped); taller ones from their smaller side
            int maxWidth= preferences.getInt("widget_max_width_for_scaling",200);
            int minHeightthresold= preferences.getInt("widget_min_height_threshold",145);
            int baseSize;
            // For example, a 250x110 dp widget is below the 145 threshold, so its base is min(250,
            // 200) = 200. A 180x300 dp widget is taller, so its base is its smaller side, 180. The
            // container is then forced to a square of baseSize.
            if (minHeight< minHeightthresold){
                baseSize = Math.min(minWidth, maxWidth);
            }else {
                baseSize = Math.min(minWidth, minHeight); //To Handle the complete square situation
            }

            remoteViews.setViewLayoutHeight(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Margins are fixed fractions of baseSize, so the layout keeps its proportions at any
            // size. At base 200 the hour gets a 52 dp bottom margin and the minute a 62 dp top
            // margin.
            remoteViews.setViewLayoutMargin(R.id.hour, RemoteViews.MARGIN_BOTTOM, baseSize * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minute, RemoteViews.MARGIN_TOP, baseSize * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
            // Date and day each get a 2% top and start inset, 4 dp at base 200, pinning them near
            // the top-start corner.
            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, baseSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, baseSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            boolean is24HourFormat = preferences.getBoolean("enable_24_hour_clock", false);
            // "EEE" gives the locale's short weekday name, which is upper-cased before drawing.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            String formattedDay = WidgetUtils.formatDate(dayFormat);
            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, baseSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, baseSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            // "dd" pads single-digit days with a leading zero, so the date bitmap always holds two
            // digits.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            String formattedDate = WidgetUtils.formatDate(dateFormat);
            // "hh" gives 12-hour values 01 to 12 with no AM/PM marker. "HH" gives 00 to 23.
            SimpleDateFormat hourFormat = new SimpleDateFormat(is24HourFormat ? "HH" : "hh", Locale.getDefault());
            String formattedHour = WidgetUtils.formatDate(hourFormat);
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String formattedMinute = WidgetUtils.formatDate(minuteFormat);
            // Text size is scaled from baseSize. At base 200 the day is 26 and the date 30, while
            // the hour and minute are each 32.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, formattedDay.toUpperCase(), baseSize * 0.13f, 4, 3, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, formattedDate.toUpperCase(), baseSize * 0.15f, 4, 3, false);
            // Hour and minute share the same size and trailing arguments, so the two digit pairs
            // render alike; day and date use a different fifth argument.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, formattedHour, baseSize * 0.16f, 4, 4, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, formattedMinute, baseSize * 0.16f, 4, 4, false);
            // Each bitmap goes to the ImageView of the same id whose margins were set above, so
            // size and position stay in step.
            remoteViews.setImageViewBitmap(R.id.day, dayBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
            remoteViews.setImageViewBitmap(R.id.hour, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.minute, minuteBitmap);
        }
        // This is reached on every path, including the locked layout and a null options bundle.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Opening the store prompt and setting the flag here happen only on the first update while
        // the flag is false. Because the flag is written straight after the intent is built, the
        // block does not run again on later updates.
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // A missing key reads as false, so the first onUpdate after install runs the block below.
        boolean showCalendarWidget = preferences.getBoolean("NothingDateTimeWidget", false);

        if (!showCalendarWidget) {
            // The intent names this widget under "class_to" and its class under "class_toup"
            // before WidgetUtils handles it.
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "NothingDateTimeWidget");
            WidgetUtils.addClassExtra(NothingDateTimeWidget.class, intent, "class_toup", context, intent);
            WidgetPrefs.putBoolean(preferences, "NothingDateTimeWidget", true);
        }
        // This repeats the registration done in onEnabled, because the static field is empty again
        // after the process restarts.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        // Each id uses its own stored options, so instances of different sizes are scaled
        // separately.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Called when the first instance is placed; the null check makes the later call from
        // onUpdate a no-op.
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Handles time broadcasts delivered to this provider and refreshes every placed instance.
        // Other actions are left to super.onReceive.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only ids bound to NothingDateTimeWidget are fetched, so other providers are not
            // redrawn by this broadcast.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NothingDateTimeWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }

    }

    @Override
    public final void onDisabled(Context context) {
        // After the last instance is gone, the per-minute redraws stop once the receiver is
        // unregistered.
        super.onDisabled(context);
        // This runs when the last instance is removed. An IllegalArgumentException means the
        // receiver was not registered in this process. In that case the field stays set.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // Clearing the field lets a later onEnabled register a new receiver.
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing sends new bounds, so the square size, margins and text sizes are all recomputed
        // from them.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

}
