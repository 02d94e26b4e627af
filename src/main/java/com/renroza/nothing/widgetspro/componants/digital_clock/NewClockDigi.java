/*
 * Renders a compact digital clock: the time is drawn as a single bitmap, with a weekday-and-date
 * text line, and both are scaled from an estimated launcher cell size. onUpdate, resize callbacks
 * and time broadcasts all funnel into the static updateWidget, which reads the widget's own
 * options itself. One static receiver is shared across provider instances, registered on the
 * application context and dropped in onDisabled. widgetScales records a per-widget value on each
 * sized redraw.
 */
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

public class NewClockDigi extends AppWidgetProvider {

    /**
     * This map goes from widget id to twice the inner cell size in dp. It is rewritten on every
     * sized redraw, and the concurrent map tolerates updates arriving from different threads.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetScales = new ConcurrentHashMap<>();
    /**
     * This is shared across the provider objects the system recreates per broadcast, and it is
     * null after a process restart.
     */
    public static WidgetUpdateReceiver timeReceiver;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The WidgetPrefs flag makes the ThemeCheckerService intent go out only once, until the
        // key is cleared.
        if (!sharedPreferences.getBoolean("NewClockDigi", false)) {
            Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to",  "NewClockDigi");
            WidgetUtils.startWithClassExtra(NewClockDigi.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "NewClockDigi", true);
        }

        // This restores the receiver when the process restarted without a new onEnabled.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // An IllegalArgumentException from an unregistered receiver is swallowed, and the field is
        // left as it was.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // These broadcasts carry no widget id, so every NewClockDigi instance is redrawn.
        if (Intent.ACTION_TIME_TICK.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action)) {


            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi.class);

            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Options are not passed on, because updateWidget fetches them itself from the manager.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            // This is a no-op while a receiver is held. The application context is used because
            // receiver contexts cannot register receivers.
            timeReceiver = new WidgetUpdateReceiver(8);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag comes from the default shared preferences. When it is false, the store-link
        // text_widget is used instead of the clock layout.
        boolean isUpdated = prefs.getBoolean("NewClockDigi", false);

        RemoteViews views;

        if (!isUpdated) {
            views = new RemoteViews(context.getPackageName(), R.layout.text_widget);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), storeIntent);
            // One PendingIntent, with request code 0, is shared and updated in place.
            // FLAG_IMMUTABLE is required from Android 12.
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_text, storePendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.clock_layer_widget_extra_small);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.clock_layer_widget_extra_small_old);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_layout);
            }
        }

        String hourText;
        if (prefs.getBoolean("enable_24_hour_clock", false)) {
            // The hour is not padded and there is no separator. In "Hmm", 09:05 becomes "905" and
            // 13:05 becomes "1305". In "hmm", 13:05 becomes "105".
            hourText = WidgetUtils.formatNow(new SimpleDateFormat("Hmm", Locale.getDefault()));
        } else {
            hourText = WidgetUtils.formatNow(new SimpleDateFormat("hmm", Locale.getDefault()));
        }

        // For example, this gives "Tue, 4 Mar" in an English locale.
        String dayMonthText = WidgetUtils.formatNow(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The sized branch runs only when at least one dimension is known. Otherwise the fixed
        // sizes below apply.
        if (options != null && (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0
                || options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) > 0)) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Approximate launcher cell counts from the minimum size
            int columns = Math.max(1, (int) Math.floor((minWidth + 30) / 70));
            // Integer division first: a width of 110 dp gives (110 + 30) / 70 = 2 columns. The max
            // keeps at least one cell, so the divisions below never divide by zero.
            int rows = Math.max(1, (int) Math.floor((minHeight + 30) / 70));

            // The larger per-cell side is taken. For 110x110 dp that is max(55, 55) = 55, giving
            // an innerSize of 51 and a stored scale of 102.
            int size = Math.max(minWidth / columns, minHeight / rows);

            int innerSize = size-4;
            widgetScales.put(appWidgetId, innerSize*2);
            int scale = widgetScales.get(appWidgetId);

            views.setTextViewText(R.id.clock_date, dayMonthText);
            // For an innerSize of 51, the date margin is (int) 5.457 = 5 dp, the time margin is 25
            // dp and the date text size is (int) 16.728 = 16.
            views.setViewLayoutMargin(R.id.clock_date, RemoteViews.MARGIN_TOP, (int) (0.107f *innerSize ), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.clock_time, RemoteViews.MARGIN_TOP, (int) (0.5f*innerSize), TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.clock_date, TypedValue.COMPLEX_UNIT_DIP, (int) (0.328f * innerSize));

            // The bitmap size is innerSize times 2.38, truncated: 121 for an innerSize of 51.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hourText.toUpperCase(), (int)(innerSize*2.38f), 8, 4, false);
            views.setImageViewBitmap(R.id.clock_time, hourBitmap);


        }
        else {
            views.setTextViewText(R.id.clock_date, dayMonthText);
            // These fixed fallbacks are used when the host reports no size at all.
            views.setViewLayoutMargin(R.id.clock_date, RemoteViews.MARGIN_TOP, 4.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_time, RemoteViews.MARGIN_TOP, 15.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.clock_date, TypedValue.COMPLEX_UNIT_DIP, 12.0f);

            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hourText.toUpperCase(), 70, 8, 4, false);
            views.setImageViewBitmap(R.id.clock_time, hourBitmap);
        }

        // This replaces the entire view set for the id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
