package com.renroza.nothing.widgetspro.componants.bat_r;

import receivers.BatteryStateReceiver;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Battery widget with 20 square dots, each standing for 5 percent, plus the percentage drawn as a
 * bitmap.
 */
public class BatteryWidgetDot5R extends AppWidgetProvider {


    /**
     * Static receiver shared by all instances of this provider; it is registered once in onUpdate
     * and released in onDisabled.
     */
    public static BatteryStateReceiver batteryReceiver = null;

    /**
     * Builds the views for one widget from its size options and the current charge, then pushes
     * them.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = sharedPreferences.getBoolean("BatteryWidgetDot5R", false);
        // Both thresholds are tunable through preferences, with defaults of 145 dp and 200 dp.
        int WIDGET_MIN_HEIGHT_THRESHOLD = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        RemoteViews remoteViews;
        if (!isActive) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_unlock_pro); // Fallback layout

            // Set click listener to open your listing
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.main_container, pendingIntent);

        } else {

            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_battery_4_sq_material_you_black);

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_battery_4_sq_black);
            }
        }

        // Determine widget size based on options
        int minWidth = 0, minHeight = 0;
        int baseSize = 0;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets size by width, capped at the scaling limit, and taller widgets by
            // their smaller side. For example, 180x110 gives min(180, 200) = 180, and 250x300
            // gives 250.
            baseSize = (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, minHeight);

        }

        // The capacity comes from BatteryManager, with the sticky battery broadcast as a fallback.
        // The level stays 0 when neither source answers.
        BatteryManager bm = (BatteryManager) context.getSystemService(context.BATTERY_SERVICE);
        int batteryLevel = 0;
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = WidgetIntents.queryIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Ignore missing or invalid extras
                if (level >= 0 && scale > 0) {
                    // Example: level 50 with scale 200 gives 25.
                    batteryLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }

        // Battery percentage text
        if (newOptions != null) {
            // Pads to two digits, so 7 renders as "07%" and 100 as "100%".
            String batText = String.format("%02d%%", batteryLevel);


            // The text is rendered to a bitmap because RemoteViews cannot set an arbitrary font.
            // With baseSize 180, the text size is 21.6.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, batText, baseSize * 0.12f, 4, 2, false);
            remoteViews.setImageViewBitmap(R.id.battery_percentage_image, textBitmap);
            // Both margins scale with baseSize, giving 7.2 dp at the end and 3.6 dp at the top for
            // a baseSize of 180.
            remoteViews.setViewLayoutMargin(R.id.battery_percentage_image, RemoteViews.MARGIN_END, baseSize * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.battery_percentage_image, RemoteViews.MARGIN_TOP, baseSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        }



        // The dot grid is sized from the raw minimum width and height, not from baseSize.
        int widgetWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int widgetHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


        // Define the IDs of the dots based on your XML (dot_0 to dot_19)
        String idPrefix = "dot_";

        float mainContainerSize = Math.min(widgetWidthDp, widgetHeightDp);
        // Example: a 240 dp smaller side gives 20 dp dots and a padding of 1.33, which the int
        // cast below truncates to 1.
        float dotSize = (mainContainerSize / 12.0f) ; // 1/12 of main container
        float dotPadding = dotSize / 15.0f;

        // Each dot stands for 5 percent
        int numberOfDotsToLight = (int) Math.ceil(batteryLevel / 5.0);
        // At 0 percent this is -1, which matches no index, so no highlighted dot is drawn.
        int greenSquareIndex = numberOfDotsToLight - 1;

        // 20 dots times 5 percent covers 0 to 100.
        for (int i = 0; i < 20; i++) {
            String dotId = WidgetUtils.buildDotId(i, idPrefix);
            // getIdentifier returns 0 for a name missing from the layout, and such dots are
            // skipped instead of failing.
            int viewId = context.getResources().getIdentifier(dotId, "id", context.getPackageName());
            if (viewId != 0) {
                // Set width & height for each dot
                remoteViews.setViewLayoutWidth(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                // setViewPadding takes pixels, so the dp-derived value is used as whole pixels
                // here.
                remoteViews.setViewPadding(viewId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);


                // Set the dot image based on batteryLevel
                if (i < numberOfDotsToLight) {
                    // The last lit dot gets a distinct drawable to mark the current level.
                    if (i == greenSquareIndex) {
                        remoteViews.setImageViewResource(viewId, R.drawable.ic_50dot_sq); // Use the unique shape for the last dot
                    } else {
                        remoteViews.setImageViewResource(viewId, R.drawable.ic_dot_sq);        // Turn the dot green
                    }                } else {
                    remoteViews.setImageViewResource(viewId, R.drawable.shape_dot_sq_not);

                }
            }
        }


        // Set the PendingIntent to the widget's clickable area.
        Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // NEW_TASK is required to start an activity from a widget tap.
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent powerUsagePendingIntent = PendingIntent.getActivity(context, 0, powerUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Attach the PendingIntent to clickable views.
        remoteViews.setOnClickPendingIntent(R.id.battery_container, powerUsagePendingIntent);

        // Update the app widget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The current stored options are fetched per widget, so a battery refresh keeps each
            // widget's sizing.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size immediately after a resize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context); // Call the super method

        // Unregister the receiver if it was previously registered
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only after a successful unregister, so a later onUpdate sees the field
                // as still set.
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetDot5TAG", "Battery receiver was not registered");
            }
        }
    }





    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Check if the received intent is for battery changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryWidgetDot5R.class);
            // All instances of this provider are redrawn on a battery change.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The first-run flag is stored in "WidgetPrefs" and set right after the service start.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isActive = prefs.getBoolean("BatteryWidgetDot5R", false);
        String providerClassName = "BatteryWidgetDot5R";

        Log.d("BatteryWidgetDot5TAG", "Battery Dot5 Update");

        if (!isActive) {
            Class<?> myWidgetClass = BatteryWidgetDot5R.class;
            Intent serviceIntent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class, "class_to", providerClassName);
            WidgetUtils.startServiceWithClass(myWidgetClass,serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.setBoolean(prefs, "BatteryWidgetDot5R", true);

        }



        // Register a receiver for battery changes if it's not already registered
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                // The receiver is registered on the application context so it outlives this
                // provider callback.
                batteryReceiver = new BatteryStateReceiver(4);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // API 33 requires an export flag for runtime receivers; system battery broadcasts
                // still arrive with NOT_EXPORTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
                }
            }
        }

        // Drawn immediately, not only when the next battery broadcast arrives.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
