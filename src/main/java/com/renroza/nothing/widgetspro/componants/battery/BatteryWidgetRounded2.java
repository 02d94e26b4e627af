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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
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
 * Same provider as the first rounded widget, with its own layouts, receiver id and sizing. Its
 * receiver is separate from the other widget's.
 */
public class BatteryWidgetRounded2 extends AppWidgetProvider {
    private static final String TAG = "BatteryWidgetRounded2TAG";

    /**
     * Static, so one receiver is shared by every instance of this provider. It is set to null
     * again only once the last instance is removed.
     */
    public static BatteryChangeReceiver batteryReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in the "WidgetPrefs" file, not in the default preferences that
        // updateWidget reads under the same key name.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme-checker intent is sent only on the first update after the flag is cleared.
        if (!prefs.getBoolean("BatteryWidgetRounded2", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class,
                    "class_to", "BatteryWidgetRounded2");
            WidgetUtils.dispatchIntent(BatteryWidgetRounded2.class, intent, "class_toup", context, intent);

            WidgetPrefs.setFlag(prefs, "BatteryWidgetRounded2", true);
        }

        // The receiver is registered against the application context so it outlives this
        // provider's context. A second onUpdate does not register a duplicate.
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver(20);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // On Android 13 and later a runtime receiver must declare whether it is exported.
                // System battery broadcasts do not need it exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
                }
            }
        }

        updateAll(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class is called first so that the standard widget actions still reach the
        // provider callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Update the widget when the battery level changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only this provider's instances are redrawn. An empty id array makes updateAll a
            // no-op.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryWidgetRounded2.class));
            updateAll(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                // This must go through the application context, the same one used to register.
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only when the unregister succeeds, so a later onUpdate registers again.
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                // This can happen if the receiver was not registered
                Log.e(TAG, "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateAll(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            Bundle options = manager.getAppWidgetOptions(id);
            updateWidget(context, manager, id, options);
        }
    }

    /**
     * Builds and pushes the complete views for one instance. Without options, only the charging
     * icon and the click action are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {

        RemoteViews views;
        // Retrieve the current registration status
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // This is read from the default preferences, a different file from the flag set in
        // onUpdate.
        boolean registered = preferences.getBoolean("BatteryWidgetRounded2", false);
        // The default is 145 dp. Shorter widgets scale by their width, capped at maxWidth. Taller
        // ones scale by the smaller of width and height.
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200); // Read width limit

        if (!registered) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), viewIntent);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            if (preferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded2_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded2);
            }

        }

        int batteryLevel = 0;

        int chargingStatus = 0;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is already a percentage. The sticky intent is used only when the
        // service is unavailable.
        if (bm != null) {
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryLevel = batLevel;
        } else {
            Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Level is converted to a percentage using the reported scale, for example 45
                    // of 50 gives 90. A missing or zero scale leaves the level at 0.
                    int batLevel = (int) (level * 100 / (float) scale);
                    batteryLevel = batLevel;
                }
            }
        }

        Intent batteryIntent = PrefsAccess.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        // Any nonzero plugged value counts as charging. If there is no sticky intent, the widget
        // shows as not charging.
        boolean isCharging = batteryIntent != null &&
                batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;

        // Status message logic
        String statusMessage;
        if (isCharging) {
            chargingStatus = 1;
            statusMessage = "Mmm… tasty volts!";
        } else {
            chargingStatus = 0;
            // Each band includes its upper edge: 0–25, 26–50, 51–75, and 76 and above.
            if (batteryLevel <= 25) {
                statusMessage = "Charge me — I’m dying!";
            } else if (batteryLevel <= 50) {
                statusMessage = "Weak, but still moving";
            } else if (batteryLevel <= 75) {
                statusMessage = "Still going strong!";
            } else {
                statusMessage = "Full power, baby!";
            }
        }



        if (chargingStatus == 1) {
            views.setImageViewResource(R.id.phone, R.drawable.charging_mode_on);
        } else {
            views.setImageViewResource(R.id.phone, R.drawable.charging_mode_off);
        }


        int mode = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;


        boolean materialYouEnabled = preferences.getBoolean("material_you", false);


        int backgroundColor;
        if (materialYouEnabled) {
            backgroundColor = mode == Configuration.UI_MODE_NIGHT_YES ? context.getColor(R.color.bg_color_2_dark_you) : context.getColor(R.color.bg_color_2_light_you);
        } else {
            backgroundColor = mode == Configuration.UI_MODE_NIGHT_YES ? context.getColor(R.color.bg_color_2_dark) : context.getColor(R.color.bg_color_2_light);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetminHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Use widgetminHeight for scaling logic
            int referenceDimension;
            // For example, with a width of 300 and a height of 120, the reference is min(300, 200)
            // = 200. With a width of 160 and a height of 200, it is 160.
            if (widgetminHeight < threshold) {
                referenceDimension = Math.min(minWidth, maxWidth);
            } else {
                referenceDimension = Math.min(minWidth, widgetminHeight);
            }

            float percentage = batteryLevel / 100f; // value should be between 0 and 1
            // 0–100% maps onto one full turn. For example, 50% rotates 180 degrees.
            float rotationAngle = 360 * percentage;

            views.setFloat(R.id.rotate_this, "setRotation", rotationAngle);

            int progress = batteryLevel;
            views.setProgressBar(R.id.circularProgressBar, 100, progress, false);

            // Unlike the first rounded widget, the level is not zero-padded, so 5 shows as "5%".
            String percentageText = PrefsAccess.concat(new StringBuilder(), batteryLevel, "%");

            // Create bitmap with appropriate styling
            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    percentageText,
                    referenceDimension * 0.075f, // Scale relative to widget size
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.betterypercentage, percentageBitmap);

            // Status text
            float statusTextSize = referenceDimension * 0.06f;
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    statusMessage.toUpperCase(),
                    statusTextSize,
                    1,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.better_status, statusBitmap);

            // Update layout dimensions
            views.setViewLayoutHeight(R.id.battery_t, referenceDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.battery_t, referenceDimension, TypedValue.COMPLEX_UNIT_DIP);
            // With a reference of 200, the icon is 42 dp square with a 23 dp bottom margin, and
            // the text's top margin is 30 dp.
            views.setViewLayoutHeight(R.id.phone, referenceDimension * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.phone, referenceDimension * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            // Dynamic margins based on widget size
            views.setViewLayoutMargin(R.id.phone, RemoteViews.MARGIN_BOTTOM, referenceDimension * 0.115f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, referenceDimension * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            // Apply the same dynamic sizing to the progress bar containers
            float progressBarSize = referenceDimension * 0.74f;
            views.setViewLayoutHeight(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);


        }
        // The click action is attached in every branch, including when there are no options, and
        // opens the system's battery usage screen.
        views.setOnClickPendingIntent(R.id.battery_t, PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY", Intent.FLAG_ACTIVITY_NEW_TASK,
                context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(appWidgetId, views);


    }
}
