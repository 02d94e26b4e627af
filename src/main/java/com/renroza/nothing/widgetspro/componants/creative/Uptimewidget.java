package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receiver.ClockReceiver;

import widgetids.WidgetUtils;

/**
 * Widget that shows time since boot as "N Days Ago", "Nh Ago", "Nm Ago" or "Just now". It is
 * refreshed on battery and date broadcasts.
 */
public class Uptimewidget extends AppWidgetProvider {

    /**
     * Static, so it lives only as long as the process. After the process restarts it is null
     * again, and onUpdate registers it anew.
     */
    public static ClockReceiver receiver;

    /**
     * Registers at most once per process on the application context, so the receiver outlives this
     * short-lived provider call.
     */
    public static void registerReceiver3(Context context) {
        if (receiver == null) {
            receiver = new ClockReceiver(3);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);

            // Android 13+ requires an explicit exported flag. These are system broadcasts, so a
            // not-exported receiver still gets them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (receiver == null) {
            registerReceiver3(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only these two actions trigger a refresh of every widget instance. Other broadcasts go
        // through the normal provider dispatch in super.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Uptimewidget.class);
            for (int widgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registers again here because onEnabled is not called after a process restart.
        if (receiver == null) {
            registerReceiver3(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, Uptimewidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }


    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        updateWidget(context, appWidgetManager, widgetId, newOptions);
    }

    /**
     * Builds and pushes the views for one widget. The uptime is read at call time, so the text
     * only changes when a refresh event arrives.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle appWidgetOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("Uptimewidget", false);

        RemoteViews views;

        // Without the license flag the locked layout is used, and only its unlock tap goes to the
        // store.
        if (!isLicensed) {

            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            unlockIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {

            boolean enableMaterialYou = prefs.getBoolean("material_you", false);

            if (enableMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.free_storage_widget_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.free_storage_widget_r);
            }
        }

        if (appWidgetOptions != null) {
            // Widget size
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // This widget sizes from MIN_HEIGHT, capped by the same preference as the oval
            // widgets.
            int finalHeight = minHeight;

            int factor = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value" , String.valueOf(factor));


            if (finalHeight > factor) {
                finalHeight = factor;
            }

            // elapsedRealtime includes deep sleep, so the value counts from boot. For example,
            // 90,000,000 ms is 1500 min, which shows "1 Day Ago".
            long uptimeMillis = SystemClock.elapsedRealtime();
            long uptimeMinutes = uptimeMillis / 1000 / 60;

            String uptimeStr;
            long days = uptimeMinutes / 60 / 24;
            // The largest whole unit wins. For example, 150 min shows "2h Ago", 59 min shows "59m
            // Ago", and under one minute shows "Just now".
            uptimeStr = days > 0 ? days + (days == 1 ? " Day" : " Days") + " Ago" : uptimeMinutes / 60 > 0 ? uptimeMinutes / 60 + "h Ago" :
                    ((uptimeMinutes > 0) ? uptimeMinutes + "m Ago" : "Just now");

            // For example, a 72 dp height gives a text size of 17.28.
            float textSize = finalHeight * 0.24f;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    uptimeStr,
                    textSize,
                    4,
                    3,
                    false
            );

            views.setImageViewBitmap(R.id.storage_text, textBitmap);
            views.setViewLayoutHeight(R.id.widget_layout, finalHeight, TypedValue.COMPLEX_UNIT_DIP);


        }


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fixed request code of 1 means all instances share one PendingIntent, which is fine
        // because the intent has no per-widget data.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);



        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Runs when the last instance is removed. The field is cleared only if unregister succeeds.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("UptimewidgetTAG", "Receiver was not registered");
            }
        }
    }
}
