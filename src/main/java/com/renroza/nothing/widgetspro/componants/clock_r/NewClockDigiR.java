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
 * Single-image clock widget; unlike the 3R and 4R widgets it has fixed fallback sizes when no
 * options are available.
 */
public class NewClockDigiR extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget; null means no receiver is registered, so
     * registration and removal both key off it.
     */
    public static ClockTickReceiver timeReceiver = null;

    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            // The number passed here is the one argument that differs from the sibling clock
            // widgets; it is kept as it stands.
            timeReceiver = new ClockTickReceiver(19);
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
        if (!widgetPrefs.getBoolean("NewClockDigiR", false)) {
            Intent themeCheckerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class,
                    "class_to", "NewClockDigiR");
            WidgetUtils.startServiceForWidget(NewClockDigiR.class, themeCheckerIntent,
                    "class_toup", context, themeCheckerIntent);
            PrefsHelper.setBoolean(widgetPrefs,"NewClockDigiR", true);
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
                    NewClockDigiR.class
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

        boolean clock_digi_settings_R = prefs.getBoolean("NewClockDigiR", false);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        RemoteViews views;
        // When the flag is false, the store preview layout is shown, yet time and sizing still get
        // applied to it.
        if (!clock_digi_settings_R) {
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
                views = new RemoteViews(context.getPackageName(), R.layout.widget_r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_ra);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_clock_container);
            }
        }

            // The patterns have no separator and an unpadded hour, e.g. 9:05 gives "905" and 21:05
            // gives "2105".
            String time = prefs.getBoolean("enable_24_hour_clock", false)
                    ? WidgetUtils.formatTime(new SimpleDateFormat("Hmm", Locale.getDefault()))
                    : WidgetUtils.formatTime(new SimpleDateFormat("hmm", Locale.getDefault()));
            String date = WidgetUtils.formatTime(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));

            if (options != null) {
                int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int cols = Math.max((int) Math.floor((w + 30) / 70), 1);
                int rows = Math.max((int) Math.floor((h + 30) / 70), 1);
                // Example: w=250, h=110 gives base 51, so the date margin is (int)(51*0.107) = 5
                // and the bitmap size is (int)(51*2.38) = 121.
                int base = Math.max(Math.min(w / cols, h / rows) - 4, 10); // at least 10

                textSizeByWidget.put(appWidgetId, base * 2);

                // The date margin factor here is 0.107, unlike the 0.09 used by the 3R and 4R
                // widgets.
                views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, (int) (base * 0.107f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_text_hour_min, RemoteViews.MARGIN_TOP, (int) (base * 0.5f), TypedValue.COMPLEX_UNIT_DIP);
                views.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_DIP, (int) (base * 0.328f));

                Bitmap iconBmp =        TextBitmapCreator.createTextBitmap(context, time.toUpperCase(), (int) (base * 2.38f), 8, 4, false);
                views.setImageViewBitmap(R.id.time_text_hour_min, iconBmp);

            } else {
                // Fixed sizes match a base of about 30: 30*0.5 = 15 and 30*2.38 is about 70,
                // though the date margin and text are set apart.
                views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, 4.0f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_text_hour_min, RemoteViews.MARGIN_TOP, 15.0f, TypedValue.COMPLEX_UNIT_DIP);
                views.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_DIP, 12f);

                Bitmap iconBmp =        TextBitmapCreator.createTextBitmap(context, time.toUpperCase(), 70, 8, 4, false);
                views.setImageViewBitmap(R.id.time_text_hour_min, iconBmp);
            }

            // Set after both branches, so the date is always written.
            views.setTextViewText(R.id.date_text, date);
            appWidgetManager.updateAppWidget(appWidgetId, views);

    }
}
