package com.renroza.nothing.widgetspro.componants.battery;

import receivers.BatteryChangeReceiver;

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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.HashMap;
import java.util.Map;

import prefs.PrefsAccess;
import widgetids.WidgetUtils;

/**
 * What the battery widgets that the catalogue and WidgetUpdater name (and the first commit lacks)
 * share, written after their twins (BatteryWidgetRounded, BatteryWidgetDotR, BatteryWidgetDot5R):
 * the unlock flag named after the class, the locked layout with the store link, the level from
 * BatteryManager (sticky broadcast as fallback), charging from the sticky broadcast's plug extra,
 * one shared runtime ACTION_BATTERY_CHANGED receiver per class, and a tap to battery usage.
 * Each layout holds the views its widget shows; RemoteViews skips the ones a layout lacks.
 */
public abstract class BatteryLevelWidget extends AppWidgetProvider {
    private static final String TAG = "BatteryLevelWidget";

    /** One receiver per widget class, registered on the first update and dropped with the last widget. */
    static final Map<Class<?>, BatteryChangeReceiver> RECEIVERS = new HashMap<>();

    /** The BatteryChangeReceiver kind that hands battery broadcasts back to this class. */
    protected abstract int receiverKind();

    /**
     * Picks the layout shown once unlocked; the argument is the "material_you" preference.
     */
    protected abstract int layout(boolean materialYou);

    /** How many dots the layout has (dot_0 ..), each standing for an equal share of 100 %. */
    protected int dots() {
        // Zero means the layout has no dots, and the dot loop in updateWidget does not run.
        return 0;
    }

    public static int batteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            // BatteryManager gives the percent directly; the sticky broadcast is read only when
            // the service is unavailable.
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Scaled to percent and truncated: level 37 of scale 50 gives 74, level 1 of scale
                // 3 gives 33.
                return (int) (level * 100 / (float) scale);
            }
        }
        // With neither source available the widget shows 0 %.
        return 0;
    }

    /** Any nonzero plugged value counts as charging; no sticky intent reads as not charging. */
    public static boolean isCharging(Context context) {
        Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        return batteryIntent != null && batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
    }

    /** The emoji for a level and plug state: a bolt while plugged, else a face per band (0-25, 26-50, 51-75, 76+). */
    public static String emojiFor(int level, boolean charging) {
        // Checked first, so a plugged phone shows the bolt at any level.
        if (charging) {
            return "\u26a1";
        } else if (level <= 25) {
            return "\ud83e\udeab";
        } else if (level <= 50) {
            return "\ud83d\ude10";
        } else if (level <= 75) {
            return "\ud83d\ude42";
        }
        return "\ud83d\ude04";
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The flag key is the simple class name, e.g. "BatteryWidgetDot5"; while it is unset only
        // the locked layout is pushed and no battery state is read.
        if (!preferences.getBoolean(getClass().getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), viewIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), layout(preferences.getBoolean("material_you", false)));
        int level = batteryLevel(context);
        boolean charging = isCharging(context);

        views.setTextViewText(R.id.battery_level_text, level + "%");
        views.setProgressBar(R.id.battery_level_bar, 100, level, false);
        views.setImageViewResource(R.id.battery_charging_icon, charging ? R.drawable.charging_mode_on : R.drawable.charging_mode_off);
        views.setTextViewText(R.id.battery_status_text, charging ? "Charging" : "On battery");
        views.setTextViewText(R.id.emoji_text, emojiFor(level, charging));

        // Same rule as BatteryWidgetDot5R: the lit dots cover the level, the last lit one is marked.
        int dots = dots();
        // Each dot covers 100 / dots percent and partial shares round up: 20 dots at 37 % give
        // 7.4, so 8 are lit, 0-6 full and 7 marked; at 0 % none are lit.
        int lit = (int) Math.ceil(level / (100.0 / Math.max(dots, 1)));
        for (int i = 0; i < dots; i++) {
            // A name with no matching id resource gives 0, and that dot is skipped.
            int viewId = context.getResources().getIdentifier(WidgetUtils.buildDotId(i, "dot_"), "id", context.getPackageName());
            if (viewId != 0) {
                views.setImageViewResource(viewId, i < lit - 1 ? R.drawable.ic_dot_sq
                        : i == lit - 1 ? R.drawable.ic_50dot_sq : R.drawable.shape_dot_sq_not);
            }
        }

        if (newOptions != null) {
            // Sizes are in dp and the smaller side drives them: 110 x 80 gives 32 dp emoji and
            // 11.2 dp percent text.
            int size = Math.min(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
            views.setTextViewTextSize(R.id.emoji_text, TypedValue.COMPLEX_UNIT_DIP, size * 0.4f);
            views.setTextViewTextSize(R.id.battery_level_text, TypedValue.COMPLEX_UNIT_DIP, size * 0.14f);
        }
        views.setOnClickPendingIntent(R.id.battery_level_root, PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY",
                Intent.FLAG_ACTIVITY_NEW_TASK, context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void updateAll(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, getClass(), ThemeCheckerService.class);
        // ACTION_BATTERY_CHANGED reaches only receivers registered at runtime, so one is
        // registered per class; the static map is empty again after a process restart.
        if (!RECEIVERS.containsKey(getClass())) {
            BatteryChangeReceiver receiver = new BatteryChangeReceiver(receiverKind());
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The overload with an export flag exists only from API 33; older versions take the
            // filter alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the short-lived context handed to a
                // broadcast receiver may not register receivers.
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
            RECEIVERS.put(getClass(), receiver);
        }
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions first; a battery change then refreshes
        // every instance of this class.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            updateAll(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance of this class is removed; the map entry is dropped only
        // after a successful unregister.
        BatteryChangeReceiver receiver = RECEIVERS.get(getClass());
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                RECEIVERS.remove(getClass());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Battery receiver was not registered");
            }
        }
    }
}
