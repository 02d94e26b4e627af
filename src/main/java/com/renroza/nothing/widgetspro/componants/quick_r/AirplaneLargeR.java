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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;
import intents.WidgetIntents;

/**
 * App widget provider for the large airplane-mode tile. A tap redraws every placed instance and
 * then opens the system airplane-mode settings screen.
 */
public class AirplaneLargeR extends AppWidgetProvider {

    /**
     * This flag is static and shared across the process, but the system builds a fresh provider
     * object for each broadcast. So the receiver registered on one instance can differ from the
     * toggleReceiver of a later instance.
     */
    public static boolean receiverRegistered = false;
    /**
     * Each provider object creates its own receiver. The second argument tells
     * WidgetUpdateReceiver which widget family to refresh.
     */
    public final WidgetUpdateReceiver toggleReceiver = new WidgetUpdateReceiver(this, 19);

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Makes sure the theme service is running before drawing, so later theme changes can reach
        // this widget.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneLargeR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update all instances of the widget
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The base class dispatches the standard update, enable and disable broadcasts before the
        // custom tap action is checked.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE".equals(intent.getAction())) {
            // The receiver is registered lazily on the first tap, using the application context so
            // it outlives this short-lived provider. The static flag stops a second registration
            // within the same process.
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
            // All instances show the same system state, so every placed id is refreshed, not only
            // the tapped one.
            ComponentName thisWidget = new ComponentName(context, AirplaneLargeR.class);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));

            // Open settings
            WidgetIntents.openSettingsScreen(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Called when the last instance of this widget is removed.
     */
    @Override
    public final void onDisabled(final Context context) {
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(toggleReceiver);
            } catch (IllegalArgumentException ignored) {
                // This provider instance may not be the one that registered the receiver
            }
            // The flag is cleared even if unregistering threw, so the next tap registers a
            // receiver again.
            receiverRegistered = false;
        }
    }

    /**
     * Rebuilds and pushes the views for each given id; an empty array does nothing. Airplane state
     * is read once for all ids, and a missing setting counts as off because the default is 0.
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
            // The unlock flag is keyed by the class's simple name. A missing key counts as locked
            // and shows the purchase layout instead.
            if (!sharedPreferences.getBoolean("AirplaneLargeR", false)) {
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
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_m3_large);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_large);
            }

            // Set icon and background based on airplane mode state
            views.setImageViewResource(R.id.airplane_mode, isAirplaneModeOn ?
                    R.drawable.airplane_mode_icon_active : R.drawable.airplane_mode_icon);
            // The background is set through the view method named by string, so that name must
            // match a real View method.
            views.setInt(R.id.widget_Background, "setBackgroundResource", isAirplaneModeOn ?
                    R.drawable.widget_bg_blue_btn_1 : R.drawable.widget_bg_btn_dynamic);


            // Request code 0 and an identical intent mean all instances share one PendingIntent.
            // FLAG_UPDATE_CURRENT keeps its extras current, and FLAG_IMMUTABLE is required when
            // targeting Android 12 and later.
            views.setOnClickPendingIntent(R.id.airplane_mode,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            WidgetIntents.buildBroadcastIntent(
                                    context,
                                    AirplaneLargeR.class,
                                    "com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE"
                            ),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );

            // Replaces the whole view tree for this id, so every setter above must run on each
            // update.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
