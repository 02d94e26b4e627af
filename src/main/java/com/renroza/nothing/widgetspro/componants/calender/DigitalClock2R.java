package com.renroza.nothing.widgetspro.componants.calender;

import receivers.BatteryStateReceiver;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Variant of DigitalClock2 with its own layouts, preference keys and receiver, and slightly
 * different margins; it does not size the date container itself.
 */
public class DigitalClock2R extends AppWidgetProvider {
    /**
     * One receiver per process for this provider class; null means none is registered.
     */
    public static BatteryStateReceiver dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "WidgetPrefs" flag only records that the service has started; updateWidget reads a
        // different flag from the default preferences.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isWidgetEnabled = prefs.getBoolean("DigitalClock2R", false);

        if (!isWidgetEnabled) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "DigitalClock2R");
            WidgetUtils.putClassAndStart(DigitalClock2R.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "DigitalClock2R", true);
        }

        // Registers again after a process restart, because the static field does not survive one.
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    /**
     * Uses the application context so the registration outlives the callback's context, and
     * returns early if a receiver is already held.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new BatteryStateReceiver(26);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            // API 33 and later require an export flag for a runtime receiver, and a system
            // broadcast still arrives without exporting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClock2R.class);
            for (int id : ids) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister; an IllegalArgumentException is
        // swallowed.
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Shows the store-link refresh layout when the flag is off, otherwise the clock; sizing and
     * text are applied only when newOptions is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("DigitalClock2R", false);

        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_refresh_widgets);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), browserIntent);

            // All instances share request code 0, so this one PendingIntent is updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        } else {
            boolean materialyou = prefs.getBoolean("material_you", false);
            views = new RemoteViews(context.getPackageName(), materialyou ? R.layout.layout_digital_clock_2_r_my : R.layout.layout_digital_clock_2_r);
            CalendarIntentHelper.setupCalendarIntent(context,views,R.id.date_container);

        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int sizeLimit;
            // With the default preferences, 250x110 gives sizeLimit 200 (width capped) and 180x300
            // gives 180 (the smaller side).
            if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                sizeLimit = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
            } else {
                sizeLimit = Math.min(minWidth, minHeight);
            }

            // The margins here are a little larger than in DigitalClock2: at sizeLimit 200, top is
            // 8dp, start is 14dp and bottom is -2dp.
            views.setViewLayoutMargin(R.id.EE, RemoteViews.MARGIN_TOP, sizeLimit * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.EE, RemoteViews.MARGIN_START,sizeLimit * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, sizeLimit * -0.01f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, sizeLimit * 0.07f, TypedValue.COMPLEX_UNIT_DIP);


            // Set up the widget content
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
            String dateText = WidgetUtils.formatNow(dateFormat);

            SimpleDateFormat weekdayFormat= new SimpleDateFormat("EEEE", Locale.getDefault());
            String day= weekdayFormat.format(calendar.getTime());


            // The date is drawn at 0.2 of sizeLimit and the day name at 0.1, for example 40 and 20
            // at sizeLimit 200.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dateText,
                    sizeLimit * 0.2f,
                    4,
                    3,
                    false
            );

            Bitmap Day = TextBitmapCreator.createTextBitmap(
                    context,
                    day.toUpperCase(),
                    sizeLimit * 0.1f,
                    4,
                    3,
                    false
            );


            views.setImageViewBitmap(R.id.date, textBitmap);
            views.setImageViewBitmap(R.id.EE, Day);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
