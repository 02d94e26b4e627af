package com.renroza.nothing.widgetspro.componants.quick_r;

import app.clockwidget.WidgetUpdateReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;
import intents.WidgetIntents;

/**
 * Standard-size airplane-mode tile. It uses the same toggle action as the large and oval tiles,
 * but each broadcast is addressed to this class only.
 */
public class AirplaneModeWidgetProviderR extends AppWidgetProvider {

    /**
     * Static and per process, shared by all provider objects. It is separate from the flags in the
     * other airplane providers.
     */
    public static boolean receiverRegistered = false;
    /**
     * The second argument selects the widget family that WidgetUpdateReceiver refreshes.
     */
    public final WidgetUpdateReceiver toggleReceiver = new WidgetUpdateReceiver(this, 20);

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Starts the theme service before the first draw, so theme changes can trigger redraws.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneModeWidgetProviderR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update all instances of the widget
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Standard widget broadcasts are handled by the base class first.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE".equals(intent.getAction())) {
            // Registered once per process on the application context, because this provider object
            // lives only for the current broadcast.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                context.getApplicationContext().registerReceiver(toggleReceiver, filter);
                receiverRegistered = true;
            }

            // Check current state
            int isAirplaneModeOn = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
            );

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance is refreshed, since they all mirror one system setting.
            ComponentName thisWidget = new ComponentName(context, AirplaneModeWidgetProviderR.class);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));

            // Open settings
            WidgetIntents.openSettingsScreen(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(final Context context) {
        // Runs after the last instance is removed.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(toggleReceiver);
            } catch (IllegalArgumentException ignored) {
                // This provider instance may not be the one that registered the receiver
            }
            // Reset even when unregistering failed, so a later tap registers again.
            receiverRegistered = false;
        }
    }

    /**
     * Draws each given id; an empty array does nothing. A missing airplane setting reads as 0,
     * which means off.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check current airplane mode state
        boolean isAirplaneModeOn = Settings.System.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0
        ) != 0;

        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            final RemoteViews views;
            // A missing unlock key means locked, which shows the purchase layout with a store
            // link.
            if (!sharedPreferences.getBoolean("AirplaneModeWidgetProviderR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.activate_premium);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), marketIntent);
                views.setOnClickPendingIntent(R.id.btn_purchase, PendingIntent.getActivity(
                        context,
                        0,
                        marketIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                ));
            } else if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_m3);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget);
            }

            // Set icon and background based on airplane mode state
            views.setImageViewResource(R.id.airplane_mode, isAirplaneModeOn ?
                    R.drawable.airplane_r_on : R.drawable.airplane_r_off);
            // The background drawable is chosen from the same state flag as the icon.
            views.setInt(R.id.widget_Background, "setBackgroundResource", isAirplaneModeOn ?
                    R.drawable.widget_bg_blue_btn_1 : R.drawable.widget_bg_btn_dynamic);


            // All instances share one PendingIntent because the request code and intent are
            // identical.
            views.setOnClickPendingIntent(R.id.airplane_mode,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            WidgetIntents.buildBroadcastIntent(
                                    context,
                                    AirplaneModeWidgetProviderR.class,
                                    "com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE"
                            ),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Redraws on resize so the layout stays current for the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized id is redrawn.
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }
}
