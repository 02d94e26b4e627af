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
import android.os.BaseBundle;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;
import intents.WidgetIntents;

/**
 * Oval airplane-mode tile. Its button height follows the widget's maximum height, capped at 72 dp.
 */
public class AirplaneOvalR extends AppWidgetProvider {

    /**
     * Static, so one registration covers the whole process.
     */
    public static boolean receiverRegistered = false;
    /**
     * The second argument selects the widget family that WidgetUpdateReceiver refreshes.
     */
    public final WidgetUpdateReceiver toggleReceiver = new WidgetUpdateReceiver(this, 21);

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Starts the theme service before drawing.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update all instances of the widget
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The base class handles standard widget broadcasts before the toggle action is checked.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // Android 13 and later expect an exported flag when registering a receiver at
                // runtime. Not exporting it limits delivery to system and app broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(
                            toggleReceiver,
                            filter,
                            Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    context.getApplicationContext().registerReceiver(toggleReceiver, filter);
                }
                // Set only after registration returns, so a failed register is retried on the next
                // tap.
                receiverRegistered = true;
            }

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance is refreshed, because they share one system state.
            ComponentName thisWidget = new ComponentName(context, AirplaneOvalR.class);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));

            // Open settings
            WidgetIntents.openSettingsScreen(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Called when the last instance is removed.
     */
    @Override
    public final void onDisabled(final Context context) {
        if (receiverRegistered) {
            try {
                // Any exception is swallowed because the receiver may belong to another provider
                // object.
                context.getApplicationContext().unregisterReceiver(toggleReceiver);
            } catch (Exception ignored) {
                // Receiver was not registered
            }
            // Cleared regardless of the outcome, so the next tap registers again.
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Draws each given id; an empty array does nothing. A missing setting reads as off.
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
            // A missing unlock key shows the purchase layout.
            if (!sharedPreferences.getBoolean("AirplaneOvalR", false)) {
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
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_m3_oval);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_oval);
            }

            // Set icon and background based on airplane mode state
            views.setImageViewResource(R.id.airplane_mode, isAirplaneModeOn ?
                    R.drawable.airplan_mode_oval_dark : R.drawable.airplan_mode_oval_light);
            views.setInt(R.id.widget_Background, "setBackgroundResource", isAirplaneModeOn ?
                    R.drawable.widget_bg_blue_btn_1 : R.drawable.widget_bg_btn_dynamic);


            // Size options can be absent, for example before the host reports them. In that case
            // the layout's own sizes are kept.
            BaseBundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
                // Only a reported height is applied; an unset key keeps the layout's sizes.
                int maxHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // The height is capped at 72 dp. For example, 110 becomes 72 and 60 stays 60.
                int btnSize = (maxHeightDp) > 72 ? 72 : maxHeightDp;

                float btnSizePx = btnSize;
                views.setViewLayoutHeight(R.id.widget_Background, btnSizePx, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.airplane_mode, btnSizePx, TypedValue.COMPLEX_UNIT_DIP);
                // The width keeps a 162:72 aspect ratio. At 72 dp high it is 162 dp wide; at 60 dp
                // high it is 135 dp wide.
                views.setViewLayoutWidth(R.id.airplane_mode, btnSizePx * (162f/72f), TypedValue.COMPLEX_UNIT_DIP);
            }

            // Request code 0 means all instances share one PendingIntent.
            views.setOnClickPendingIntent(R.id.airplane_mode,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            WidgetIntents.buildBroadcastIntent(
                                    context,
                                    AirplaneOvalR.class,
                                    "com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE"
                            ),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
