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
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int n, Bundle appWidgetOptions) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        // This reads default preferences, while onUpdate writes the flag to the "WidgetPrefs"
        // file.
        if (!defaultSharedPreferences.getBoolean(BatterySizeWidgetProvider.class.getSimpleName(), false)) {
            // Widget not enabled yet: show a layout that links to the store page
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            final Intent i = new Intent("android.intent.action.VIEW");
            WidgetUtils.setDetailsUri(context, new StringBuilder("market://details?id="), i);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_size_widget_material);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_size_widget);
        }
        if (appWidgetOptions != null) {
            final int int1 = appWidgetOptions.getInt("appWidgetMinWidth");
            final int int2 = appWidgetOptions.getInt("appWidgetMinHeight");
            final BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
            int n2;
            if (batteryManager != null) {
                // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
                n2 = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
            else {
                // Fall back to the sticky battery broadcast
                final Intent h = WidgetIntents.registerForAction("android.intent.action.BATTERY_CHANGED", context, null);
                if (h != null) {
                    final int intExtra = h.getIntExtra("level", -1);
                    final int intExtra2 = h.getIntExtra("scale", -1);
                    // A missing extra reads as -1 and a zero scale would divide by zero, so both
                    // show 0.
                    if (intExtra >= 0 && intExtra2 > 0) {
                        // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives
                        // 90.
                        n2 = (int)(intExtra * 100.0f / intExtra2);
                    }
                    else {
                        n2 = 0;
                    }
                }
                else {
                    n2 = 0;
                }
            }
            // Bar height is 43.71% of the minimum width, e.g. a width of 200 gives about 87.42,
            // and the text size is that divided by 3.5, about 24.98.
            final float n3 = (float)(int1 * 43.71 / 100.0);
            final float n4 = n3 / 3.5f;
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("");
            sb2.append(int1);
            sb2.append(" x ");
            sb2.append(int2);
            sb2.append(" navi height ");
            sb2.append(n3);
            Log.d("TESTUSER", sb2.toString());
            remoteViews.setImageViewBitmap(R.id.battery_text_image, TextBitmapCreator.createTextBitmap(context, n2 + " %", n4, 4, 3, false));
            remoteViews.setProgressBar(R.id.percent_progress, 100, n2, false);
            remoteViews.setViewLayoutHeight(R.id.battery_bar, n3, TypedValue.COMPLEX_UNIT_DIP);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
        // non-activity context.
        final Intent j = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
        j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, j, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(n, remoteViews);
    }

    /**
     * Redraws each given id using the options currently stored by the manager.
     */
    public static void updateAll(final Context context, final AppWidgetManager appWidgetManager, final int[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            updateWidget(context, appWidgetManager, array[i], appWidgetManager.getAppWidgetOptions(array[i]));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int n, final Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, n, bundle);
        updateWidget(context, appWidgetManager, n, bundle);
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
            final AppWidgetManager instance = AppWidgetManager.getInstance(context);
            updateAll(context, instance, instance.getAppWidgetIds(new ComponentName(context, BatterySizeWidgetProvider.class)));
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] array) {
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
            // On API 33 and later the flag 4 (RECEIVER_NOT_EXPORTED) must be given.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(BatterySizeWidgetProvider.batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.getApplicationContext().registerReceiver(BatterySizeWidgetProvider.batteryReceiver, filter);
            }
        }
        updateAll(context, appWidgetManager, array);
    }
}
