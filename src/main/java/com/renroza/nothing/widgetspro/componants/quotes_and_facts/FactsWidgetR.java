package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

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

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;

import widgetids.WidgetUtils;

/**
 * Rounded variant of FactsWidget: today's fact from the same per-month JSON assets, behind its own
 * unlock key. The date receiver (WidgetReceiver kind 10) redraws every placed instance at midnight.
 */
public class FactsWidgetR extends AppWidgetProvider {

    /**
     * A static field holds one receiver per process. It is lost if the process dies, so onUpdate
     * registers it again whenever it is null.
     */
    public static WidgetReceiver receiver;

    public static void registerDateReceiver(Context context) {
        // The null check keeps the receiver from being registered twice when onEnabled and
        // onUpdate both call this method.
        if (receiver == null) {
            receiver = new WidgetReceiver(10);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From API 33 an export flag is passed. NOT_EXPORTED still delivers system broadcasts
            // such as ACTION_DATE_CHANGED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because a provider's callback context cannot
                // register receivers, and the registration has to outlive the callback.
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance is removed. The field is cleared only after a
        // successful unregister.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, FactsWidgetR.class, ThemeCheckerService.class);
        if (receiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateFact(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateFact(context, appWidgetManager, appWidgetId, newOptions);
    }

    /** Today's fact from the month's asset (entry day - 1), or null when it cannot be read. */
    public static String factOf(Context context, Calendar day) {
        // Calendar.MONTH is 0-based, so adding 1 passes 1 to 12 to monthFileName.
        try (InputStream in = context.getAssets().open(FactsWidget.monthFileName(day.get(Calendar.MONTH) + 1))) {
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            // A read of -1 becomes an empty string, which JSONArray rejects, so the method returns
            // null.
            JSONArray facts = new JSONArray(new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8));
            // The entry index is the day of the month minus one, so the 31st reads index 30. A
            // file with fewer entries throws, and the method returns null.
            return facts.getJSONObject(day.get(Calendar.DAY_OF_MONTH) - 1).getString("fact");
        } catch (Exception e) {
            Log.e("FactsWidgetR", "Cannot read today's fact", e);
            return null;
        }
    }

    /** Pushes the views only once a fact was read; otherwise the widget keeps what it shows. */
    public static void updateFact(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing thresholds are in dp and can be set in the default preferences; the defaults
        // are 145 and 200.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!prefs.getBoolean("FactsWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.no_permission_quote);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.lock_widget, PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            views = prefs.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.widget_fact_layout_material)
                    : new RemoteViews(context.getPackageName(), R.layout.widget_fact_layout);
        }

        // A null options bundle keeps the layout's own sizes.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // For example, 250 by 100 dp is under the height threshold, so the size is min(250,
            // 200) = 200 dp and the text is 7% of that, 14 dp. At 160 by 300 dp the size is 160
            // dp.
            float scaleFactor = minHeight < heightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.fact_img, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fact_img, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.widget_content_text, TypedValue.COMPLEX_UNIT_DIP, scaleFactor * 0.07f);
        }

        String fact = factOf(context, Calendar.getInstance());
        // Nothing is pushed when the fact cannot be read, so even a locked widget keeps what it
        // shows.
        if (fact != null) {
            views.setTextViewText(R.id.widget_content_text, "\"" + fact + "\"");
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
