package com.renroza.nothing.widgetspro.componants.digital_clock;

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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Home-screen provider that draws hour and minute as separate bitmaps, sized from the widget's
 * reported minimum dimensions and redrawn on every clock broadcast.
 */
public class ClockN extends AppWidgetProvider {
    /**
     * Shared by all instances of this provider; null means no receiver is registered, so
     * registration and unregistration both key off this field.
     */
    public static ClockTickReceiver tickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in the "WidgetPrefs" file, while updateWidget reads a same-named key
        // from the default preferences, so setting it here does not by itself switch the layout
        // there.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetActivated = prefs.getBoolean("ClockN", false);

        // Runs the theme check only once: the flag is written right after starting it, so later
        // updates skip this block.
        if (!widgetActivated) {
            String classToCheck = "ClockN";
            Intent intent = WidgetUtils.createIntentForClass(context, ThemeCheckerService.class, "class_to", classToCheck);
            WidgetUtils.startUpdate(ClockN.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, classToCheck, true);
        }
        // The static field is lost when the process dies, so onEnabled alone cannot be relied on;
        // re-register on any update that finds it null.
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    /**
     * Idempotent: a second call while a receiver exists does nothing, which prevents duplicate
     * registrations and duplicate redraws per tick.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new ClockTickReceiver(28);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From Android 13 a runtime receiver must declare its export state; system time
            // broadcasts still reach a non-exported receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // ACTION_TIME_TICK is only delivered to receivers registered in code, so this
                // dynamic registration is what drives the per-minute redraw.
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering a receiver the application context does not hold throws
        // IllegalArgumentException; it is swallowed and the field then stays non-null.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Any of the four time actions causes every placed instance to be redrawn; all other
        // intents go only to the base provider handling.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(manager, context, ClockN.class);
            for (int appWidgetId : ids) {
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, manager, appWidgetId, options);
            }
        }
    }

    /**
     * Builds and pushes the full view for one instance. With null options only the layout is
     * pushed and no time text is drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetActivated = preferences.getBoolean("ClockN", false);
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews panel = null;
        // When the default-preferences flag is false, an info box is shown instead of the clock
        // and a tap on it opens the store listing.
        if (!widgetActivated) {
            panel = new RemoteViews(context.getPackageName(), R.layout.wrong_widget_size_infobox);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketLink(context, new StringBuilder("market://details?id="), browserIntent);

            // Request code 0 and FLAG_UPDATE_CURRENT mean all instances share one PendingIntent
            // whose extras are replaced on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            panel.setOnClickPendingIntent(R.id.widget_wrong_size_infobox, pendingIntent);
        } else {

            if (preferences.getBoolean("material_you", false)) {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n_black);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n_background);

            } else {

                panel = new RemoteViews(context.getPackageName(), R.layout.widget_clock_n);
                ClockIntentHelper.setupClockIntent(context, panel, R.id.widget_n_background);

            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale from width capped by maxScalingWidth; taller ones use the
            // smaller side. Example: 250x100 dp with defaults gives min(250, 200) = 200; 180x220
            // gives 180.
            float baseSize = (minHeight < heightThreshold)
                    ? Math.min(minWidth, maxScalingWidth)
                    : Math.min(minWidth, minHeight);

            panel.setViewLayoutHeight(R.id.widget_n_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutWidth(R.id.widget_n_background, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            String hourFormat = preferences.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            SimpleDateFormat hourDateFormat = new SimpleDateFormat(hourFormat, Locale.getDefault());
            String hourText = WidgetUtils.formatDate(hourDateFormat);
            SimpleDateFormat minuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String minuteText = WidgetUtils.formatDate(minuteDateFormat);

            // Example: baseSize 200 gives 60 dp text; margins below are 14, 6 and 5 dp.
            float textSize = baseSize * 0.3f;

            Bitmap nHourBitmap = TextBitmapCreator.createTextBitmap(context, hourText, textSize, 4, 3, false);
            Bitmap nMinuteBitmap = TextBitmapCreator.createTextBitmap(context, minuteText, textSize, 4, 3, false);
            panel.setViewLayoutMargin(R.id.widget_n_hour, RemoteViews.MARGIN_TOP, baseSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutMargin(R.id.widget_n_minute, RemoteViews.MARGIN_BOTTOM, baseSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            panel.setViewLayoutMargin(R.id.widget_n_minute_parent, RemoteViews.MARGIN_START, baseSize * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

            panel.setImageViewBitmap(R.id.widget_n_hour, nHourBitmap);
            panel.setImageViewBitmap(R.id.widget_n_minute, nMinuteBitmap);


        }
        // The whole RemoteViews replaces the previous one, so every property must be set again on
        // each call.
        appWidgetManager.updateAppWidget(appWidgetId, panel);
    }
}
