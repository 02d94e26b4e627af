package com.renroza.nothing.widgetspro.componants.digital_clock;

import app.clockwidget.WidgetUpdateReceiver;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
 * App widget provider for one digital clock style; every instance is redrawn on each time tick,
 * time change, date change or timezone change.
 */
public class NewClockDigi2 extends AppWidgetProvider {

    /**
     * Last computed size per widget id, stored as twice the derived cell size. The map is static,
     * so it lives only as long as the process, and entries for deleted widgets are never removed
     * here.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetSizes = new ConcurrentHashMap<>();
    public static WidgetUpdateReceiver timeReceiver;

    /**
     * Registers one shared receiver on the application context so it outlives any single
     * broadcast. The null check makes repeated calls from onEnabled and onUpdate harmless.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver(9);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From Android 13 on, a runtime receiver must state whether it is exported. Time
            // broadcasts come from the system, so marking it not exported still delivers them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme service is started only on the first update ever, since the flag is persisted
        // and never cleared in this class.
        if (!widgetPrefs.getBoolean("NewClockDigi2", false)) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "NewClockDigi2");
            WidgetUtils.startWithClassExtra(NewClockDigi2.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(widgetPrefs, "NewClockDigi2", true);
        }
        // The static receiver is lost when the process dies, so each update re-registers it if
        // needed.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Rebuilds the whole widget for one id. If the enabled preference is false it shows the lock
     * layout with a store link; otherwise it shows the themed clock. Either way the time and date
     * views are then sized and filled.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = sharedPrefs.getBoolean("NewClockDigi2", false);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        String timeText, dateText;

        // This preference lives in the default preferences, not in the "WidgetPrefs" flag that
        // onUpdate sets, so setting that flag does not unlock the clock.
        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.new_lock_error);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlockBox, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPrefs.getBoolean("material_you", false);
            int layoutId = isMaterialYou ? R.layout.newdigi2_material : R.layout.newdigi2;
            views = new RemoteViews(context.getPackageName(), layoutId);
            ClockIntentHelper.setupClockIntent(context, views, R.id.newdigi2_clock);
        }

        boolean is24HourFormat = sharedPrefs.getBoolean("enable_24_hour_clock", false);
        // "Hmm" and "hmm" leave the hour unpadded with no separator, so 9:05 renders as "905".
        timeText = is24HourFormat ? WidgetUtils.formatNow(new SimpleDateFormat("Hmm", Locale.getDefault()))
                : WidgetUtils.formatNow(new SimpleDateFormat("hmm", Locale.getDefault()));

        dateText = WidgetUtils.formatNow(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));

        if (options != null && (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0
                || options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) > 0)) {
            // Missing keys read as 0, so such bundles take the fixed fallback sizes below instead.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Derive the size of one launcher cell from the widget's span
            final int cellSize = 70;
            final int padding = 30;
            // Worked example: a minimum width of 250 gives (250+30)/70 = 4 columns. Integer
            // division already truncates, so the floor call changes nothing.
            int columns = (int) Math.floor((minWidth + padding) / cellSize);
            columns = Math.max(1, columns);
            int rows = (int) Math.floor((minHeight + padding) / cellSize);
            rows = Math.max(1, rows);
            // The larger of the width-per-column and height-per-row values is used, less 4.
            // Example: 250x110 gives 4 columns and 2 rows, so max(62, 55) - 4 = 58.
            int finalCellSize = Math.max(minWidth / columns, minHeight / rows) - 4;

            // The stored value is read back immediately; the map is the only place it outlives
            // this call.
            widgetSizes.put(appWidgetId, finalCellSize * 2);
            int storedSize = widgetSizes.get(appWidgetId);

            float timeRatio = 2.38f;
            float paddingRatio = 0.107f;
            float dateRatio = 0.328f;

            // The unit argument 1 is TypedValue.COMPLEX_UNIT_DIP. With a cell size of 58, the date
            // gets a margin of 6 dp and a text size of 19 dp, and the time bitmap gets a size of
            // 138.
            views.setViewLayoutMargin(R.id.text_date_hello, RemoteViews.MARGIN_TOP, (int) (finalCellSize * paddingRatio), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text_time, RemoteViews.MARGIN_TOP, (int) (finalCellSize * 0.5f), TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.text_date_hello, TypedValue.COMPLEX_UNIT_DIP, (int) (finalCellSize * dateRatio));
            views.setImageViewBitmap(R.id.text_time, TextBitmapCreator.createTextBitmap(
                    context,
                    timeText.toUpperCase(),
                    (int) (finalCellSize * timeRatio),
                    9,
                    4,
                    false
            ));
        } else {
            // When there are no size options or no size entries, fixed fallback sizes are used
            // instead of a derived cell.
            views.setViewLayoutMargin(R.id.text_date_hello, RemoteViews.MARGIN_TOP, 4f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text_time, RemoteViews.MARGIN_TOP, 15f, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.text_date_hello, TypedValue.COMPLEX_UNIT_DIP, 12f);
            views.setImageViewBitmap(R.id.text_time, TextBitmapCreator.createTextBitmap(
                    context,
                    timeText.toUpperCase(),
                    70,
                    9,
                    4,
                    false
            ));
        }
        views.setTextViewText(R.id.text_date_hello, dateText);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Lifecycle callbacks are handled by the superclass first; the time actions are then
        // handled here as well.
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is refreshed, not only the one that triggered
            // the broadcast.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi2.class);

            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
