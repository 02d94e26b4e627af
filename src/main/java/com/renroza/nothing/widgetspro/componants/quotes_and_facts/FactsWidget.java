package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import intents.WidgetIntents;

import app.widget.receiver.WidgetReceiver;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen widget that shows a fact for today's date, read from a per-month JSON asset. It
 * refreshes when the date or time zone changes.
 */
public class FactsWidget extends AppWidgetProvider {

    public static WidgetReceiver receiver;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register date change receiver when widget is enabled
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Only unregister when all widgets are removed
        if (receiver != null) {
            try {
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            // Listens for date changes so the fact switches at midnight while the process is
            // alive.
            receiver = new WidgetReceiver(9);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, FactsWidget.class, ThemeCheckerService.class);

        // Ensure receiver is registered
        if (receiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateFact(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateFact(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both date and time zone changes can move the current day, so every instance is redrawn.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, FactsWidget.class);
            for (int id : ids) {
                updateFact(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, FactsWidget.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Builds the views for one widget and pushes them only after a fact has been read. If the
     * asset or JSON read fails, the widget keeps its previous content.
     */
    public static void updateFact(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the quotes widget, this defaults to false, so the locked layout shows until the
        // flag is set to true.
        boolean isPremiumValid = prefs.getBoolean("FactsWidget", false);
        int HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145); // Default: 145
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200); // Default: 200

        if (!isPremiumValid) {
            // Show premium locked version
            views = new RemoteViews(context.getPackageName(), R.layout.no_permission_quote);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.lock_widget, pendingIntent);
        } else {
            // Show normal widget based on Material You preference
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            views = isMaterialYou
                    ? new RemoteViews(context.getPackageName(), R.layout.widget_fact_layout_material)
                    : new RemoteViews(context.getPackageName(), R.layout.widget_fact_layout);
        }

        // Sizing is applied to both the locked and the normal layout.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Determine scale factor based on new logic
            float scaleFactor;
            // This uses the same thresholds as the quotes widget. For example, 250 × 180 dp gives
            // a scaleFactor of 180, and 250 × 120 dp gives 200.
            if (minHeight < HEIGHT_THRESHOLD) {
                // Compact widget - use min of width and MAX_WIDTH_FOR_SCALING
                scaleFactor = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
            } else {
                // Regular resizing - use min of width and height
                scaleFactor = Math.min(minWidth, minHeight);
            }

            // Padding from the widget height
            int basePadding = Math.max(1, (int) (minHeight * 0.10f));
            android.util.Log.d("AHIakbajf", "sdfhwrhthrth");
            views.setViewLayoutHeight(R.id.fact_img, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fact_img, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewPadding(R.id.widget_content_text, 0, basePadding, basePadding, 0);
            views.setViewLayoutMargin(R.id.widget_content_text, RemoteViews.MARGIN_BOTTOM, scaleFactor * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_content_text, RemoteViews.MARGIN_END, scaleFactor * 0.10f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_content_text, RemoteViews.MARGIN_START, scaleFactor * 0.10f, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.widget_content_text, TypedValue.COMPLEX_UNIT_DIP, scaleFactor * 0.07f);
        }

        // Get the day of the month and the current month's file
        try {
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so 1 is added to get 1 to 12 for monthFileName.
            int month = calendar.get(Calendar.MONTH) + 1;
            String fileName = monthFileName(month);
            // Read the appropriate month's JSON file from assets
            String json = null;
            try {
                InputStream is = context.getAssets().open(fileName);
                // The buffer is sized from available() and filled with a single read() call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If reading failed, json is null and this throws. The outer catch then skips the
            // update.
            JSONArray factsArray = new JSONArray(json);
            // The JSON array must hold at least as many entries as the month has days. Day 31
            // reads index 30.
            JSONObject factObj = factsArray.getJSONObject(dayOfMonth - 1);
            String fact = factObj.getString("fact");
            views.setTextViewText(R.id.widget_content_text, "\"" + fact + "\"");
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * month must be between 1 and 12. Any other value throws from the array index.
     */
    public static String monthFileName(int month) {
        String[] months = {"january", "february", "march", "april", "may", "june", "july", "august", "september", "october",
                "november", "december"};
        return WidgetIntents.appendAndBuild(new StringBuilder(), months[month - 1], "1.json");
    }
}
