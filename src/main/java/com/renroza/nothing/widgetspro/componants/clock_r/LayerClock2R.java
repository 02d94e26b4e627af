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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorT;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Home-screen clock provider that redraws its hours and minutes as bitmaps, sized from the
 * widget's reported minimum dimensions, on every time tick, time change or timezone change.
 */
public class LayerClock2R extends AppWidgetProvider {
    /**
     * One receiver is shared by all instances of this provider; null means it is not registered,
     * and every register and unregister path checks this field first.
     */
    public static ClockTickReceiver tickReceiver;

    /**
     * Registers at most once per process, on the application context so the receiver outlives the
     * short-lived context passed into a provider callback.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new ClockTickReceiver(14);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 a runtime receiver must declare whether it is exported; here it only
            // listens to system time broadcasts, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, timeFilter);
            }
        }
    }

    /**
     * Builds the whole RemoteViews for one widget. When the "LayerClock2R" flag in the default
     * preferences is false, the error layout is shown instead and its button opens the store page.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean objectsEnabled = prefs.getBoolean("LayerClock2R", false);
            // The two thresholds come from preferences, with defaults of 145 and 200 dp.
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views ;
            if (!objectsEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_error);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.appendPackageNameAndSetData(context,new StringBuilder("market://details?id="),intent);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_clock_material_constraint_2);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.root_layout);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_clock_white_constraint_2);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.root_layout);
                }
            }
            // With null options no sizing or bitmaps are applied, and the layout is pushed with
            // whatever its XML holds.
            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Short widgets size from their width, capped at maxWidthForScaling; taller ones
                // use the smaller side. For example, 250x110 gives min(250,200)=200, and 180x180
                // gives 180.
                int baseSize = (minHeight < minHeightThreshold)
                        ? Math.min(minWidth, maxWidthForScaling)
                        : Math.min(minWidth, minHeight);
                // The text size is 30% of baseSize and never below 1, so a zero size from the
                // options still yields a drawable size. 200 gives 60.
                int textSize = Math.max(1, (int) (baseSize * 0.3f));
                String clockHour;
                if (prefs.getBoolean("enable_24_hour_clock", false)) {
                    clockHour = WidgetUtils.formatNow(new SimpleDateFormat("HH", Locale.getDefault()));
                } else {
                    clockHour = WidgetUtils.formatNow(new SimpleDateFormat("hh", Locale.getDefault()));
                }
                String clockMinute = WidgetUtils.formatNow(new SimpleDateFormat("mm",Locale.getDefault()));
                // These two-element arrays are passed straight to the bitmap creator; hours and
                // minutes use different values, and both background calls use 5,5.
                int[] positionsHour = {0,2};
                int[] positionsMinute = {1,3};
                int[] positionsHoursbackground = {5,5};
                int[] positionsMinutesbackground = {5,5};
                Bitmap HoursBitmap = TextBitmapCreatorT.createTextBitmap(context, clockHour, textSize, 15, positionsHour,false);
                Bitmap MinutesBitmap = TextBitmapCreatorT.createTextBitmap(context, clockMinute, textSize, 15, positionsMinute,false);
                // The results of these two calls are discarded, and the backmain image views never
                // receive a bitmap here; only their margins are set.
                TextBitmapCreatorT.createTextBitmap(context, clockHour, textSize, 14, positionsHoursbackground, false);
                TextBitmapCreatorT.createTextBitmap(context, clockMinute, textSize, 14, positionsMinutesbackground, false);
                // The margin is 39% of baseSize, so 200 gives 78 dp. Hours are pushed up and
                // minutes down, which separates the two rows.
                int scaledTextSize = (int) (baseSize * 0.390f);
                views.setViewLayoutMargin(R.id.main_hours_imageview, RemoteViews.MARGIN_BOTTOM, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.main_minutes_imageview, RemoteViews.MARGIN_TOP, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.backmain_hours_imageview, RemoteViews.MARGIN_BOTTOM, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.backmain_minutes_imageview, RemoteViews.MARGIN_TOP, scaledTextSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.main_hours_imageview, HoursBitmap);
                views.setImageViewBitmap(R.id.main_minutes_imageview, MinutesBitmap);
            }
        // Always runs, so a widget that fails the enabled check still gets the error layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing triggers a redraw with the new bounds.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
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
        }
    }
        }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This reads the private "WidgetPrefs" file, but updateWidget reads the default
        // preferences, so setting this flag does not affect the error check.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetEnabled = prefs.getBoolean("LayerClock2R", false);
        // On the first update the theme service is started for this class, and the flag keeps it
        // from being started again.
        if (!widgetEnabled){
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context,ThemeCheckerService.class, "class_to", "LayerClock2R");
            WidgetUtils.putClassExtraAndStartService(LayerClock2R.class,serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "LayerClock2R", true);
        }
        // The receiver is registered again here because a process restart clears the static field
        // without calling onEnabled.
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Time broadcasts delivered to this provider redraw every placed instance.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, LayerClock2R.class);
            for (int appWidgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
