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
 * App widget provider for the rounded battery widget. It redraws every placed instance from the
 * current battery state, and a battery receiver shared by all instances drives the redraws.
 */
public class BatteryWidgetRounded extends AppWidgetProvider {
    private static final String TAG = "BatteryWidgetRoundedTAG";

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
        // After that the flag keeps it from being sent again on each onUpdate.
        if (!prefs.getBoolean("BatteryWidgetRounded", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class,
                    "class_to", "BatteryWidgetRounded");
            WidgetUtils.dispatchIntent(BatteryWidgetRounded.class, intent, "class_toup", context, intent);

            WidgetPrefs.setFlag(prefs, "BatteryWidgetRounded", true);
        }

        // Registration happens against the application context so that the receiver outlives this
        // provider's short-lived context. A second onUpdate reuses the existing receiver rather
        // than stacking another one.
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver(19);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // On Android 13 and later a runtime receiver must declare whether it is exported.
                // Battery broadcasts come from the system, so not exported is enough.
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
        // The base class is called first so that the standard widget actions still reach onUpdate,
        // onDisabled and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Update the widget when the battery level changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Battery changes redraw every placed instance of this provider. An empty id array
            // makes updateAll a no-op.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryWidgetRounded.class));
            updateAll(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                // This must go through the application context, because the receiver was
                // registered there. Unregistering through another context throws.
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only on success, so a later onUpdate registers again. If the unregister
                // throws, the stale reference stays.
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

    /**
     * Each instance's own stored options are passed in, so the layout is sized the same way as on
     * a resize callback.
     */
    public static void updateAll(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            Bundle options = manager.getAppWidgetOptions(id);
            updateWidget(context, manager, id, options);
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one instance. Without an options bundle the
     * views keep their layout defaults and only the icon and click action change.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {

        RemoteViews views;
        // Retrieve the current registration status
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // This is read from the default preferences, a different file from the flag set in
        // onUpdate. When it is false, the unlicensed layout opens a store listing.
        boolean registered = preferences.getBoolean("BatteryWidgetRounded", false);
        // The default is 145 dp. A widget shorter than this is scaled by its width, capped at
        // maxWidth. A taller one is scaled by the smaller of its width and height.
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
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_rounded);
            }

        }

        int batteryLevel = 0;

        int chargingStatus = 0;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property already gives a percentage. The sticky-intent fallback runs only
        // when the service is unavailable.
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
            // For example, with a width of 250 and a height of 110 (below 145), the reference is
            // min(250, 200) = 200. With a width of 250 and a height of 180, it is 180.
            if (widgetminHeight < threshold) {
                referenceDimension = Math.min(minWidth, maxWidth);
            } else {
                referenceDimension = Math.min(minWidth, widgetminHeight);
            }

            // Every scaled size is clamped to at least 1, so a very small widget never gets a zero
            // size.
            int xyz = Math.max(1, (int) (referenceDimension * 0.1197f));
            int abc = Math.max(1, (int) (referenceDimension * 0.1796f));
            int widgetWidthInt = Math.max(1, (int) (referenceDimension * 0.3890f));


            int centralimagewidthandheight = Math.max(1, (int) (referenceDimension * 0.1400f));
            int widgetWidthInt2 = Math.max(1, (int) (referenceDimension * 0.1377f));
            int widgetHeightInt = Math.max(1, (int) (referenceDimension * 0.1018f));

            int progressbarwidthheight = Math.max(1, (int) (referenceDimension * 0.2380f));
            int circularProgressBarWidth = Math.max(1, (int) (referenceDimension * 0.023950f));
            int circularProgressBarHeight = Math.max(1, (int) (referenceDimension * 0.023950f));

            float percentage = batteryLevel / 100f; // value should be between 0 and 1
            // 0–100% maps onto one full turn. For example, 25% rotates 90 degrees.
            float rotationAngle = 360 * percentage;

            views.setFloat(R.id.rotate_this, "setRotation", rotationAngle);

            int progress = batteryLevel;
            views.setProgressBar(R.id.circularProgressBar, 100, progress, false);

            // The level is padded to two digits, so 5 shows as "05%" while 100 shows as "100%".
            String percentageText = String.format("%02d%%", batteryLevel); // Formats as "85%" or "05%"

            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    percentageText,
                    centralimagewidthandheight,  // Text size
                    4,
                    3,
                    false
            );

            views.setImageViewBitmap(R.id.betterypercentage, percentageBitmap);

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

            // The container is sized as a square of referenceDimension dp on both axes.
            views.setViewLayoutHeight(R.id.battery_t, referenceDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.battery_t, referenceDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.phone, referenceDimension * 0.55f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.phone, referenceDimension * 0.55f, TypedValue.COMPLEX_UNIT_DIP);

            Log.d("AA RAHI SIZE", String.valueOf(widgetWidthInt));

        }
        // The click action is attached in every branch, so tapping the widget opens the system's
        // battery usage screen.
        views.setOnClickPendingIntent(R.id.battery_t, PrefsAccess.getPendingIntent("android.intent.action.POWER_USAGE_SUMMARY", Intent.FLAG_ACTIVITY_NEW_TASK,
                context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(appWidgetId, views);


    }
}
