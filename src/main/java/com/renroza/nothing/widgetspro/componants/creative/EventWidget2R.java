package com.renroza.nothing.widgetspro.componants.creative;

import com.renroza.nothing.widgetspro.helper.AppUsageUtil;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetConfigActivityEventCountDownResp;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;

import receivers.TimeChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This is the responsive variant of the countdown widget. It adds a vertical margin that comes
 * from a preference, and it leaves the root size to the layout.
 */
public class EventWidget2R extends AppWidgetProvider {

    /**
     * This static receiver is separate from EventWidget2's receiver, so each provider registers
     * its own.
     */
    public static TimeChangeReceiver dateTimeReceiver;

    public static void registerDateTimeReceiver(Context context) {
        if (dateTimeReceiver == null) {
            // The argument 27 is passed to TimeChangeReceiver unchanged.
            dateTimeReceiver = new TimeChangeReceiver(27);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED); // Midnight update
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // On Android 13 and above, the receiver must declare whether it is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateTimeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateTimeReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateTimeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateTimeReceiver);
                // The field is nulled only after a successful unregister, so a failed unregister
                // leaves it set.
                dateTimeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was probably not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure receiver is registered even if onEnabled wasn't called for existing widgets
        if (dateTimeReceiver == null) {
            registerDateTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateCountdownWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call is kept so that the standard widget actions still reach onUpdate.
        super.onReceive(context, intent);
        // Check for time or timezone change broadcasts, which may signal date changes passing midnight
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, EventWidget2R.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateCountdownWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateCountdownWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("widget_date_" + appWidgetId);
            editor.remove("widget_title_" + appWidgetId);
        }
        editor.apply();
    }


    /**
     * Renders one responsive countdown widget. With null options only the layout and click target
     * are set.
     */
    public static void updateCountdownWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isVersionCorrect = prefs.getBoolean("EventWidget2R", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Retrieve saved date from SharedPreferences using Unix timestamp
        long savedDateMillis = widgetPrefs.getLong("widget_date_" + appWidgetId, 0);

        String savedTitle = widgetPrefs.getString("widget_title_" + appWidgetId, "My Event");
        @SuppressLint("RemoteViewLayout") RemoteViews views = null;
        if (!isVersionCorrect){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            String url = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        }else {
            if (isMaterialYou){
                views = new RemoteViews(context.getPackageName(), R.layout.event_widget2_you);
            }else{
                views = new RemoteViews(context.getPackageName(), R.layout.event_widget2_r);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int square;

            // This uses the same square rule as EventWidget2. Short widgets are capped by width up
            // to a preference that defaults to 200.
            if (minHeight < minHeightThreshold) {
                square = Math.min(minWidth, maxWidthForScaling);
            } else {
                square = Math.min(minWidth, minHeight);
            }

            // The preference is a percentage of square. It defaults to 0, which gives no margin.
            // For example, 5% of 200 gives a margin of 10 dp at the top and bottom.
            float scaleFactor = (float)(prefs.getInt("widget1_margin_scale", 0)) / 100f;
            float marginSize = square * scaleFactor;

            views.setViewLayoutMargin(R.id.widget_root, RemoteViews.MARGIN_TOP, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_root, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            long currentTimeMillis = System.currentTimeMillis();
            long targetMillis;
            String date = "";

            String days;
            long daysRemaining = 0;
            if (savedDateMillis > 0) {
                targetMillis = savedDateMillis;
                // Set date text
                Calendar eventCalendar = Calendar.getInstance();
                eventCalendar.setTimeInMillis(targetMillis);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                // This formatter is unused and has no effect.
                new SimpleDateFormat("MMM", Locale.getDefault());
                date = dateFormat.format(eventCalendar.getTime());

                // Calculate days remaining
                long diffMillis;
                long todayStart = AppUsageUtil.getMidnightTime(currentTimeMillis);
                targetMillis = AppUsageUtil.getMidnightTime(targetMillis);
                // A past date moves forward to its next yearly occurrence, so the count never goes
                // negative.
                if (targetMillis < todayStart) {
                    Calendar eventCal = Calendar.getInstance();
                    eventCal.setTimeInMillis(targetMillis);
                    eventCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    if (eventCal.getTimeInMillis() < todayStart) {
                        eventCal.add(Calendar.YEAR, 1);
                    }
                    targetMillis = eventCal.getTimeInMillis();
                }
                diffMillis = targetMillis - todayStart;

                // Both ends are at the start of a day, so rounding counts whole calendar days.
                daysRemaining = Math.round(diffMillis / (double) TimeUnit.DAYS.toMillis(1));

            }
            days = String.valueOf(daysRemaining);


            float daysCountScale = 0.11f;
            // With square 200 the day count text size is 22.
            float textSize = square * daysCountScale;


            Bitmap daysCountBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    days,
                    textSize,
                    4,
                    3,
                    false
            );

            float daysLeftScale = 0.067f;
            float daysLeftTextSize = square * daysLeftScale;

            String daysLeftText = " days left".toUpperCase();
            Bitmap daysLeftBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    daysLeftText,
                    daysLeftTextSize,
                    26,
                    2,
                    false
            );

            float titleScale = 0.07f;
            float titleTextSize = square * titleScale;


            String title = savedTitle.toUpperCase();
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    title,
                    titleTextSize,
                    26,
                    1,
                    false
            );

            float dateScale = 0.107f;
            float dateTextSize = square * dateScale;

            Bitmap dayMonthBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    date.toUpperCase(),
                    dateTextSize,
                    4,
                    3,
                    false
            );

            if (daysCountBitmap != null) views.setImageViewBitmap(R.id.iv_days_count, daysCountBitmap);
            if (daysLeftBitmap != null) views.setImageViewBitmap(R.id.days_left, daysLeftBitmap);
            if (titleBitmap != null) views.setImageViewBitmap(R.id.tv_title, titleBitmap);
            if (dayMonthBitmap != null) views.setImageViewBitmap(R.id.iv_event_date, dayMonthBitmap);

            // Only the emoji is forced square here. The root keeps its size from the layout.
            views.setViewLayoutWidth(R.id.iv_emoji, square, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.iv_emoji, square, TypedValue.COMPLEX_UNIT_DIP);

            // With square 200 these margins come to 30, 13, 13, 6, 13, 21, 10 and 6 dp.
            int tvmargintop = (int) (square * 0.15f);
            int tvmarginstart = (int) (square * 0.065f);

            int ivmarginstart = (int) (square * 0.065f);
            int ividmargintop = (int) (square * 0.032f);
            int ividmarginstart = (int) (square * 0.065f);

            int ivbottommargin1 = (int) (square * 0.105f);
            int ivstartmargin1 = (int) (square * 0.05f);
            int ivbottommargin2 = (int) (square * 0.03f);

            views.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_TOP, tvmargintop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_START, tvmarginstart, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_START, ivmarginstart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_BOTTOM, ivbottommargin1, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_START, ivstartmargin1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_BOTTOM, ivbottommargin2, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_TOP, ividmargintop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_START, ividmarginstart, TypedValue.COMPLEX_UNIT_DIP);


        }

        Intent configIntent = new Intent(context, WidgetConfigActivityEventCountDownResp.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is the request code, so each widget's config intent keeps its own extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
