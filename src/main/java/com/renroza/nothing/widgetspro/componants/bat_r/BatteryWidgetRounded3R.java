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
import android.content.res.Configuration;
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
 * Circular battery widget with rotating indicator, level text and status text, all sized from the
 * widget's current dimensions.
 */
public class BatteryWidgetRounded3R extends AppWidgetProvider {

/**
 * Shared per process and registered once from onUpdate; cleared in onDisabled.
 */
public static BatteryChangeReceiver receiver;

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPurchased = prefs.getBoolean("BatteryWidgetRounded3R", false);

        int bgColor;
        // Below this min height the widget is treated as short and sized by width instead, capped
        // by the next value.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);


        RemoteViews views;
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded3_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded3_r);
            }
        }
        // Get battery info
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int level = 0;

        if (bm != null) {
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (rawLevel >= 0 && scale > 0) {
                    level = (int) (rawLevel * 100.0f / scale);
                }
            }
        }

        // A second sticky read used only for plug state; plugged 0 means on battery, and a missing
        // extra (-1) counts as charging.
        Intent batteryStatus = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        boolean isCharging = false;
        if (batteryStatus != null) {
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            isCharging = (plugged != 0);
        }
        String status;
        // Bands are inclusive at the top: 20 gives "Charging Needed", 21 gives "Low Battery".
        if (level <= 20) {
            status = "Charging Needed";
        } else if (level <= 40) {
            status = "Low Battery";
        } else if (level <= 60) {
            status = "Battery Stable";
        } else if (level <= 80) {
            status = "Standard Level";
        } else {
            status = "Fully Charged";
        }

        // Update UI with original icons (no recoloring)
        if (isCharging) {
            views.setImageViewResource(R.id.phone, R.drawable.charging_mode_on2);
        } else {
            views.setImageViewResource(R.id.phone, R.drawable.charging_mode_off);
        }

        // Detect night/day mode
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;


        // Resolve the background color for the current theme
        if (prefs.getBoolean("material_you", false)){
            // bgColor is resolved from night mode and theme but is not applied to any view below.
            bgColor = (nightMode == Configuration.UI_MODE_NIGHT_YES)
                    ? context.getColor(R.color.bg_color_2_dark_you)
                    : context.getColor(R.color.bg_color_2_light_you);
        }else{
            bgColor = (nightMode == Configuration.UI_MODE_NIGHT_YES)
                    ? context.getColor(R.color.bg_color_2_dark)
                    : context.getColor(R.color.bg_color_2_light);
        }


        // All size-dependent layout is skipped when options are null, leaving layout defaults.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: min width 180, min height 120 under threshold 145 gives min(180, 200) =
            // 180; with min height 160 it gives min(180, 160) = 160.
            int finalSize = minHeight < widgetMinHeightThreshold
                    ? Math.min(minWidth, widgetMaxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            int widget1Margin = prefs.getInt("widget1_margin_scale", 0);
            // The preference is a percent of finalSize; 10 with finalSize 160 gives 16 dp top and
            // bottom margins.
            float widget1Scale = widget1Margin / 100f;
            float widget1MarginLeft = widget1Scale * finalSize;
            views.setViewLayoutMargin(R.id.battery_t, RemoteViews.MARGIN_TOP, widget1MarginLeft, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.battery_t, RemoteViews.MARGIN_BOTTOM, widget1MarginLeft, TypedValue.COMPLEX_UNIT_DIP);
            // One full turn at 100 percent; level 25 rotates 90 degrees.
            views.setFloat(R.id.rotate_this, "setRotation", (level / 100f) * 360f);

            float percentage = level; // The battery level (0 to 100)

            // Set the progress on the progress bar
            views.setProgressBar(R.id.circularProgressBar, 100, (int) percentage, false);

            views.setImageViewBitmap(
                    R.id.bat_percentage,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            level + "%",
                            finalSize * 0.108f,
                            26,
                            3,
                            false
                    )
            );
            views.setImageViewBitmap(
                    R.id.bat_status,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            status,
                            finalSize * 0.077f,
                            26,
                            1,
                            false
                    )
            );

            float sizePercent = 1f;

            views.setViewLayoutHeight(R.id.bat_bg, finalSize * sizePercent, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.bat_bg, finalSize * sizePercent, TypedValue.COMPLEX_UNIT_DIP);

            float phoneSizePercent = 0.5f;

            views.setViewLayoutWidth(R.id.phone, finalSize * phoneSizePercent, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.phone, finalSize * phoneSizePercent, TypedValue.COMPLEX_UNIT_DIP);


            float marginPercent2 = 0.001f;
            float marginPercent2b = 0.01f;

            views.setViewLayoutMargin(R.id.bat_percentage, RemoteViews.MARGIN_BOTTOM, finalSize * marginPercent2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.bat_status, RemoteViews.MARGIN_TOP, finalSize * marginPercent2b, TypedValue.COMPLEX_UNIT_DIP);


            float progressBarPercent = 0.48f;

            // The progress ring and the rotated view share one size so the indicator stays aligned
            // with the ring.
            views.setViewLayoutHeight(R.id.circularProgressBar, finalSize * progressBarPercent, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, finalSize * progressBarPercent, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.rotate_this, finalSize * progressBarPercent, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, finalSize * progressBarPercent, TypedValue.COMPLEX_UNIT_DIP);

        }

        PendingIntent pendingIntent = PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY", Intent.FLAG_ACTIVITY_NEW_TASK, context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The click is bound to battery_t, which must exist in every layout chosen above.
        views.setOnClickPendingIntent(R.id.battery_t, pendingIntent);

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
        boolean isOnUpdate = prefs.getBoolean("BatteryWidgetRounded3R", false);

        if (!isOnUpdate) {
            Intent intent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class,
                    "class_to", "BatteryWidgetRounded3R");
            WidgetUtils.logClassName(BatteryWidgetRounded3R.class, intent, "class_toup", context, intent);
            WidgetPrefs.setFlag(prefs, "BatteryWidgetRounded3R", true);
        }

        if (receiver == null) {
            if (receiver == null) {
                // Unlike BatteryPercentageOval, this receiver is built with argument 9.
                receiver = new BatteryChangeReceiver(9);
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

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

        // Refreshes every instance of this provider, not only the ones named in a host update.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryWidgetRounded3R.class));
            updateAllWidgets(context, appWidgetManager, appWidgetIds);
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

        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetRounded3RTAG", "Battery receiver was not registered");
            }
        }
    }
}
