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
import com.renroza.nothing.widgetspro.activities.WidgetConfigActivityEventCountDown;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;

import receivers.TimeChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Countdown widget that shows the days left until a stored event date, along with its title and
 * date. All sizes scale from one square dimension.
 */
public class EventWidget2  extends AppWidgetProvider {

    /**
     * This receiver is static and shared by all instances. It is registered on the application
     * context so that it outlives each broadcast.
     */
    public static TimeChangeReceiver dateTimeReceiver;

    /**
     * Registers at most once per process. A null field means not registered, and a second call
     * does nothing.
     */
    public static void registerDateTimeReceiver(Context context) {
        if (dateTimeReceiver == null) {
            // The argument 26 is passed to TimeChangeReceiver unchanged. The R variant passes 27.
            dateTimeReceiver = new TimeChangeReceiver(26);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED); // Midnight update
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // On Android 13 and above, a runtime receiver must declare whether it is exported.
            // NOT_EXPORTED still receives these system broadcasts.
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
                // The field is cleared only after a successful unregister. If unregister throws,
                // the field stays set.
                context.getApplicationContext().unregisterReceiver(dateTimeReceiver);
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
        // The super call runs first, so the standard widget actions still dispatch to onUpdate and
        // the other lifecycle methods.
        super.onReceive(context, intent);
        // Check for time or timezone change broadcasts, which may signal date changes passing midnight
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, EventWidget2.class);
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
     * Builds one countdown widget. With null options only the layout and click target are set, and
     * no text is drawn.
     */
    public static void updateCountdownWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isVersionCorrect = prefs.getBoolean("EventWidget2", false);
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
// Apply mode and scaling thresholds

            if (minHeight < minHeightThreshold) {
                square = Math.min(minWidth, maxWidthForScaling);
            } else {
                square = Math.min(minWidth, minHeight);
            }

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
                // This formatter is created and then thrown away, so it has no effect.
                new SimpleDateFormat("MMM", Locale.getDefault());
                date = dateFormat.format(eventCalendar.getTime());

                // Calculate days remaining
                long diffMillis;
                long todayStart = AppUsageUtil.getMidnightTime(currentTimeMillis);
                targetMillis = AppUsageUtil.getMidnightTime(targetMillis);
                // A past date rolls to the same day in the current year, or into next year if that
                // is also past, so the event repeats every year.
                if (targetMillis < todayStart) {
                    Calendar eventCal = Calendar.getInstance();
                    eventCal.setTimeInMillis(targetMillis);
                    // A date of Feb 29 moved to a year without Feb 29 is normalized by the lenient
                    // Calendar to Mar 1.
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


            float scaleFactor = 0.11f;
            // All text sizes are fractions of square. With square 200 the sizes are: count 22,
            // "days left" 13.4, title 14, date 21.4.
            float textSize = square * scaleFactor;
// Generate bitmaps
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

            // Add space at the beginning and make it uppercase
            String daysLeftText = " days left".toUpperCase();
            Bitmap daysLeftBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    daysLeftText,
                    daysLeftTextSize,
                    26,
                    2,
                    false
            );

            // Title bitmap
            float scaleFactorTitle = 0.07f;
            float textSizeTitle = square * scaleFactorTitle;

            String title = savedTitle.toUpperCase();
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    title,
                    textSizeTitle,
                    26,
                    1,
                    false
            );

            float scaleFactorBottom = 0.107f;
            float textSizeBottom = square * scaleFactorBottom;

            Bitmap dayMonthBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    date.toUpperCase(),
                    textSizeBottom,
                    4,
                    3,
                    false
            );
// Update RemoteViews
            if (daysCountBitmap != null) views.setImageViewBitmap(R.id.iv_days_count, daysCountBitmap);
            if (daysLeftBitmap != null) views.setImageViewBitmap(R.id.days_left, daysLeftBitmap);
            if (titleBitmap != null) views.setImageViewBitmap(R.id.tv_title, titleBitmap);
            if (dayMonthBitmap != null) views.setImageViewBitmap(R.id.iv_event_date, dayMonthBitmap);

// Update widget sizes
            views.setViewLayoutWidth(R.id.widget_root, square, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_root, square, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.iv_emoji, square, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.iv_emoji, square, TypedValue.COMPLEX_UNIT_DIP);

            // Margins scale with square and are truncated to an int. With square 200 the top
            // margin is 30 and the start margin is 13.
            int titleTopMargin = (int) (square * 0.15f);
            views.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_TOP, titleTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_START, (int) (square * 0.065f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_START, (int) (square * 0.065f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_BOTTOM, (int) (square * 0.105f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_START, (int) (square * 0.05f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_BOTTOM, (int) (square * 0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_TOP, (int) (square * 0.032f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_START, (int) (square * 0.065f), TypedValue.COMPLEX_UNIT_DIP);


        }

        Intent configIntent = new Intent(context, WidgetConfigActivityEventCountDown.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the widget id as the request code keeps a separate PendingIntent for each widget,
        // so each one opens the config for its own id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
