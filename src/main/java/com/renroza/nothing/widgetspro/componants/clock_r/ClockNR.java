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

/**
 * Widget provider for a clock face that draws the hour and minute as bitmaps and redraws every
 * instance on each time broadcast.
 */
public class ClockNR extends AppWidgetProvider {
    /**
     * One receiver is shared by every instance of this provider; it stays null until registered
     * and is cleared again when the last instance is removed.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * Registers at most once; while the field is non-null, further calls do nothing, so a second
     * registration cannot deliver each tick twice.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(7);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported; the system time broadcasts still reach a receiver that is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used so the registration outlives the short-lived
                // context handed to a provider callback.
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
            }
        }
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this widget is added.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
          // If unregistering throws, the field keeps its old value, so a later
          // registerTimeReceiver call will not register a new receiver.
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
        // The provider also gets the usual widget broadcasts through super; only the four time
        // actions lead to a full redraw here.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNR.class);

            // Each instance is redrawn with its own size options, since text size depends on the
            // size of that widget.
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The flag lives in a separate "WidgetPrefs" file, so the service start broadcast goes out
        // only the first time onUpdate runs for this provider.
        if (!widgetPrefs.getBoolean("ClockNR", false)) {
            Intent intent = WidgetUtils.createWidgetIntent(context, ThemeCheckerService.class, "class_to", this.getClass().getSimpleName());
            WidgetUtils.sendWidgetBroadcast(this.getClass(), intent, "class_toup", context, intent);
            PrefsHelper.setBooleanPref(widgetPrefs, "ClockNR", true);
        }


        // Registers again when the static field is null, for example after the process restarted
        // without onEnabled running again.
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
     * Builds the full view tree and pushes it for one instance; when the "ClockNR" preference is
     * false, it shows a placeholder that opens the store page instead of the clock.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = sharedPreferences.getBoolean("ClockNR", false);
        // Both limits are in dp and can be changed through preferences; the defaults are 145 and
        // 200.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_nothing);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), websiteIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, websiteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);

        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.wid_clocknr_material);

                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_styles_new_clocknr);

                ClockIntentHelper.setupClockIntent(context, views, R.id.clock_container);

            }
        }

        // With null options only the layout is pushed, and the hour and minute images are not set.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            int baseSize;

            // A short widget is sized from its width, capped at maxWidthForScaling; a taller one
            // uses its smaller side. Example with the defaults: 250x110 gives min(250,200)=200,
            // and 180x160 gives 160.
            baseSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            SimpleDateFormat hourFormat;
            if (sharedPreferences.getBoolean("enable_24_hour_clock", false)) {
                hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
            } else {
                hourFormat = new SimpleDateFormat("hh", Locale.getDefault());
            }


            String currentHour = WidgetUtils.formatTime(hourFormat);
            String currentMinute = WidgetUtils.formatTime(new SimpleDateFormat("mm", Locale.getDefault()));

            // Text and margins scale with baseSize. At 200, text is 60, the hour margin 76 and the
            // minute margin 91.
            float textSize = baseSize * 0.3f;
            float margin1 = baseSize * 0.38f;
            float margin2 = baseSize * 0.455f;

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


            // The hour sits above the centre and the minute below it, split by opposite margins
            // given in dp (unit 1).
            views.setViewLayoutMargin(R.id.cl1, RemoteViews.MARGIN_BOTTOM, margin1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.cl2, RemoteViews.MARGIN_TOP, margin2, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.cl1, hourBitmap);
            views.setImageViewBitmap(R.id.cl2, minuteBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
