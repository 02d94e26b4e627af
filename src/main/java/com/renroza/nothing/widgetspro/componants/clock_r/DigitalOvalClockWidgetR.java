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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Widget provider for an oval digital clock with the hour and minute drawn as bitmaps.
 */
public class DigitalOvalClockWidgetR extends AppWidgetProvider {
    /**
     * Keeps the last minimum width seen for each widget id; entries are added on each redraw and
     * never removed here.
     */
    public static final ConcurrentHashMap<Integer, Integer> minWidths = new ConcurrentHashMap<>();
    /**
     * Shared by all instances of this provider and registered once per process.
     */
    public static ClockTickReceiver timeReceiver;


    /**
     * Does nothing while a receiver is already registered, so each tick is not delivered twice.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(9);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 and later require an export flag for receivers registered at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
            }
        }
    }



    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only when unregistering succeeds.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);


        // Only time broadcasts trigger a redraw of all instances.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalOvalClockWidgetR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike the other providers, this one starts the service through ServiceHelper instead of
        // a one-time preference flag.
        ServiceHelper.startServiceIfNotStarted(context, this.getClass(), ThemeCheckerService.class);

        if (timeReceiver == null) {
            registerTimeReceiver(context);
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

    /**
     * When the "DigitalOvalClockWidgetR" preference is false, it shows a placeholder that opens
     * the store page; otherwise it shows the oval clock.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = sharedPreferences.getBoolean("DigitalOvalClockWidgetR", false);
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_nothing);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), websiteIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, websiteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);
        } else {
            boolean material = sharedPreferences.getBoolean("material_you", false);
            if (material) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_digitalovalcomplication);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_digitalovalcomplication1);


                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);

            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // This value is not used below; sizing goes through baseSize.
            int size = Math.min(minWidth, minHeight);

            int baseSize;


            // The threshold and width cap are fixed at 120 and 200 here rather than read from
            // preferences. For example, 260x100 gives 200 and 180x150 gives 150.
            if (minHeight < 120) {
                baseSize = Math.min(minWidth, 200);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }


            PrefsHelper.logDimensions(minWidth, minHeight, "2x2 Min Dimensions - Width: ", ", Height: ", "DigitalOvalClockWidget");
            minWidths.put(appWidgetId, minWidth);

            String currentHour;
            SimpleDateFormat sdf;
            if (sharedPreferences.getBoolean("enable_24_hour_clock", false)) {
                sdf = new SimpleDateFormat("HH", Locale.getDefault());
                currentHour = sdf.format(new Date());
                Log.d("Taiyabajhokajfjba", "aa 24 valu thayu");
            } else {
                sdf = new SimpleDateFormat("hh", Locale.getDefault());
                currentHour = sdf.format(new Date());
                Log.d("Taiyabajhokajfjba", "aa 12 valu thayu");
            }



            String currentMinute = WidgetUtils.formatTime(new SimpleDateFormat("mm", Locale.getDefault()));


            // At baseSize 150, text is 60, the hour bottom margin 57 and the minute top margin
            // 105.
            float textSize = baseSize * 0.4f;
            float margin1 = baseSize * 0.38f;
            float margin2 = baseSize * 0.70f;


            // Render hour and minute as bitmaps sized to the widget
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentHour,
                    textSize,
                    4,
                    3,
                    false
            );

            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentMinute,
                    textSize,
                    4,
                    3,

                    false
            );


            views.setViewLayoutMargin(R.id.cl1, RemoteViews.MARGIN_BOTTOM, margin1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.cl2, RemoteViews.MARGIN_TOP, margin2, TypedValue.COMPLEX_UNIT_DIP);

            // margin1 is reused as the start margin: 5% of baseSize, or 7.5 at 150. The bottom
            // margin was already applied above.
            margin1 = baseSize * 0.05f;
            views.setViewLayoutMargin(R.id.cl1, RemoteViews.MARGIN_START, margin1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.cl2, RemoteViews.MARGIN_START, margin1, TypedValue.COMPLEX_UNIT_DIP);



            views.setImageViewBitmap(R.id.cl1, hourBitmap);
            views.setImageViewBitmap(R.id.cl2, minuteBitmap);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
