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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Home-screen clock widget that redraws on system time broadcasts and scales its text from the
 * widget's reported minimum size.
 */
public class NewClockDigi4R extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget; null means no receiver is registered, so
     * registration and removal both key off it.
     */
    public static ClockTickReceiver timeReceiver = null;

    // Registers the time receiver once
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            // The number passed here is the one argument that differs from the sibling clock
            // widgets; it is kept as it stands.
            timeReceiver = new ClockTickReceiver(18);
            IntentFilter filter = WidgetUtils.buildFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 a runtime receiver must declare its export state; the receiver is not
            // exported because the system time broadcasts reach it anyway.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext()
                        .registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme checker service starts only the first time; the flag is stored in
        // "WidgetPrefs", not the default preferences.
        if (!widgetPrefs.getBoolean("NewClockDigi4R", false)) {
            Intent themeCheckerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class,
                    "class_to", "NewClockDigi4R");
            WidgetUtils.startServiceForWidget(NewClockDigi4R.class, themeCheckerIntent,
                    "class_toup", context, themeCheckerIntent);
            PrefsHelper.setBoolean(widgetPrefs,"NewClockDigi4R", true);
        }

        // 1. Ensure receiver is registered ONCE
        if (timeReceiver == null) {
            // The receiver is lost when the process dies while widgets still exist, so onUpdate
            // registers it again, not just onEnabled.
            registerTimeReceiver(context);
        }

        // 2. Force first render
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // 1. Register when first widget is added
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // 2. Un-register when last widget is removed
        if (timeReceiver != null) {
            try {
                // Throws IllegalArgumentException if the receiver is not registered with this
                // context; the field is cleared only when removal succeeds.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // already un-registered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only these four time actions trigger a redraw; standard widget broadcasts are already
        // handled by super.onReceive.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                    NewClockDigi4R.class
            );

            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Holds the last font size per widget id, always twice the layout base; entries are never
     * removed here.
     */
    public static final ConcurrentHashMap<Integer, Integer> textSizeByWidget =
            new ConcurrentHashMap<>();

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Builds the whole RemoteViews from scratch on every call, so each setting must be applied
     * again each time.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean clock_digi_settings_4R = prefs.getBoolean("NewClockDigi4R", false);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        RemoteViews views;
        // When the flag is false, the store preview layout is shown, yet time and sizing still get
        // applied to it.
        if (!clock_digi_settings_4R) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_preview);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), storeIntent);
            views.setOnClickPendingIntent(R.id.main_layout_widget, PendingIntent.getActivity(
                    context,
                    0,
                    storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            ));

        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_4r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_4r_old);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_clock_container);
            }
        }

            // The patterns have no separator and an unpadded hour, e.g. 9:05 gives "905" and 21:05
            // gives "2105".
            String time = prefs.getBoolean("enable_24_hour_clock", false)
                    ? WidgetUtils.formatTime(new SimpleDateFormat("Hmm", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hmm", Locale.getDefault()));
            String date = WidgetUtils.formatTime(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));

            // With no options the size-dependent views are left at the layout defaults; only the
            // date text is set.
            if (options != null) {
                int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int cols = Math.max((int) Math.floor((w + 30) / 70), 1);
                int rows = Math.max((int) Math.floor((h + 30) / 70), 1);
                // Example: w=250, h=110 gives cols 4, rows 2, min(62, 55) - 4 = 51; integer
                // division makes the floor calls no-ops.
                int base = Math.max(Math.min(w / cols, h / rows) - 4, 10); // at least 10

                textSizeByWidget.put(appWidgetId, base * 2);

                views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, (int) (base * 0.09f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_text_hour_min, RemoteViews.MARGIN_TOP, (int) (base * 0.5f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_text_sec, RemoteViews.MARGIN_TOP, (int) (base * 0.5f), TypedValue.COMPLEX_UNIT_DIP);
                views.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_DIP, (int) (base * 0.328f));

                // Same time string as the second bitmap, but with different last two arguments
                // than the 3R widget uses.
                Bitmap iconBmp =        TextBitmapCreator.createTextBitmap(context, time.toUpperCase(), (int) (base * 2.38f), 20, 4, false);
                Bitmap iconBmp2 = TextBitmapCreator.createTextBitmap(context, time.toUpperCase(), (int) (base * 2.38f), 19, 2, false);
                views.setImageViewBitmap(R.id.time_text_hour_min, iconBmp);
                views.setImageViewBitmap(R.id.time_text_sec, iconBmp2);


            }

            // Set after the sizing block so the date shows even when options are null.
            views.setTextViewText(R.id.date_text, date);
            appWidgetManager.updateAppWidget(appWidgetId, views);

    }
}
