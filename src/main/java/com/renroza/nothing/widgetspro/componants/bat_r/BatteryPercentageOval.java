package com.renroza.nothing.widgetspro.componants.bat_r;

import receivers.BatteryChangeReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import prefs.PrefsAccess;
import widgetids.WidgetUtils;

/**
 * Battery widget showing the charge as text and a progress bar, with the text height capped by a
 * user preference.
 */
public class BatteryPercentageOval extends AppWidgetProvider {

    /**
     * Static so it survives across provider instances within the process; registered on the
     * application context so it is not tied to a short-lived broadcast context.
     */
    public static BatteryChangeReceiver receiver;

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPurchased = sharedPrefs.getBoolean("BatteryPercentageOval", false);

        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (sharedPrefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_oval_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_oval);
            }
        }
        // Get battery level
        int batteryLevel = getBatteryLevel(context);


        // Sizes are in dp; 75 is used when the host has not yet reported a size.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 75);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 75);
        // Falls back to the minimum height when the host has not yet reported a maximum.
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, minHeight);
        int prefMax = sharedPrefs.getInt("pref_oval_max_height", 72);
        Log.d("Check value",String.valueOf(prefMax));
        // Caps the height at the preference; with the default 72, text size is 0.3 × 72 = 21.6.
        if (maxHeight > prefMax)
            maxHeight = prefMax;
        float textSize = 0.3f * maxHeight;

        WidgetPrefs.logTextSize(new StringBuilder("Responsive textSize: ").append(textSize).append(", minWidth: ")
                .append(minWidth).append(", minHeight: "), minHeight, "TESTDEV");

        // The container height follows the capped height, keeping text and frame in proportion.
        views.setViewLayoutHeight(R.id.bat_first, maxHeight, TypedValue.COMPLEX_UNIT_DIP);


        Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(
                context,
                batteryLevel + " %",
                textSize,
                4,
                3,
                false
        );
        views.setImageViewBitmap(R.id.betterypercentage, percentageBitmap);


        // Max is 100 because the level is already a percentage.
        views.setProgressBar(R.id.percentage, 100, batteryLevel, false);
        PendingIntent intent = PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY", Intent.FLAG_ACTIVITY_NEW_TASK, context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.bat_first, intent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void updateAllWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isOnUpdate = prefs.getBoolean("BatteryPercentageOval", false);

        if (!isOnUpdate) {
            Intent intent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class,
                    "class_to", "BatteryPercentageOval");
            WidgetUtils.logClassName(BatteryPercentageOval.class, intent, "class_toup", context, intent);
            WidgetPrefs.setFlag(prefs, "BatteryPercentageOval", true);
        }
        // Registers once per process; a null receiver after process death causes a fresh
        // registration here.
        if (receiver == null) {
            if (receiver == null) {
                receiver = new BatteryChangeReceiver(0);
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Android 13 and later require an export flag for runtime receivers; NOT_EXPORTED
                // limits delivery to system and in-app broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, filter);
                }
            }
        }

        updateAllWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only acts when ACTION_BATTERY_CHANGED reaches this provider; other actions go through
        // the default dispatch in super.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryPercentageOval.class));
            updateAllWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Returns 0 to 100; 0 when no source gives a usable value.
     */
    private static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        // Fallback when BatteryManager is unavailable
        Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Guards against missing extras (-1) and division by zero; e.g. level 45, scale 50
            // gives 90.
            if (level >= 0 && scale > 0) {
                return (int) (level * 100.0f / scale);
            }
        }

        return 0; // Default fallback
    }

    @Override

    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregisters only when the last instance of this widget is removed.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                // Left set if unregistering throws, so a later onUpdate will not register again.
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetSizeTAG", "Battery receiver was not registered");
            }
        }
    }
}
