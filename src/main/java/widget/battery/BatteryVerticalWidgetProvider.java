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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorVertical;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import java.util.concurrent.ConcurrentHashMap;

import com.renroza.nothing.widgetspro.R;
public final class BatteryVerticalWidgetProvider extends AppWidgetProvider {
    public static final ConcurrentHashMap<Integer, Integer> widgetHeights;
    public static BatteryStateReceiver batteryReceiver;

    static {
        widgetHeights = new ConcurrentHashMap<Integer, Integer>();
    }

    /**
     * Same flow as the other battery widgets, but the text bitmap is vertical and the height is
     * taken from the width.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle appWidgetOptions) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        if (!defaultSharedPreferences.getBoolean(BatteryVerticalWidgetProvider.class.getSimpleName(), false)) {
            // Widget not enabled yet: show a layout that links to the store page
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            final Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setDetailsUri(context, new StringBuilder("market://details?id="), marketIntent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_vertical_widget_material);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_vertical_widget);
        }
        if (appWidgetOptions != null) {
            final int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            // Text size is the smaller side divided by 3.5, e.g. a 140 x 220 widget gives 40.
            final float textSize = Math.min(minWidth, appWidgetOptions.getInt("appWidgetMinHeight")) / 3.5f;
            final BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
            int batteryPercent;
            if (batteryManager != null) {
                // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
                batteryPercent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } else {
                // Fall back to the sticky battery broadcast
                final Intent batteryIntent = WidgetIntents.registerForAction("android.intent.action.BATTERY_CHANGED", context, null);
                if (batteryIntent != null) {
                    final int level = batteryIntent.getIntExtra("level", -1);
                    final int scale = batteryIntent.getIntExtra("scale", -1);
                    // A missing extra reads as -1 and a zero scale would divide by zero, so both
                    // show 0.
                    if (level >= 0 && scale > 0) {
                        // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives
                        // 90.
                        batteryPercent = (int)(level * 100.0f / scale);
                    } else {
                        batteryPercent = 0;
                    }
                } else {
                    batteryPercent = 0;
                }
            }
            remoteViews.setImageViewBitmap(R.id.battery_text_image, TextBitmapCreatorVertical.createVerticalTextBitmap(context, batteryPercent + "%", textSize));
            remoteViews.setProgressBar(R.id.progress_vertical, 100, batteryPercent, false);
            final ConcurrentHashMap<Integer, Integer> widgetHeights = BatteryVerticalWidgetProvider.widgetHeights;
            // Stores the minimum width per widget id; entries are never removed here.
            widgetHeights.put(appWidgetId, minWidth);
            final float storedWidth = (float)widgetHeights.get(appWidgetId);
            // The height is 2.25 times the width in dp, e.g. a width of 100 gives 225.
            remoteViews.setViewLayoutHeight(R.id.widget_container, storedWidth * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
            final StringBuilder logMessage = new StringBuilder();
            logMessage.append("Fixed Height for Widget ");
            logMessage.append(appWidgetId);
            logMessage.append(": ");
            logMessage.append(storedWidth);
            Log.d("BatteryVerticalTAG", logMessage.toString());
        }
        final Intent powerUsageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
        // non-activity context.
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This view both receives the layout height above and opens power usage when tapped.
        remoteViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, powerUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
        if (BatteryVerticalWidgetProvider.batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(BatteryVerticalWidgetProvider.batteryReceiver);
                BatteryVerticalWidgetProvider.batteryReceiver = null;
            } catch (IllegalArgumentException ex) {
                Log.e("BatteryVerticalTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAll(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryVerticalWidgetProvider.class)));
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The first update starts the theme service once and records that in "WidgetPrefs".
        if (!sharedPreferences.getBoolean(BatteryVerticalWidgetProvider.class.getSimpleName(), false)) {
            final Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", BatteryVerticalWidgetProvider.class.getSimpleName());
            intent.putExtra("class_toup", BatteryVerticalWidgetProvider.class.getCanonicalName());
            try {
                context.startService(intent);
                sharedPreferences.edit().putBoolean(BatteryVerticalWidgetProvider.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }
        // Registers on the application context so the receiver outlives this short-lived provider
        // instance.
        if (BatteryVerticalWidgetProvider.batteryReceiver == null && BatteryVerticalWidgetProvider.batteryReceiver == null) {
            BatteryVerticalWidgetProvider.batteryReceiver = new BatteryStateReceiver(9);
            final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // On API 33 and later RECEIVER_NOT_EXPORTED (or EXPORTED) must be given.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(BatteryVerticalWidgetProvider.batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(BatteryVerticalWidgetProvider.batteryReceiver, filter);
            }
        }
        updateAll(context, appWidgetManager, appWidgetIds);
    }
}
