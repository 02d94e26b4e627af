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
 * Digital clock provider showing the time as one bitmap plus a date line, sized from the widget's
 * cell span.
 */
public class NewClockDigi2R extends AppWidgetProvider {
    public static ClockTickReceiver tickReceiver;
    /**
     * Maps a widget id to twice its computed text size. Writes happen on each resized redraw, and
     * the map is concurrent because it is static shared state.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetSizes = new ConcurrentHashMap<>();

    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            // This provider passes 16 to its receiver.
            tickReceiver = new ClockTickReceiver(16);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter);
            }
        }
    }

    /**
     * Reads its own options from the manager, so every caller redraws with the current size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean objectsEnabled = prefs.getBoolean("NewClockDigi2R", false);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews views;
        if (!objectsEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_error);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageNameAndSetData(context,new StringBuilder("market://details?id="),intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_new_layout_clock2_dynamic);
                ClockIntentHelper.setupClockIntent(context, views, R.id.NewClockDigi2_rOOT);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_new_layout_clock2_static);
                ClockIntentHelper.setupClockIntent(context, views, R.id.NewClockDigi2_rOOT);
            }
        }
        String clockString;
        if (prefs.getBoolean("enable_24_hour_clock", false)) {
            // A single-digit hour is possible ("H"/"h"), so the string is three or four digits,
            // e.g. "945" or "1945".
            clockString = WidgetUtils.formatNow(new SimpleDateFormat("Hmm", Locale.getDefault()));
        } else {
            clockString = WidgetUtils.formatNow(new SimpleDateFormat("hmm", Locale.getDefault()));
        }
        String currentDate = WidgetUtils.formatNow(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()));
        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0
                && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) > 0) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The division is integer division, so floor has no effect. A size below 40 (or none
            // yet from the launcher) counts as one span, so the cell division below stays defined.
            int spanX = Math.max(1, (int) Math.floor((minWidth + 30) / 70)); // Horizontal spans for digital clock
            int spanY = Math.max(1, (int) Math.floor((minHeight + 30) / 70)); // Vertical spans for digital clock
            // For 250x110: spans are 4 and 2, cells are 62 and 55, and textSize is 55-4=51.
            int cellWidth = minWidth / spanX;
            int cellHeight = minHeight / spanY;
            int textSize = Math.min(cellWidth, cellHeight) - 4;

            widgetSizes.put(appWidgetId, textSize * 2);
            // Derived from textSize 51: a 25 dp clock margin, a 5 dp date margin, and a date size
            // of 16.
            int scaledTextSize = (int) (textSize * 0.5f);
            int datescaledTextSize = (int) (textSize * 0.107f);
            int datetextsize = (int) (textSize * 0.328f);

            views.setViewLayoutMargin(R.id.datetext1, RemoteViews.MARGIN_TOP, datescaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.digitcircle, RemoteViews.MARGIN_TOP, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.datetext1, TypedValue.COMPLEX_UNIT_DIP, datetextsize);
            // The digit bitmap is drawn at 2.38 times textSize, so 51 gives 121.
            Bitmap digitBitmap = TextBitmapCreator.createTextBitmap(context, clockString.toUpperCase(), (int) (textSize * 2.38f), 9, 4, false);
            views.setImageViewBitmap(R.id.digitcircle, digitBitmap);
        } else {
            // These fixed fallbacks are used when the manager returns no options or no size yet.
            views.setViewLayoutMargin(R.id.datetext1, RemoteViews.MARGIN_TOP, 4, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.digitcircle, RemoteViews.MARGIN_TOP, 15, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.datetext1, TypedValue.COMPLEX_UNIT_DIP, 12);
            Bitmap digitBitmap = TextBitmapCreator.createTextBitmap(context, clockString.toUpperCase(), 70, 9, 4, false);
            views.setImageViewBitmap(R.id.digitcircle, digitBitmap);
        }
        views.setTextViewText(R.id.datetext1, currentDate);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the tick receiver when the widget is added
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the tick receiver when the last widget is removed
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag is in "WidgetPrefs", separate from the default preferences checked in
        // updateWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetEnabled = prefs.getBoolean("NewClockDigi2R", false);
        if (!widgetEnabled) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context,ThemeCheckerService.class, "class_to", "NewClockDigi2R");
            WidgetUtils.putClassExtraAndStartService(NewClockDigi2R.class,serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "NewClockDigi2R", true);
        }
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        // Call update for each widget instance
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigi2R.class);
            for (int appWidgetId : widgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
