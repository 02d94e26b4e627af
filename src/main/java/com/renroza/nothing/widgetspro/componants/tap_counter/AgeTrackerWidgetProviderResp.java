/*
 * Draws the same age as AgeTrackerWidgetProvider and scales its text to the widget's size. The
 * lifecycle matches that provider, but with its own static receiver, its own licence key and its
 * own config screen. It shares the "AgeTrackerWidgetPrefs" file and the "widget_birthdate_" key
 * prefix with that provider. The texts come from AgeTrackerWidgetProvider.setAgeTexts, then
 * updateWidget applies text sizes derived from the size options.
 */
package com.renroza.nothing.widgetspro.componants.tap_counter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AgeTrackerConfigActivityResp;

import androidx.core.content.ContextCompat;
import widgetids.WidgetUtils;

/**
 * Responsive age tracker: the same age as AgeTrackerWidgetProvider (from the birth date
 * AgeTrackerConfigActivityResp stores), with its texts sized from the widget's size options the
 * way the counters size theirs. A tap opens AgeTrackerConfigActivityResp for the widget.
 */
public class AgeTrackerWidgetProviderResp extends AppWidgetProvider {
    /** Shared by every instance; null means nothing is registered. */
    public static AgeTrackerWidgetProviderResp dateReceiver;

    /**
     * This field is separate from AgeTrackerWidgetProvider's. Each provider registers its own
     * receiver, and each redraws only its own widgets.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new AgeTrackerWidgetProviderResp();
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            ContextCompat.registerReceiver(context.getApplicationContext(), dateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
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
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registering again here restores the receiver after a process restart has cleared the
        // static field.
        registerDateReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId), false);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(appWidgetId, appWidgetManager, context, newOptions, false);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // This is the same file and key prefix the other age provider uses, so deleting an id here
        // removes that id's key for both.
        SharedPreferences.Editor editor = context.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("widget_birthdate_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only this provider's widgets are redrawn. The other age provider's receiver handles
            // that provider's own widgets.
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AgeTrackerWidgetProviderResp.class)) {
                updateWidget(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId), true);
            }
        }
    }

    /**
     * Draws one widget: the locked layout, or the age with a tap that opens the config screen.
     * dateChanged tells a date broadcast (true) from the other callers (false); both draw the
     * whole widget, so a widget still showing another layout gets the age too.
     */
    public static void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options,
                                    boolean dateChanged) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // A missing key counts as locked.
        if (!prefs.getBoolean("AgeTrackerWidgetProviderResp", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent go = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), go);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, go,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.age_tracker_widget);
        long birthdateMillis = context.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE)
                .getLong("widget_birthdate_" + appWidgetId, 0);
        AgeTrackerWidgetProvider.setAgeTexts(context, views, birthdateMillis);

        // When options is null, the text keeps the sizes set in the layout.
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets are sized from their width (capped), taller ones from their smaller side.
            float size = height < prefs.getInt("widget_min_height_threshold", 145)
                    ? Math.min(width, prefs.getInt("widget_max_width_for_scaling", 200))
                    : Math.min(width, height);
            // getInt returns 0 for missing keys, so a bundle without sizes is skipped instead of
            // shrinking the text to 0.
            if (size > 0) {
                // Example: a size of 180 gives 36 dp for the years and 16.2 dp for the detail
                // line.
                views.setTextViewTextSize(R.id.age_years, TypedValue.COMPLEX_UNIT_DIP, size * 0.2f);
                views.setTextViewTextSize(R.id.age_detail, TypedValue.COMPLEX_UNIT_DIP, size * 0.09f);
            }
        }

        Intent configure = new Intent(context, AgeTrackerConfigActivityResp.class);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code so each widget's config tap carries its own id.
        views.setOnClickPendingIntent(R.id.age_root, PendingIntent.getActivity(context, appWidgetId, configure,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
