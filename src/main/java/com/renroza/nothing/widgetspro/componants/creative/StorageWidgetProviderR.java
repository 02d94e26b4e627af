package com.renroza.nothing.widgetspro.componants.creative;

import calendarwidgets.ClockTickReceiver;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.io.File;

public class StorageWidgetProviderR extends AppWidgetProvider {

    /**
     * Static, so the registration survives across provider instances within one process. Null
     * means no receiver is registered.
     */
    public static ClockTickReceiver dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("StorageWidgetProviderR", false)) {
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "StorageWidgetProviderR");
            WidgetUtils.startService(StorageWidgetProviderR.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.saveBoolean(sharedPreferences, "StorageWidgetProviderR", true);
        }

        // Re-registers after the process restarts. onEnabled alone runs only when the first widget
        // is added.
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context, StorageWidgetProviderR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateChangeReceiver != null) {
            try {
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new ClockTickReceiver(25);

            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 on, registering a runtime receiver requires an export flag. The
                // application context keeps the receiver alive beyond this call.
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean iapStatus = sharedPreferences.getBoolean("StorageWidgetProviderR", false);
        RemoteViews views;

        if (!iapStatus) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_tag_pro);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.getWidget, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            views = isMaterialYou ? new RemoteViews(context.getPackageName(), R.layout.nothingwidget_storage_circular_materialyou2) :
                    new RemoteViews(context.getPackageName(), R.layout.nothingwidget_storage_circular_materialyou);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int heightCap = 72;
            // The height is capped at 72 dp, and every size below scales from this capped value.
            if (maxHeight > heightCap) maxHeight = heightCap;

            PrefsHelper.logSize(minWidth, minHeight,"Width: "," Height: ","StorageWidget");

            float widthShare = (float) (minWidth * 43.71 / 100);
            int paddingVdp = (int) (widthShare * 0.10f);
            int paddingVerticalPx = Math.max(1, paddingVdp);

            // This holds the capped maximum height, not the minimum height.
            int minHeightdp = maxHeight;
            float paddingHvdp = minHeightdp * 0.3f;
            views.setViewLayoutMargin(R.id.batteryLayout, RemoteViews.MARGIN_START, paddingHvdp, android.util.TypedValue.COMPLEX_UNIT_DIP);

            // The scale base is a height in dp, not a screen density. Example: 72 gives
            // a text size of 9.79 dp and a start margin of 21.6 dp.
            float scaleBase = minHeightdp;
            float textSize = scaleBase * 0.136f;

            float paddingdp = minHeightdp * 0.25f;
            views.setViewLayoutHeight(R.id.progress_storage_image, minHeightdp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.batteryImageView, minHeightdp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.batteryImageView, minHeightdp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.storageTextView, android.util.TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.storageTextView2, android.util.TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setViewLayoutMargin(R.id.detailsLayout, RemoteViews.MARGIN_START, paddingdp, android.util.TypedValue.COMPLEX_UNIT_DIP);
        }

        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getPath());

        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availBlocks = stat.getAvailableBlocksLong();

        long totalSpace = totalBlocks * blockSize;
        long availableSpace = availBlocks * blockSize;
        long usedSpace = totalSpace - availableSpace;

        // The GB and MB values are whole numbers from integer division by powers of 1024. The
        // parenthesised int product of 1,073,741,824 still fits in an int.
        long usedSpaceGB = usedSpace / (1024 * 1024 * 1024);
        long totalSpaceGB = totalSpace / (1024 * 1024 * 1024);
        long usedSpaceMB = usedSpace / (1024 * 1024);
        long totalSpaceMB = totalSpace / (1024 * 1024);

        String usedSpaceText;
        String totalSpaceText;

        // MB is used when either figure rounds down to 0 GB, so that "0 GB" is never shown.
        if (usedSpaceGB > 0 && totalSpaceGB > 0) {
            usedSpaceText = String.format("%d GB", usedSpaceGB);
            totalSpaceText = String.format("%d GB", totalSpaceGB);
        } else {
            usedSpaceText = String.format("%d MB", usedSpaceMB);
            totalSpaceText = String.format("%d MB", totalSpaceMB);
        }

        String storageText = usedSpaceText + " / " + totalSpaceText;
        views.setTextViewText(R.id.storageTextView, storageText);

        Intent storageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        storageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        storageIntent.setType("*/*");
        storageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent updateIntent = WidgetIntents.createUpdateBroadcastIntent(context, StorageWidgetProviderR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        // Opens the system file picker; the update intent for this widget targets a receiver and
        // is not launched as an activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                storageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.progress_storage_image, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
