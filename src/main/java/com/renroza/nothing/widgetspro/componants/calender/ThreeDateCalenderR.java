package com.renroza.nothing.widgetspro.componants.calender;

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
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Home-screen provider that shows yesterday, today and tomorrow as bitmaps, each sized from the
 * widget's current dimensions.
 */
public class ThreeDateCalenderR extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider; null means no date/timezone receiver is
     * registered in this process.
     */
    public static ClockTickReceiver receiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "WidgetPrefs" file only records whether the theme service was started once for this
        // provider, apart from the default preferences read in updateWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The flag is set right after the start, so ThemeCheckerService is launched only on the
        // first update that sees it false.
        if (!prefs.getBoolean("ThreeDateCalenderR", false)){
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "ThreeDateCalenderR");
            WidgetUtils.putClassAndStart(ThreeDateCalenderR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "ThreeDateCalenderR", true);
        }
        // The static receiver is lost when the process dies, so each update registers it again if
        // needed, not only onEnabled.
        if (receiver == null) {
            registerReceiver2(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        // These actions reach this provider through its manifest registration; ACTION_TIME_TICK is
        // not handled here, so the three dates refresh only on date, clock or zone changes.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
        ) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDateCalenderR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerReceiver2(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering a receiver the context does not hold throws IllegalArgumentException; it
        // is swallowed, and receiver then keeps its old reference.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Registers on the application context so the receiver outlives the short-lived broadcast
     * context; the null check makes repeated calls harmless.
     */
    public static void registerReceiver2(Context context) {
        if (receiver == null) {
            receiver = new ClockTickReceiver(4);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // On API 33 and later a runtime receiver must declare its export state; this one stays
            // private to the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds the full RemoteViews for one widget id and pushes it; with null options only the base
     * layout and click intent are sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When this key is false in the default preferences, the widget shows the google_bar
        // layout with a store link instead of the calendar.
        boolean sharedPreferenceaaa = sharedPreferences.getBoolean("ThreeDateCalenderR", false);
        // Both thresholds come from user preferences, defaulting to 145 dp height and 200 dp width
        // cap.
        int SIZE_THRESHOLD = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int MAX_SIZE = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // The store link uses request code 0 with FLAG_UPDATE_CURRENT, so all widgets share one
        // PendingIntent, replaced on each build.
        if (!sharedPreferenceaaa) {
            views = new RemoteViews(context.getPackageName(), R.layout.google_bar);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.update_button, pendingIntent);
        } else {
            SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYouEnabled = themePrefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.three_date_calender_r_m);
                CalendarIntentHelper.setupCalendarIntent(context, views, R.id.main_top);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.three_date_calender_r);
                CalendarIntentHelper.setupCalendarIntent(context, views, R.id.main_top);
            }
        }
        // The sizing below targets views of the calendar layouts; on the google_bar layout those
        // ids may not exist.
        if (options != null) {

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int size;

            // Default mode: Apply thresholds
            if (minHeight < SIZE_THRESHOLD) {
                size = Math.min(minWidth, MAX_SIZE); // Cap size at MAX_SIZE
            } else {
                size = Math.min(minWidth, minHeight); // Use smaller dimension
            }


            // Every offset is a fraction of size in dp; at size 200 the dates sit 34 dp from start
            // and 24 dp from the edge.
            views.setViewLayoutMargin(R.id.big_date, RemoteViews.MARGIN_START, size * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_date, RemoteViews.MARGIN_TOP, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.left_text, RemoteViews.MARGIN_END, size * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.before_img, RemoteViews.MARGIN_START, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            // The two text markers are square, 0.025*size per side, e.g. 5 dp at size 200.
            views.setViewLayoutWidth(R.id.left_text, size * 0.025f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.left_text, size * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.small_date, RemoteViews.MARGIN_START, size * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.small_date, RemoteViews.MARGIN_BOTTOM, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.right_text, RemoteViews.MARGIN_END, size * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.after_img, RemoteViews.MARGIN_START, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.right_text, size * 0.025f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.right_text, size * 0.025f, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutMargin(R.id.first_text, RemoteViews.MARGIN_START, size * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.first_date, RemoteViews.MARGIN_START, size * 0.29f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.first_date, size * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.first_date, size * 0.045f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Size is recomputed the same way as above; both blocks must keep the same rule or margins
        // and text sizes will disagree.
        if (options != null) {
            // Get widget options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            int size;

            if (minHeight < SIZE_THRESHOLD) {
                size = Math.min(minWidth, MAX_SIZE); // Cap size at MAX_SIZE
            } else {
                size = Math.min(minWidth, minHeight); // Use smaller dimension
            }

            Calendar yesterdayCalendar = Calendar.getInstance();
            // One Calendar is walked through three days: -1 for yesterday, then +1 twice for today
            // and tomorrow, so the order of the add calls matters.
            yesterdayCalendar.add(Calendar.DATE, -1);

// Format the date as day of month and short weekday name
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd EEE", Locale.getDefault());
            String yesterdayDate = WidgetUtils.formatCalendar(yesterdayCalendar, dateFormat);

// Convert the date string to a bitmap
            Bitmap yesterdayDateBitmap = TextBitmapCreator.createTextBitmap(context, yesterdayDate, size * 0.1f, 4, 1, false);

// Update the ImageView with the bitmap
            views.setImageViewBitmap(R.id.before_img, yesterdayDateBitmap);

            yesterdayCalendar.add(Calendar.DATE, 1);


// Format the current day (today) the same way
            SimpleDateFormat dayNameFormat = new SimpleDateFormat("dd EEE", Locale.getDefault());
            String todayDayName = WidgetUtils.formatCalendar(yesterdayCalendar, dayNameFormat);

// Convert the day name to a bitmap
            Bitmap todayDaynameBitmap = TextBitmapCreator.createTextBitmap(context, todayDayName, size * 0.125f, 4, 3, false);

// Update the ImageView with the bitmap
            views.setImageViewBitmap(R.id.first_text, todayDaynameBitmap);

            yesterdayCalendar.add(Calendar.DATE, 1);

            String tomorrowDayName = WidgetUtils.formatCalendar(yesterdayCalendar, dayNameFormat);

// Convert the last day to a bitmap
            Bitmap tomorrowDayBitmap = TextBitmapCreator.createTextBitmap(context, tomorrowDayName, size * 0.1f, 4, 1, false);
// Update the ImageView with the bitmap
            views.setImageViewBitmap(R.id.after_img, tomorrowDayBitmap);





        }
        // Sent whether or not options were present, replacing the widget's whole view tree.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
