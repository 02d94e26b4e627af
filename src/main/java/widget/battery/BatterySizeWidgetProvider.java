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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public final class BatterySizeWidgetProvider extends AppWidgetProvider {
    public static BatteryStateReceiver batteryReceiver;

    /**
     * Picks a layout from preferences, then sizes and fills it only when widget options are given;
     * the tap action is always set.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        // This reads default preferences, while onUpdate writes the flag to the "WidgetPrefs"
        // file.
        if (!defaultSharedPreferences.getBoolean(BatterySizeWidgetProvider.class.getSimpleName(), false)) {
            // Widget not enabled yet: show a layout that links to the store page
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            final Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setDetailsUri(context, new StringBuilder("market://details?id="), marketIntent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_size_widget_material);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_size_widget);
        }
        if (appWidgetOptions != null) {
            final int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            final int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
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
                    // A missing extra reads as -1 and a zero scale would divide by zero, so both
                    // show 0.
                    if (level >= 0 && scale > 0) {
                        // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives
                        // 90.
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
            // Bar height is 43.71% of the minimum width, e.g. a width of 200 gives about 87.42,
            // and the text size is that divided by 3.5, about 24.98.
            final float barHeight = (float)(minWidth * 43.71 / 100.0);
            final float textSize = barHeight / 3.5f;
            final StringBuilder logMessage = new StringBuilder();
            logMessage.append("");
            logMessage.append(minWidth);
            logMessage.append(" x ");
            logMessage.append(minHeight);
            logMessage.append(" navi height ");
            logMessage.append(barHeight);
            Log.d("TESTUSER", logMessage.toString());
            remoteViews.setImageViewBitmap(R.id.battery_text_image, TextBitmapCreator.createTextBitmap(context, batteryPercent + " %", textSize, 4, 3, false));
            remoteViews.setProgressBar(R.id.percent_progress, 100, batteryPercent, false);
            remoteViews.setViewLayoutHeight(R.id.battery_bar, barHeight, TypedValue.COMPLEX_UNIT_DIP);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
        // non-activity context.
        final Intent powerUsageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        if (BatterySizeWidgetProvider.batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(BatterySizeWidgetProvider.batteryReceiver);
                BatterySizeWidgetProvider.batteryReceiver = null;
            }
            catch (IllegalArgumentException ex) {
                Log.e("BatteryWidgetSizeTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // Battery broadcasts arrive here only if this provider's own manifest filter delivers
        // them; the runtime receiver is a separate object.
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAll(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BatterySizeWidgetProvider.class)));
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The first update starts the theme service once and records that in "WidgetPrefs".
        if (!sharedPreferences.getBoolean(BatterySizeWidgetProvider.class.getSimpleName(), false)) {
            final Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", BatterySizeWidgetProvider.class.getSimpleName());
            intent.putExtra("class_toup", BatterySizeWidgetProvider.class.getCanonicalName());
            try {
                context.startService(intent);
                sharedPreferences.edit().putBoolean(BatterySizeWidgetProvider.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }
        // Registers on the application context so the receiver outlives this short-lived provider
        // instance.
        if (BatterySizeWidgetProvider.batteryReceiver == null && BatterySizeWidgetProvider.batteryReceiver == null) {
            BatterySizeWidgetProvider.batteryReceiver = new BatteryStateReceiver(8);
            final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // On API 33 and later RECEIVER_NOT_EXPORTED (or EXPORTED) must be given.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(BatterySizeWidgetProvider.batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.getApplicationContext().registerReceiver(BatterySizeWidgetProvider.batteryReceiver, filter);
            }
        }
        updateAll(context, appWidgetManager, appWidgetIds);
    }
}
