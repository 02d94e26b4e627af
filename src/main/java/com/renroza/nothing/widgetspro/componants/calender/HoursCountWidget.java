package com.renroza.nothing.widgetspro.componants.calender;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import receivers.TimeChangeReceiver;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import java.util.Calendar;

import widgetids.WidgetUtils;

/**
 * 24 colored dots visually representing the remaining hours left of the day.
 */
public class HoursCountWidget extends AppWidgetProvider {

    /**
     * Log tag for this widget.
     */
    private static final String MAIN_TAG = "HoursCountWidgetTAG";

    /**
     * There is one receiver per process. It is registered in onUpdate, since this class has no
     * onEnabled.
     */
    public static TimeChangeReceiver receiver;

    /**
     * Draws the remaining time today as text plus 24 dots. Each dot is white for a past hour, red
     * for the current hour and grey for a future hour.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isLicensedWidget = prefs.getBoolean("HoursCountWidget", false);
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
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget_you);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.main_hours);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.main_hours);
            }
        }
        // newOptions is read directly, with no null branch as in the calendar widgets. The callers
        // here always pass options from AppWidgetManager.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        float size;

        // The same sizing rule as CalenderWidgetR: for a short widget the size is the width capped
        // by mergeCap, otherwise the smaller side. For example, 300 x 100 dp gives 200.
        if (minHeight < mergeThreshold) {
            size = Math.min(minWidth, mergeCap);
        } else {
            size = Math.min(minWidth, minHeight);
        }

        remoteViews.setViewLayoutHeight(R.id.main_hours, size, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutWidth(R.id.main_hours, size, TypedValue.COMPLEX_UNIT_DIP);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        int remainingHours;
        int remainingMinutes;

        // The time is counted to midnight. At 14:20 that leaves 9 h 40 m, and at 14:00 exactly it
        // leaves 10 h 0 m, so minutes never read 60. At 00:00 the result is 24 h.
        if (currentMinute > 0) {
            remainingHours = 23 - currentHour;
            remainingMinutes = 60 - currentMinute;
        } else {
            remainingHours = 24 - currentHour;
            remainingMinutes = 0;
        }

        String remainingTimeText = WidgetPrefs.formatPair("H ", "M", remainingHours, remainingMinutes);
        String remainingLabel = "remaining";
        String dayLabel = "day";

        // The text sizes are fractions of size: at 200 dp they are 21, 13 and 21 dp.
        Bitmap remainingTimeBitmap = TextBitmapCreator.createTextBitmap(context, remainingTimeText, size * 0.105f, 4, 3, false);
        Bitmap remainingLabelBitmap = TextBitmapCreator.createTextBitmap(context, remainingLabel.toUpperCase(), size * 0.065f, 26, 1, false);
        Bitmap dayLabelBitmap = TextBitmapCreator.createTextBitmap(context, dayLabel.toUpperCase(), size * 0.105f, 4, 2, false);

        remoteViews.setImageViewBitmap(R.id.remaining_hours_text, remainingTimeBitmap);
        remoteViews.setImageViewBitmap(R.id.remaining_text, remainingLabelBitmap);
        remoteViews.setImageViewBitmap(R.id.days_text, dayLabelBitmap);

        // rh
        remoteViews.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_END, size * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

        // r
        remoteViews.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_TOP, size * 0.135f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_END, size * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        // d
        remoteViews.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_START, size * 0.065f, TypedValue.COMPLEX_UNIT_DIP);

        //dots
        remoteViews.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_TOP, size * 0.34f, TypedValue.COMPLEX_UNIT_DIP);

        // At size 200 each dot is 10 dp with 1.25 dp padding. The padding is truncated to 1 when
        // cast to int, and it is applied in pixels, not dp.
        float baseDotSize = size / 20f;
        float baseDotPadding = baseDotSize / 8f;
        for (int hour = 0; hour < 24; hour++) {
            // The dot views are looked up by name from the hour number. If no such id exists,
            // getIdentifier returns 0 and that hour is skipped.
            int dotId = context.getResources().getIdentifier(PaintFactory.concat(hour, "hour_dot_"), "id", context.getPackageName());
            if (dotId != 0) {
                remoteViews.setViewLayoutWidth(dotId, baseDotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(dotId, baseDotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewPadding(dotId, (int) baseDotPadding, (int) baseDotPadding, (int) baseDotPadding, (int) baseDotPadding);
                // HOUR_OF_DAY runs from 0 to 23, so exactly one dot is red at any time.
                if (hour < currentHour) {
                    remoteViews.setImageViewResource(dotId, R.drawable.white_dot_r2);
                } else if (hour == currentHour) {
                    remoteViews.setImageViewResource(dotId, R.drawable.red_dot_r);
                } else {
                    remoteViews.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                }
            }
        }

        // A tap on the dot grid launches a launcher activity. With request code 0 and
        // FLAG_UPDATE_CURRENT, this intent is kept distinct from the calendar intent only by its
        // content.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.hours_dots_grid, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Each id is updated with its own stored options, so every instance keeps its own size.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize recomputes the dot and text sizes from the new options.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister. If the receiver was not
        // registered, the error is logged and the field is left as it was.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException received) {
                Log.e(MAIN_TAG, "Time receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Date-changed is not included here because the tick at midnight already redraws the
        // widget, and the dots depend only on the hour.
        if (Intent.ACTION_TIME_TICK.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HoursCountWidget.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The first-run flag is read from the "WidgetPrefs" file, a separate store from the
        // default preferences that updateWidget reads.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        boolean isLicensedWidget = prefs.getBoolean("HoursCountWidget", false);

        Log.d(MAIN_TAG, "Hours Count Widget Update");

        if (!isLicensedWidget) {
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "HoursCountWidget");
            WidgetUtils.startServiceWithClass(HoursCountWidget.class, intent, "class_toup", context, intent);
            WidgetPrefs.putBoolean(prefs, "HoursCountWidget", true);
        }

        // The receiver is registered here on every update while the field is null, so it survives
        // a process restart. The application context keeps it alive beyond this call.
        if (receiver == null) {
            receiver = new TimeChangeReceiver(15);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // Register the BroadcastReceiver to listen for the specified intent actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
