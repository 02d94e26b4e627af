package com.renroza.nothing.widgetspro.componants.quick_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.VolumeMonitor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * App widget provider for a vertical volume control on the music stream; every instance is redrawn
 * from the current system volume rather than from stored state.
 */
public class VolumeWidgetVertical extends AppWidgetProvider {
    /**
     * Keyed by widget id, but no method in this class ever reads, adds to or removes from this
     * map.
     */
    private static final ConcurrentHashMap<Integer, ContentObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the ThemeCheckerService if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, VolumeWidgetVertical.class, ThemeCheckerService.class);

        // Register Global Volume Monitoring
        VolumeMonitor volumeMonitor = VolumeMonitor.getInstance(context);
        // Started on every update as well as in onEnabled, so monitoring resumes after the process
        // is restarted without a fresh enable broadcast; this relies on startMonitoring tolerating
        // repeated calls.
        volumeMonitor.startMonitoring();

        // Log the successful start of monitoring
        Log.d("VolumeWidgetTAG", "Volume monitoring started");

        // Update all widgets for the provider
        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per id so each instance is sized from its own current bounds.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs once when the first instance is placed; later instances only trigger onUpdate.
        super.onEnabled(context);
        // Start monitoring when the first widget is added
        VolumeMonitor volumeMonitor = VolumeMonitor.getInstance(context);
        volumeMonitor.startMonitoring();

        // Log the successful start of monitoring
        Log.d("VolumeWidgetTAG", "First widget enabled - monitoring started");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stop monitoring when the last widget is removed
        VolumeMonitor volumeMonitor = VolumeMonitor.getInstance(context);
        // Runs only after the last instance is removed, so monitoring is shared by every instance
        // of this provider.
        volumeMonitor.stopMonitoring();

        // Log the successful stop of monitoring
        Log.d("VolumeWidgetTAG", "Last widget disabled - monitoring stopped");
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Update the widget when its options change
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it; nothing from the previous view
     * state is kept. A null options bundle leaves sizing, text, progress and click handlers unset,
     * so only the bare layout is shown.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;

        // Get SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get configurable values from SharedPreferences with defaults
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        // Both thresholds are in dp and can be overridden in preferences; defaults are 145 and
        // 200.
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Check premium status
        boolean isPremium = prefs.getBoolean("VolumeWidgetVertical", false);

        // The premium flag is stored under this class's simple name, so renaming the class would
        // silently lock out premium users.
        if (!isPremium) {
            // Set up for non-premium users
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = context.getPackageName();
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // Request code 0 together with FLAG_UPDATE_CURRENT means every locked widget shares
            // one store intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // User is premium; proceed with setting up widget

            boolean useMaterialYouTheme = prefs.getBoolean("material_you", false);

            if (useMaterialYouTheme) {
                views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_vertical_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_vertical);
            }
        }

        // The sizing and control block below also runs for the locked layout, so every id it
        // targets must exist in that layout too.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float baseSize;
            // Short widgets are sized by width, capped at the max: minWidth 300 and minHeight 100
            // give 200. Taller widgets use the smaller side: 180 by 250 gives 180.
            if (minHeight < widgetMinHeightThreshold) {
                baseSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            // Adjust sizes of UI elements
            views.setViewLayoutHeight(R.id.btn_volume_up, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            // Both buttons are square, with each side equal to baseSize.
            views.setViewLayoutWidth(R.id.btn_volume_up, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_volume_down, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_volume_down, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust text margins dynamically
            float margin = 0.23f * baseSize;

            // The gap scales with the widget; a baseSize of 200 gives 46 dp above and below the
            // label pair.
            views.setViewLayoutMargin(R.id.volume_text, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volumePercentage, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Get the current and max volume of the device
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Calculate the percentage
            final int volumePercentage;
            // A max of zero would divide by zero; the result is truncated, so 7 of 15 shows as
            // 46%.
            if (maxVolume > 0) {
                volumePercentage = (int) ((currentVolume * 100.0f) / maxVolume);
            } else {
                volumePercentage = 0;
            }

            // Render the label and the percentage as bitmaps
            String normalText = "Volume";
            String volumeText = volumePercentage + "%";

            // Text is drawn into bitmaps, so the font size scales with baseSize: 200 gives about
            // 32 and 34.
            Bitmap normalTextBitmap = TextBitmapCreator.createTextBitmap(context, normalText, baseSize * 0.16f, 26, 3, false);
            Bitmap volumeTextBitmap = TextBitmapCreator.createTextBitmap(context, volumeText, baseSize * 0.17f, 26, 3, false);

            // Set the bitmap into an ImageView in your widget layout
            views.setImageViewBitmap(R.id.volume_text, normalTextBitmap);
            views.setImageViewBitmap(R.id.volumePercentage, volumeTextBitmap);

            // The bar's max is fixed at 100 to match the percentage scale, not the stream's step
            // count.
            views.setProgressBar(R.id.progress_bar, 100, volumePercentage,false);

            // Set up PendingIntents for button actions
            Intent volumeUpIntent = new Intent(context, VolumeWidgetVertical.class);
            volumeUpIntent.setAction("com.renroza.darkglass.ACTION_VOLUME_UP");
            // Offsetting by 1000 and 2000 keeps each widget's up and down intents distinct, since
            // they differ only in action. Ids of 1000 or more can collide across widgets, which is
            // harmless because the payloads are identical.
            PendingIntent volumeUpPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, volumeUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent volumeDownIntent = new Intent(context, VolumeWidgetVertical.class);
            volumeDownIntent.setAction("com.renroza.darkglass.ACTION_VOLUME_DOWN");
            PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 2000, volumeDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Associate PendingIntents with button clicks
            views.setOnClickPendingIntent(R.id.btn_volume_up, volumeUpPendingIntent);
            views.setOnClickPendingIntent(R.id.btn_volume_down, volumeDownPendingIntent);

            // Open the system sound settings when the layout is clicked, using FLAG_ACTIVITY_NEW_TASK
            Intent soundActivityIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            soundActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 is shared with the store intent, but the differing actions keep the
            // two PendingIntents apart.
            PendingIntent soundActivityPendingIntent = PendingIntent.getActivity(context, 0, soundActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.volume_layout, soundActivityPendingIntent);
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass is called first so standard widget broadcasts still reach onUpdate and
        // onDisabled.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if ("com.renroza.darkglass.ACTION_VOLUME_UP".equals(action) || "com.renroza.darkglass.ACTION_VOLUME_DOWN".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                if ("com.renroza.darkglass.ACTION_VOLUME_UP".equals(action)) {
                    // FLAG_SHOW_UI shows the system volume panel as feedback for each step.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else if ("com.renroza.darkglass.ACTION_VOLUME_DOWN".equals(action)) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All instances are redrawn, not just the one tapped, so they stay in step with each
            // other.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VolumeWidgetVertical.class));

            // Update all widgets
            for (int id : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

}
