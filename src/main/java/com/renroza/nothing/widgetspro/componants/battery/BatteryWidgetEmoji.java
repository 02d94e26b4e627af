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

import prefs.PrefsAccess;
import widgetids.WidgetUtils;

/**
 * Battery widget that shows the charge as an emoji and a percentage: a bolt while plugged in,
 * otherwise a face for the band the level falls in (the same bands as the rounded widgets'
 * status messages: 0-25, 26-50, 51-75, 76 and above).
 */
public class BatteryWidgetEmoji extends AppWidgetProvider {
    private static final String TAG = "BatteryWidgetEmojiTAG";

    /** Shared by every instance; registered on the first update and dropped with the last widget. */
    public static BatteryChangeReceiver batteryReceiver;

    /** The emoji for a level and plug state. */
    public static String emojiFor(int level, boolean charging) {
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

    /** Fills the emoji layout from the current battery state and sizes its texts from the options. */
    public static void fillViews(Context context, RemoteViews views, Bundle newOptions) {
        int batteryLevel = 0;
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                batteryLevel = (int) (level * 100 / (float) scale);
            }
        }
        // Any nonzero plugged value counts as charging; no sticky intent reads as not charging.
        boolean isCharging = batteryIntent != null && batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;

        views.setTextViewText(R.id.emoji_text, emojiFor(batteryLevel, isCharging));
        views.setTextViewText(R.id.emoji_percentage, batteryLevel + "%");

        if (newOptions != null) {
            int size = Math.min(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
            views.setTextViewTextSize(R.id.emoji_text, TypedValue.COMPLEX_UNIT_DIP, size * 0.4f);
            views.setTextViewTextSize(R.id.emoji_percentage, TypedValue.COMPLEX_UNIT_DIP, size * 0.14f);
        }
        views.setOnClickPendingIntent(R.id.emoji_root, PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY",
                Intent.FLAG_ACTIVITY_NEW_TASK, context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** Registers the shared battery receiver once, on the application context. */
    public static BatteryChangeReceiver register(Context context, BatteryChangeReceiver receiver, int kind) {
        if (receiver != null) {
            return receiver;
        }
        receiver = new BatteryChangeReceiver(kind);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
        }
        return receiver;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!preferences.getBoolean("BatteryWidgetEmoji", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), viewIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), preferences.getBoolean("material_you", false)
                ? R.layout.battery_widget_emoji_you : R.layout.battery_widget_emoji);
        fillViews(context, views, newOptions);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void updateAll(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetEmoji.class, ThemeCheckerService.class);
        batteryReceiver = register(context, batteryReceiver, 21);
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            updateAll(context, manager, manager.getAppWidgetIds(new ComponentName(context, BatteryWidgetEmoji.class)));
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
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Battery receiver was not registered");
            }
        }
    }
}
