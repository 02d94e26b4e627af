/*
 * Draws a home-screen clock in which the hour and the minute are each rendered twice as bitmaps,
 * one layer over another, inside a square container sized from the widget's reported minimum
 * dimensions. Redraws come from three paths that all end in the static updateWidget: onUpdate for
 * the ids the host passes, onAppWidgetOptionsChanged when one widget is resized, and onReceive for
 * time and date broadcasts. All instances share one static time receiver. onEnabled or onUpdate
 * registers it on the application context, and onDisabled removes it when the last widget is gone.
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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorT;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LayerClock extends AppWidgetProvider {

    /**
     * This field is static because the system creates a fresh provider object for each broadcast,
     * so only a class field lets onDisabled reach the receiver that was registered earlier. It is
     * null again after the process restarts.
     */
    public static WidgetUpdateReceiver timeReceiver;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "LayerClock" flag in the WidgetPrefs file makes the ThemeCheckerService intent go
        // out only on the first onUpdate while the flag is unset. The flag is written straight
        // after.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("LayerClock", false)) {
            Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to",  "LayerClock");
            WidgetUtils.startWithClassExtra(LayerClock.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "LayerClock", true);
        }

        // This covers a restarted process: the static field was lost, but onEnabled is not called
        // again.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is swallowed, and timeReceiver then keeps its old value.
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

        // Only these four actions trigger a redraw here. super.onReceive has already dispatched
        // the standard widget actions to onUpdate and the other callbacks.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // These broadcasts carry no widget id, so every placed instance of this provider is
            // redrawn.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LayerClock.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * A second call while a receiver is held does nothing, so the same receiver is never
     * registered twice. The application context is used because a context handed to a
     * BroadcastReceiver may not register receivers.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver(6);
            IntentFilter timeFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            // The RECEIVER_NOT_EXPORTED constant exists only from Tiramisu on, so older releases
            // use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag is read from the default shared preferences, not from the WidgetPrefs file
        // that onUpdate writes. When it is false, the widget shows text_widget, and a tap opens
        // the store page.
        boolean isUpdated = prefs.getBoolean("LayerClock", false);
        RemoteViews views;
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isUpdated) {
            views = new RemoteViews(context.getPackageName(), R.layout.text_widget);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), storeIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent,
            // which is updated in place. FLAG_IMMUTABLE is required from Android 12 on.
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_text, storePendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_material_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);
            }
        }

        // Without options, the views are pushed with their layout's own sizes and no time bitmaps.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float clockSize;
            // Short widgets are sized from width alone, capped at widgetMaxWidthForScaling. Taller
            // ones use the smaller side so the square fits. With the defaults, 180x110 dp gives
            // min(180, 200) = 180, and 220x250 dp gives 220. Missing size keys read as 0, which
            // yields a clockSize of 0.
            if (minHeight < widgetMinHeightThreshold) {
                clockSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                clockSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.clock_container, clockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock_container, clockSize, TypedValue.COMPLEX_UNIT_DIP);

            String hourText;
            // "HH" gives 00–23 and "hh" gives 01–12, both padded to two digits.
            if (prefs.getBoolean("enable_24_hour_clock", false)) {
                hourText = WidgetUtils.formatNow(new SimpleDateFormat("HH", Locale.getDefault()));
            } else {
                hourText = WidgetUtils.formatNow(new SimpleDateFormat("hh", Locale.getDefault()));
            }

            String minuteText = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));

            int[] sides1 = {0,2};
            int[] sides2 = {1,3};
            int[] sides3 = {5,5};
            int[] sides4 = {5,5};

            // Bottom layer (font 13) and top layer (font 14) of the same time
            Bitmap hourBitmap = TextBitmapCreatorT.createTextBitmap(context, hourText, 0.3f*clockSize, 13, sides1,false);
            Bitmap minuteBitmap = TextBitmapCreatorT.createTextBitmap(context,minuteText , 0.3f*clockSize, 13, sides2,false);
            Bitmap topHourBitmap = TextBitmapCreatorT.createTextBitmap(context, hourText, 0.3f*clockSize, 14, sides3,false);
            Bitmap topMinuteBitmap = TextBitmapCreatorT.createTextBitmap(context,minuteText , 0.3f*clockSize, 14, sides4,false);



            // The margins scale with clockSize and match between the bottom and top view sets, so
            // the two layers line up. For a clockSize of 180 they are 18 dp top, 14.4 dp bottom
            // and 4.5 dp start, and each bitmap is drawn at size 54.
            views.setViewLayoutMargin(R.id.clock_textbottom_hour,RemoteViews.MARGIN_TOP,0.1f*clockSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_textbottom_minute,RemoteViews.MARGIN_BOTTOM,0.08f*clockSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_textbottom,RemoteViews.MARGIN_START,0.025f*clockSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_text_hour,RemoteViews.MARGIN_TOP,0.1f*clockSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_text_minute,RemoteViews.MARGIN_BOTTOM,0.08f*clockSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.clock_text,RemoteViews.MARGIN_START,0.025f*clockSize,TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.clock_text_hour, topHourBitmap);
            views.setImageViewBitmap(R.id.clock_text_minute, topMinuteBitmap);
            views.setImageViewBitmap(R.id.clock_textbottom_hour, hourBitmap);
            views.setImageViewBitmap(R.id.clock_textbottom_minute, minuteBitmap);

        }

        // This replaces the whole view set for the id, so each pass must set every property again.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
