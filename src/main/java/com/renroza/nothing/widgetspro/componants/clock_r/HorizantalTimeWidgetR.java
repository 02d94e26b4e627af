package com.renroza.nothing.widgetspro.componants.clock_r;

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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Horizontal time widget whose text size follows the widget's maximum height, with the height
 * capped at 72dp.
 */
public class HorizantalTimeWidgetR extends AppWidgetProvider {
    /**
     * Per-class static registration, non-null only while registered.
     */
    public static ClockTickReceiver clockTickReceiver;


    /**
     * Registers once per process. Later calls do nothing while clockTickReceiver is non-null.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockTickReceiver == null) {
            clockTickReceiver = new ClockTickReceiver(13);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Use context.getApplicationContext() for registration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                context.getApplicationContext().registerReceiver(clockTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter);
            }



        }
    }

    /**
     * Locked unless the "HorizantalTimeWidgetR" default preference is true. The text is sized from
     * the maximum height rather than the minimum bounds.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        boolean isWidgetSelected = prefs.getBoolean("HorizantalTimeWidgetR", false);

        if (!isWidgetSelected) {

            views = new RemoteViews(context.getPackageName(), R.layout.locked);
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);

            // Tapping the locked widget opens the market URI set above.
            views.setOnClickPendingIntent(R.id.locked, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        } else {
            boolean material_you = prefs.getBoolean("material_you", false);

            if (material_you) {
                // Both layouts must contain omni_width and clock_text, since the cap below resizes
                // omni_width.
                views = new RemoteViews(context.getPackageName(), R.layout.horizantal_r_t);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.horz_r);

                ClockIntentHelper.setupClockIntent(context, views, R.id.omni_width);
            }
        }



        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Only maxHeight drives the size here. The minimum values read above are not used in
            // this branch.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Cap the height at 72dp
            int dimension = maxHeight;
            // For example, a max height of 100 sets omni_width to 72dp and gives a text size of 72
            // × 0.26 = 18.72. A max height of 60 stays at 60, giving a size of 15.6.
            if (dimension > 72) {
                views.setViewLayoutHeight(R.id.omni_width, 72, TypedValue.COMPLEX_UNIT_DIP);
                dimension = 72;
            }
            // Construct the time
            String timeText = (prefs.getBoolean("enable_24_hour_clock", false)
                    ? WidgetUtils.formatTime(new SimpleDateFormat("HH:mm a", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hh:mm a", Locale.getDefault())))
                    .toUpperCase();

            // Create Bitmap and set to ImageView
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, timeText, dimension * 0.26f, 4, 3, false);
            // The 12-hour text includes a padded hour and a marker, as in "09:41 PM".
            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }
        else {

            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // This follows the other clocks' rule: under 120 in height, the size is capped at 80,
            // so the text size is at most 40.
            int dimension = (minHeight < 120) ? Math.min(minWidth, 80) : Math.min(minWidth, minHeight);


            String timeText = (prefs.getBoolean("enable_24_hour_clock", false)
                    ? WidgetUtils.formatTime(new SimpleDateFormat("HH:mm a", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hh:mm a", Locale.getDefault())))
                    .toUpperCase();

            // Create Bitmap and set to ImageView
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, timeText, dimension * 0.5f, 4, 3, false);
            views.setImageViewBitmap(R.id.clock_text, clockBitmap);
        }

        // This replaces the whole view for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Time broadcasts reaching the provider redraw all instances using their stored options.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalTimeWidgetR.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first placed instance registers the shared receiver.
        registerTimeReceiver(context);



    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only on a successful unregister.
        if (clockTickReceiver!= null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockTickReceiver);
                clockTickReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,HorizantalTimeWidgetR.class, ThemeCheckerService.class);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // A "WidgetPrefs" flag marking that the hand-off to the theme service is done.
        boolean firstRun = widgetPrefs.getBoolean("HorizantalTimeWidgetR", false);

        // Only on the first update: hand this widget to the theme checker service
        if (!firstRun) {
            Intent themeCheckerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "HorizantalTimeWidgetR");
            WidgetUtils.sendIntent(HorizantalTimeWidgetR.class, themeCheckerIntent, "class_toup", context, themeCheckerIntent);
            // The flag is saved after sending, so the hand-off runs only once.
            PrefsHelper.saveBoolean(widgetPrefs, "HorizantalTimeWidgetR", true);
        }

        // Register time receiver if not already registered
        if (clockTickReceiver == null) {
            // Registration is retried after a process restart, when the static field is null
            // again.
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // Each id is drawn using its own options.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize redraws immediately, so the height cap and text size follow the new maximum
        // height.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
