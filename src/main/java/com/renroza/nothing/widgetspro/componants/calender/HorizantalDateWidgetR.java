package com.renroza.nothing.widgetspro.componants.calender;

import receivers.BatteryStateReceiver;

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
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Single-line "dd MMM" date widget whose height follows the maximum height but is capped at 72dp.
 */
public class HorizantalDateWidgetR extends AppWidgetProvider {
    /**
     * One receiver per process for this provider class; null means none is registered.
     */
    public static BatteryStateReceiver dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This is the start-once flag for the service, separate from the flag in the default
        // preferences that updateWidget reads.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isWidgetEnabled = prefs.getBoolean("HorizantalDateWidgetR", false);

        if (!isWidgetEnabled) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "HorizantalDateWidgetR");
            WidgetUtils.putClassAndStart(HorizantalDateWidgetR.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(prefs, "HorizantalDateWidgetR", true);
        }

        // Checked on every update because the static receiver is lost when the process dies.
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    /**
     * Registration is tied to the application context and skipped while a receiver is already
     * held.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new BatteryStateReceiver(28);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalDateWidgetR.class);
            for (int id : ids) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is reset only when unregister succeeds; a receiver that is already
        // unregistered throws, and that is ignored.
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Shows the refresh layout when the flag is off, otherwise the horizontal date; sizing and
     * text are applied only when newOptions is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("HorizantalDateWidgetR", false);

        RemoteViews views;

        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_refresh_widgets);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), browserIntent);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        } else {
            boolean materialyou = prefs.getBoolean("material_you", false);
            views = new RemoteViews(context.getPackageName(), materialyou ? R.layout.layout_horizontal_r_my : R.layout.layout_horizontal_r);
            CalendarIntentHelper.setupCalendarIntent(context,views,R.id.date_container);
        }

        if (newOptions != null) {


            // These two results are discarded; only the maximum height affects the layout.
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int sizeLimit;

            // For example, a maximum height of 100 gives 72 and 60 stays 60; 0, which is what
            // getInt returns when the key is absent, gives a zero-height container.
            sizeLimit = maxHeight>72 ? 72 : maxHeight;

            // Apply dimensions to the content container
            float margin = sizeLimit * 0.05f;
            views.setViewLayoutHeight(R.id.date_container, sizeLimit, TypedValue.COMPLEX_UNIT_DIP);
            // The same raw view id takes all four margins and the bitmap, each 5% of sizeLimit, so
            // 3.6dp at 72.
            views.setViewLayoutMargin(R.id.date_text,RemoteViews.MARGIN_BOTTOM,margin,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_text,RemoteViews.MARGIN_START,margin,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_text,RemoteViews.MARGIN_END,margin,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_text,RemoteViews.MARGIN_TOP,margin,TypedValue.COMPLEX_UNIT_DIP);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

            // Upper-casing uses the default locale; the month is the locale's abbreviated name.
            String dateText = dateFormat.format(new Date()).toUpperCase();



            // The text size is a quarter of the container height, so 18 at sizeLimit 72.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dateText,
                    sizeLimit * 0.25f,
                    4,
                    3,
                    false
            );


            views.setImageViewBitmap(R.id.date_text, textBitmap);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
