package com.renroza.nothing.widgetspro.componants.game;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.SoundService2;

import java.util.Random;

import l4.SpinFrameRunnable;

import widgetids.WidgetUtils;

/**
 * The same spinner as SpinerWidget, with its own static state and preference keys "SpinerWidgetR".
 * It scales top and bottom margins instead of forcing a square size.
 */
public class SpinerWidgetR extends AppWidgetProvider {

    public static final Random random = new Random();
    public static Handler spinHandler;
    public static float spinAngle = 0f; // Store the current spinAngle


    /**
     * Builds a bare layout with no margins, rotation or spin click applied. The
     * default-preferences flag "SpinerWidgetR" set to false selects the locked layout, which links
     * to the store listing.
     */
    public static RemoteViews createViews(Context context) {
        // Build the widget layout
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled1 = sharedPreferences.getBoolean("SpinerWidgetR", false);

        RemoteViews views;

        if (!widgetEnabled1) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Setup unlicensed widget click listener
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT is shared by every instance. FLAG_IMMUTABLE
            // satisfies the required mutability flag on newer Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

            // Select layout based on material/default
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.spiner_widget_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.spiner_widget);
            }

        }

        return views;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Starts the theme watcher before drawing, even when the id list is empty.
        ServiceHelper.startServiceIfNotStarted(context, SpinerWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Fires on resize. The margins are recomputed from the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one instance at rest: layout, margins, the saved angle and the spin click.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Get SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled1 = sharedPreferences.getBoolean("SpinerWidgetR", false);
        if (!widgetEnabled1) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Setup unlicensed widget click listener
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

            // Select layout based on material/default
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.spiner_widget_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.spiner_widget);
            }

        }

        // Validate options bundle
        float margin = 0;
        // With a null bundle no margins are set.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Determine the size limit
            float widthLimitDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Calculate margins based on the widthLimitDp and clockMarginDp
            int clockMarginDp = preferences.getInt("widget1_margin_scale", 0);
            // The preference is a percentage of the size limit. Example: 180 dp at 10 gives 18 dp;
            // the default of 0 means no margin.
            float marginSizeRatio = clockMarginDp / 100f;
            margin = widthLimitDp * marginSizeRatio;

            // Set top and bottom margins of the container
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            // Only top and bottom are set; the left and right margins stay as the layout defines
            // them.
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Set the spinner image
        views.setImageViewResource(R.id.spinner, R.drawable.spinner);
        views.setViewVisibility(R.id.spinner, View.VISIBLE);

        // Apply the current rotation to the spinner
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Restores the angle saved by the last spin instead of 0.
        views.setFloat(R.id.spinner, "setRotation", spinAngle);

        // Set up a PendingIntent for the spin action
        Intent spinIntent = WidgetUtils.createActionIntent(context, SpinerWidgetR.class, "com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE");
        // This click intent targets SpinerWidgetR, so taps reach this provider's onReceive.
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // It shares the action string with SpinerWidget, but the explicit component means each
        // provider receives only its own taps.
        if ("com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE".equals(intent.getAction())) {
            // Check if the widget is already spinning
            SharedPreferences widgetPrefs = context.getSharedPreferences("SpinerWidgetR", Context.MODE_PRIVATE);
            // The busy flag is kept in the private "SpinerWidgetR" file. Taps are ignored until
            // the final frame clears it, unless this process has no spin handler yet.
            boolean isSpinning = widgetPrefs.getBoolean("isSpinning", false) && spinHandler != null;

            if (!isSpinning) {
                // Set the spinning state to true
                widgetPrefs.edit().putBoolean("isSpinning", true).apply();


                // Start sound service to play spin sound
                try {
                    // If the sound service fails to start, the failure is only logged and the spin
                    // goes ahead.
                    Intent soundIntent = new Intent(context, SoundService2.class);
                    soundIntent.setAction("ACTION_PLAY_SPIN_SOUND");
                    context.startService(soundIntent);
                    Log.d("SpinerWidgetR", "6-second spin sound started");
                } catch (Exception e) {
                    Log.e("SpinerWidgetR", "Error starting spin sound: " + e.getMessage());
                }


                // Get the widget IDs
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, SpinerWidgetR.class);
                // Unused below; each frame looks the ids up again.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                // Stop any existing spin animation
                if (spinHandler != null) {
                    // The static handler is shared across instances of this class. Clearing it
                    // ends any earlier frame chain.
                    spinHandler.removeCallbacksAndMessages(null);
                }

                // Generate a random target angle (11-22 full rotations)
                float targetAngle = (11 + random.nextFloat() * 11) * 360f;

                // Start the spinning animation
                spinHandler = new Handler();
                spin(context, 0, targetAngle); // Start spinning
            }
        }
    }
    /**
     * 500 frames at 16 ms per post come to at least 8000 ms of delay.
     */
    private static final int MAX_FRAMES = 500; // Number of animation frames, one every 16 ms

    /**
     * Draws one frame and schedules the next; frame MAX_FRAMES ends the spin. Frames are merged
     * into the current views, so the margins stay while spinning.
     */
    public final void spin(Context context, int frame, float targetAngle) {
        if (frame >= MAX_FRAMES) {
            // Reset the `isSpinning` state after the spin animation ends
            WidgetUtils.putPrefBoolean(context, "SpinerWidgetR", 0, "isSpinning", false);
            Log.d("SpinerWidgetR", "Spinning completed after 6 seconds");

            // Final update to the widget after animation ends
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SpinerWidgetR.class);

            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = createViews(context);
                views.setViewVisibility(R.id.spinner, View.VISIBLE);
                views.setImageViewResource(R.id.spinner, R.drawable.spinner);

                // Apply the final rotation
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The static angle saved on frame MAX_FRAMES-1 gives the rest pose.
                views.setFloat(R.id.spinner, "setRotation", spinAngle);

                // Set up a PendingIntent for the spin action
                Intent spinIntent = WidgetUtils.createActionIntent(context, SpinerWidgetR.class, "com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE");
                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // The click intent is set again here, as in updateWidget.
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SpinerWidgetR.class);

        // Calculate the spinAngle based on the ease-out curve
        float progress = (float) frame / MAX_FRAMES;
        // Ease-out: at frame 250, progress 0.5 gives 0.75 of the target; at frame 499 it is about
        // 0.999996.
        float easedProgress = progress * (2 - progress); // Ease-out quadratic function
        // Computed from the base angle stored before the spin. Example: base 90 and target 3960 at
        // half progress gives (90+2970) % 360 = 180.
        float spinAngle = (float) (SpinerWidgetR.spinAngle + easedProgress * targetAngle) % 360f;

        // Update the spinAngle, ensuring that it accumulates
        if (frame == MAX_FRAMES - 1) {
            SpinerWidgetR.spinAngle = spinAngle; // Save the final spinAngle at the end
        }

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            views.setViewVisibility(R.id.spinner, View.VISIBLE);
            views.setImageViewResource(R.id.spinner, R.drawable.spinner);

            // Apply the current spinAngle
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            views.setFloat(R.id.spinner, "setRotation", spinAngle);
            // Each frame is merged into the current views, keeping the margins and the click
            // intent.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }

        // Continue spinning
        spinHandler.postDelayed(new SpinFrameRunnable(this, context, frame, targetAngle, 3), 16);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Reset spinning state when the widget is first added
        WidgetUtils.putPrefBoolean(context, "SpinerWidgetR", 0, "isSpinning", false);
        // Initialize the spinAngle to 0 when the widget is added
        SpinerWidgetR.spinAngle = 0f;
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (spinHandler != null) {
            // Ends the frame loop when the last instance is removed.
            spinHandler.removeCallbacksAndMessages(null);
        }
        SharedPreferences preferences = context.getSharedPreferences("SpinerWidgetR", Context.MODE_PRIVATE);
        // Wipes the private "SpinerWidgetR" file, isSpinning included.
        preferences.edit().clear().apply();

        // Stop the sound service when the widget is disabled
        try {
            Intent soundIntent = new Intent(context, SoundService2.class);
            context.stopService(soundIntent);
        } catch (Exception e) {
            Log.e("SpinerWidgetR", "Error stopping sound service: " + e.getMessage());
        }
    }

}
