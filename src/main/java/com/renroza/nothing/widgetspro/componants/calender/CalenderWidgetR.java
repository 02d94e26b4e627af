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
 * Calendar widget showing the hour, minute, short day name and day of month as bitmaps. It is
 * redrawn on every minute tick.
 */
public class CalenderWidgetR extends AppWidgetProvider {

    /**
     * There is one receiver per process for all instances of this widget. Null means it is not
     * registered.
     */
    public static TimeChangeReceiver receiver;

    /**
     * Registers once, on the application context. ACTION_TIME_TICK cannot be declared in the
     * manifest, so a runtime receiver is the only way to get minute updates.
     */
    public static void registerTimeReceiver(Context context) {
        if (receiver == null) {
            receiver = new TimeChangeReceiver(7);

            // Tick covers normal minutes. The other three actions cover manual clock changes,
            // midnight and time-zone changes, which a tick would not reflect until the next
            // minute.
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Rebuilds and pushes the views for one id. Sizing and text are applied only when newOptions
     * is non-null.
     */
    public static void updateRWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isLicensedWidget = prefs.getBoolean("CalenderWidgetR", false);
        // Below this height (default 145 dp) the widget is treated as short and wide. Its size
        // then follows the width, capped at mergeCap (default 200 dp).
        int mergeThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int mergeCap = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews remoteViews;

        if (!isLicensedWidget) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {

            boolean showImage = prefs.getBoolean("material_you", false);

            if (showImage) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_r_you);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_r);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int size;

            // For example, at 250 x 120 dp the size is min(250, 200) = 200. At 180 x 160 dp it is
            // min(180, 160) = 160, which keeps the content square within the smaller side.
            if (minHeight < mergeThreshold) {
                size = Math.min(minWidth, mergeCap);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            // The margin scale is a percentage of size and defaults to 0. A value of 10 at size
            // 200 gives 20 dp top and bottom.
            int margin = prefs.getInt("widget1_margin_scale", 0);

            remoteViews.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_TOP, (margin / 100f) * size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_BOTTOM, (margin / 100f) * size, TypedValue.COMPLEX_UNIT_DIP);

            // Hour is pushed up and minute down from the centre, by 0.26 and 0.31 of size: 52 dp
            // and 62 dp at size 200.
            remoteViews.setViewLayoutMargin(R.id.hour, RemoteViews.MARGIN_BOTTOM, size * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minute, RemoteViews.MARGIN_TOP, size * 0.31f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);


            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // The patterns are locale-dependent. "hh" gives 01 to 12 with no AM/PM marker, and
            // "HH" gives 00 to 23.
            String day = WidgetUtils.formatNow(new SimpleDateFormat("EEE", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd", Locale.getDefault()));
            String Hour;
            if (is24HourFormat) {
                Hour = WidgetUtils.formatNow(new SimpleDateFormat("HH", Locale.getDefault()));
            } else {
                Hour = WidgetUtils.formatNow(new SimpleDateFormat("hh", Locale.getDefault()));
            }
            String Minute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));

            // The day and date are upper-cased before drawing. Hour and minute use a larger factor
            // (0.16, which is 32 dp at size 200) than the day and date text.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day.toUpperCase(), size * 0.13f, 4, 3, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), size * 0.15f, 4, 3, false);
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, Hour, size * 0.16f, 4, 4, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, Minute, size * 0.16f, 4, 4, false);

            remoteViews.setImageViewBitmap(R.id.day, dayBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
            remoteViews.setImageViewBitmap(R.id.hour, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.minute, minuteBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing recomputes size immediately from the new options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateRWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Any IllegalArgumentException from unregistering is swallowed, and the field is then left
        // unchanged.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (
                    IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // These match the registered filter. Every instance is redrawn on each minute tick.
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderWidgetR.class)) {
                updateRWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The first-run flag lives in the "WidgetPrefs" file, a separate store from the default
        // preferences that updateRWidget reads.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("CalenderWidgetR", false)) {
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "CalenderWidgetR");
            WidgetUtils.startServiceWithClass(CalenderWidgetR.class, intent, "class_toup", context, intent);
            WidgetPrefs.putBoolean(prefs, "CalenderWidgetR", true);
        }

        // The receiver is registered again if the process was restarted and the static field was
        // lost.
        if (receiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateRWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
