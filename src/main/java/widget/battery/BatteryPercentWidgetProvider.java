package widget.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import intents.WidgetIntents;
import receivers.BatteryStateReceiver;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public final class BatteryPercentWidgetProvider extends AppWidgetProvider {
    public static BatteryStateReceiver batteryReceiver;

    /**
     * Unlike the sibling widgets, the percentage text is set even when options are null; only the
     * sizing needs options.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        if (!defaultSharedPreferences.getBoolean(BatteryPercentWidgetProvider.class.getSimpleName(), false)) {
            // Widget not enabled yet: show a layout that links to the store page
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            final Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setDetailsUri(context, new StringBuilder("market://details?id="), marketIntent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_percent_widget_material);
        }
        else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_percent_widget);
        }
        final BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
        int batteryPercent;
        if (batteryManager != null) {
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
            batteryPercent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        else {
            // Fall back to the sticky battery broadcast
            final Intent batteryIntent = WidgetIntents.registerForAction("android.intent.action.BATTERY_CHANGED", context, null);
            if (batteryIntent != null) {
                final int level = batteryIntent.getIntExtra("level", -1);
                final int scale = batteryIntent.getIntExtra("scale", -1);
                // A missing extra reads as -1 and a zero scale would divide by zero, so both show
                // 0.
                if (level >= 0 && scale > 0) {
                    // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 90.
                    batteryPercent = (int)(level * 100.0f / scale);
                }
                else {
                    batteryPercent = 0;
                }
            }
            else {
                batteryPercent = 0;
            }
        }
        remoteViews.setTextViewText(R.id.device_battery_text, batteryPercent+"% Battery");


        if (appWidgetOptions != null) {
            final int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            final int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
            // Short widgets, under 120 in height, use the width capped at 200; taller ones use the
            // smaller side. For example, 300 x 100 gives 200 * 0.4371, about 87.42.
            final float boxHeight = (float)(((minHeight < 120) ? Math.min(minWidth, 200) : Math.min(minWidth, minHeight)) * 43.71 / 100.0);
            // From a base of 87.42, the text size is about 14.57 and the margin about 56.4.
            final float textSize = boxHeight / 6.0f;
            final float textMargin = boxHeight / 1.55f;
            remoteViews.setViewLayoutHeight(R.id.battery_box, boxHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.device_battery_text, RemoteViews.MARGIN_START, textMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setTextViewTextSize(R.id.device_battery_text, TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        final Intent powerUsageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
        // non-activity context.
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.battery_box, PendingIntent.getActivity(context, 0, powerUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Redraws each given id using the options currently stored by the manager.
     */
    public static void updateAll(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int length = appWidgetIds.length, i = 0; i < length; ++i) {
            updateWidget(context, appWidgetManager, appWidgetIds[i], appWidgetManager.getAppWidgetOptions(appWidgetIds[i]));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(final Context context) {
        super.onDisabled(context);
        // The receiver is shared statically by every instance of this widget, so it is torn down
        // only when the last one goes.
        if (BatteryPercentWidgetProvider.batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(BatteryPercentWidgetProvider.batteryReceiver);
                BatteryPercentWidgetProvider.batteryReceiver = null;
            }
            catch (IllegalArgumentException ex) {
                Log.e("BatteryWidget1TAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAll(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryPercentWidgetProvider.class)));
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean themeServiceStarted = sharedPreferences.getBoolean(BatteryPercentWidgetProvider.class.getSimpleName(), false);
        Log.d("BatteryWidget1TAG", "Battery Update thai");
        // The first update starts the theme service once and records that in "WidgetPrefs".
        if (!themeServiceStarted) {
            final Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", BatteryPercentWidgetProvider.class.getSimpleName());
            intent.putExtra("class_toup", BatteryPercentWidgetProvider.class.getCanonicalName());
            try {
                context.startService(intent);
                sharedPreferences.edit().putBoolean(BatteryPercentWidgetProvider.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }
        // Registers on the application context so the receiver outlives this short-lived provider
        // instance.
        if (BatteryPercentWidgetProvider.batteryReceiver == null && BatteryPercentWidgetProvider.batteryReceiver == null) {
            BatteryPercentWidgetProvider.batteryReceiver = new BatteryStateReceiver(12);
            final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // On API 33 and later RECEIVER_NOT_EXPORTED (or EXPORTED) must be given.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(BatteryPercentWidgetProvider.batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.getApplicationContext().registerReceiver(BatteryPercentWidgetProvider.batteryReceiver, filter);
            }
        }
        updateAll(context, appWidgetManager, appWidgetIds);
    }
}
