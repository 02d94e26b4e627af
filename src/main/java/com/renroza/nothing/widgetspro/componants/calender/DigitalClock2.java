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
 * App widget that draws today's day name and dd/MM date as bitmaps sized from the widget's
 * reported dimensions, and redraws them when the date changes.
 */
public class DigitalClock2 extends AppWidgetProvider {
    /**
     * One receiver per process for this provider class; null means none is registered, and
     * registerDateReceiver and onDisabled both rely on that.
     */
    public static BatteryStateReceiver dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This reads the "WidgetPrefs" file, while updateWidget reads the default preferences, so
        // the two "DigitalClock2" flags are separate values.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isWidgetEnabled = prefs.getBoolean("DigitalClock2", false);

        // The service is started only on the first update; writing the flag afterwards keeps later
        // updates from starting it again.
        if (!isWidgetEnabled) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "DigitalClock2");
            WidgetUtils.putClassAndStart(DigitalClock2.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "DigitalClock2", true);
        }

        // A static receiver is lost when the process dies, so every update checks it again instead
        // of relying on onEnabled alone.
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    /**
     * Registers on the application context so the receiver outlives the short-lived context passed
     * to a provider callback; the null check keeps repeated calls from registering twice.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new BatteryStateReceiver(25);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            // From API 33 a runtime receiver must declare whether it is exported; the system date
            // broadcast still arrives when it is not exported.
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

    /**
     * Besides the standard widget actions, a date change reaches this provider here and redraws
     * every instance of this class.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClock2.class);
            for (int id : ids) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only when unregistering succeeds; if the receiver was already gone,
        // the exception is swallowed and the field stays set.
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
     * Draws one widget instance: a refresh layout that opens the store page when the flag is off,
     * otherwise the clock layout; the size-dependent content is drawn only when newOptions is
     * non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("DigitalClock2", false);

        // Both thresholds can be overridden in preferences and are in dp; the defaults are 145 and
        // 200.
        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_refresh_widgets);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), browserIntent);

            // Request code 0 and FLAG_UPDATE_CURRENT make every instance share one PendingIntent,
            // and the latest intent extras replace the earlier ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        } else {
            boolean materialyou = prefs.getBoolean("material_you", false);
            views = new RemoteViews(context.getPackageName(), materialyou ? R.layout.layout_digital_clock_2_my : R.layout.layout_digital_clock_2);


            CalendarIntentHelper.setupCalendarIntent(context,views,R.id.date_container);

        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int sizeLimit;
            // A short widget is sized by width capped at the preference value, and a tall one by
            // its smaller side. For example, 250x110 gives 200 and 180x300 gives 180.
            if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                sizeLimit = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
            } else {
                sizeLimit = Math.min(minWidth, minHeight);
            }

            // Apply dimensions to the content container
            views.setViewLayoutHeight(R.id.date_container, sizeLimit,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_container, sizeLimit,TypedValue.COMPLEX_UNIT_DIP);

            // Day name

            views.setViewLayoutMargin(R.id.EE, RemoteViews.MARGIN_TOP, sizeLimit * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.EE, RemoteViews.MARGIN_START,sizeLimit * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            // Date (day and month)
            // Apply margins to position the text bitmap
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, sizeLimit * -0.009f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, sizeLimit * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // Set up the widget content
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
            // The date comes from WidgetUtils.formatNow, while the day name is taken from
            // calendar, so the two read the clock separately.
            String dateText = WidgetUtils.formatNow(dateFormat);

            SimpleDateFormat weekdayFormat= new SimpleDateFormat("EEEE", Locale.getDefault());
            String day= weekdayFormat.format(calendar.getTime());


            // The date text is twice the height of the day name: 40 against 20 at sizeLimit 200.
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
