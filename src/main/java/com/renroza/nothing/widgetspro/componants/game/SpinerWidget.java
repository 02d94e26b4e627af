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

public class SpinerWidget extends AppWidgetProvider {

    public static final Random random = new Random();
    public static Handler spinHandler;
    public static float spinAngle = 0f; // Store the current spinAngle


    /**
     * Builds a bare layout with no size, rotation or spin click applied; callers must add those.
     * The default-preferences flag "SpinerWidget" picks the layout: while it is false, the locked
     * layout is returned, and tapping it opens the app's store listing.
     */
    public static RemoteViews createViews(Context context) {
        // Build the widget layout
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled1 = sharedPreferences.getBoolean("SpinerWidget", false);

        RemoteViews views;

        if (!widgetEnabled1) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Setup unlicensed widget click listener
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
            // PendingIntent. FLAG_IMMUTABLE satisfies the platform rule that newer Android
            // versions require a mutability flag.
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

        // Starts the theme watcher before any instance is drawn, so it runs even when the host
        // sends an empty id list.
        ServiceHelper.startServiceIfNotStarted(context, SpinerWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The current options are passed so each instance is sized to its own cell, not just
            // redrawn.
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Fires on resize. The widget is rebuilt in full so the square size follows the new
        // bounds.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one instance at rest: layout, square size, the last saved angle and the spin click.
     * It repeats the layout choice from createViews rather than calling it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Get SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled1 = sharedPreferences.getBoolean("SpinerWidget", false);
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
        float widthLimitDp = 0;
        // With a null bundle no size is set, and the layout's own dimensions apply.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Determine the size limit
            widthLimitDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Set widget dimensions dynamically
            views.setViewLayoutHeight(R.id.widget_container, widthLimitDp, TypedValue.COMPLEX_UNIT_DIP);
            // The same value goes to height and width, which keeps the spinner square and stops
            // the image stretching as it rotates.
            views.setViewLayoutWidth(R.id.widget_container, widthLimitDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set the spinner image
        views.setImageViewResource(R.id.spinner, R.drawable.spinner);
        views.setViewVisibility(R.id.spinner, View.VISIBLE);

        // Apply the current rotation to the spinner
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Shows the angle saved at the end of the last spin, so a redraw does not snap the spinner
        // back to 0.
        views.setFloat(R.id.spinner, "setRotation", spinAngle);

        // Set up a PendingIntent for the spin action
        Intent spinIntent = WidgetUtils.createActionIntent(context, SpinerWidget.class, "com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE");
        // Uses the same shared request code as the locked-layout intent, but this is a broadcast,
        // so the two do not overwrite each other.
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only this action is handled here; the standard widget broadcasts go to super.onReceive.
        if ("com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE".equals(intent.getAction())) {
            // Check if the widget is already spinning
            SharedPreferences widgetPrefs = context.getSharedPreferences("SpinerWidget", Context.MODE_PRIVATE);
            // The flag lives in the private "SpinerWidget" file, not the default preferences.
            // While it is true and a spin was started in this process, further taps are ignored
            // until spin() clears it on the final frame.
            boolean isSpinning = widgetPrefs.getBoolean("isSpinning", false) && spinHandler != null;

            if (!isSpinning) {
                // Set the spinning state to true
                widgetPrefs.edit().putBoolean("isSpinning", true).apply();


                // Start sound service to play spin sound
                try {
                        // If the sound service fails to start, the error is only logged and the
                        // animation still runs.
                        Intent soundIntent = new Intent(context, SoundService2.class);
                        soundIntent.setAction("ACTION_PLAY_SPIN_SOUND");
                        context.startService(soundIntent);
                        Log.d("SpinerWidget", "6-second spin sound started");
                } catch (Exception e) {
                    Log.e("SpinerWidget", "Error starting spin sound: " + e.getMessage());
                }


                // Get the widget IDs
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, SpinerWidget.class);
                // This id list is not used further; spin() fetches the ids again on each frame.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                // Stop any existing spin animation
                if (spinHandler != null) {
                    // The handler is static, so one loop serves every instance. Clearing it stops
                    // any earlier frame chain before a new one begins.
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
     * 500 frames with 16 ms between posts gives at least 8000 ms of delays, plus rendering time.
     */
    private static final int MAX_FRAMES = 500; // Number of animation frames, one every 16 ms

    /**
     * Draws one frame, then posts the next through SpinFrameRunnable, which holds this instance.
     * Frame MAX_FRAMES is the terminal call: it clears the busy flag and restores the click
     * action.
     */
    public final void spin(Context context, int frame, float targetAngle) {
        if (frame >= MAX_FRAMES) {
            // Reset the `isSpinning` state after the spin animation ends
            WidgetUtils.putPrefBoolean(context, "SpinerWidget", 0, "isSpinning", false);
            Log.d("SpinerWidget", "Spinning completed after 6 seconds");

            // Final update to the widget after animation ends
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SpinerWidget.class);

            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = createViews(context);
                views.setViewVisibility(R.id.spinner, View.VISIBLE);
                views.setImageViewResource(R.id.spinner, R.drawable.spinner);

                // Apply the final rotation
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Uses the static angle saved on frame MAX_FRAMES-1, so the rest pose matches the
                // last animated frame.
                views.setFloat(R.id.spinner, "setRotation", spinAngle);

                // Set up a PendingIntent for the spin action
                Intent spinIntent = WidgetUtils.createActionIntent(context, SpinerWidget.class, "com.renroza.glass.widgetspro.componants.game.SPIN_BOTTLE");
                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Frames are merged into the current views, so the size and the click intent set
                // in updateWidget stay throughout the spin.
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SpinerWidget.class);

        // Calculate the spinAngle based on the ease-out curve
        float progress = (float) frame / MAX_FRAMES;
        // Quadratic ease-out: fast at first, slowing toward the end. Example: frame 250 gives
        // progress 0.5, eased 0.75. With a 3960 target from 0, that is 2970 % 360 = 90 degrees.
        float easedProgress = progress * (2 - progress); // Ease-out quadratic function
        // The rotation is always measured from the angle stored before this spin, not from the
        // previous frame. The % 360 keeps the value in [0,360) when it starts non-negative.
        float spinAngle = (float) (SpinerWidget.spinAngle + easedProgress * targetAngle) % 360f;

        // Update the spinAngle, ensuring that it accumulates
        if (frame == MAX_FRAMES - 1) {
            SpinerWidget.spinAngle = spinAngle; // Save the final spinAngle at the end
        }

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            views.setViewVisibility(R.id.spinner, View.VISIBLE);
            views.setImageViewResource(R.id.spinner, R.drawable.spinner);

            // Apply the current spinAngle
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            views.setFloat(R.id.spinner, "setRotation", spinAngle);
            // Each frame is merged into the current views, so the size from updateWidget and the
            // click intent are kept while spinning.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }

        // Continue spinning
        spinHandler.postDelayed(new SpinFrameRunnable(this, context, frame, targetAngle, 2), 16);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Reset spinning state when the widget is first added
        WidgetUtils.putPrefBoolean(context, "SpinerWidget", 0, "isSpinning", false);
        // Initialize the spinAngle to 0 when the widget is added
        SpinerWidget.spinAngle = 0f;
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stops the frame loop once the last instance is removed.
        if (spinHandler != null) {
            spinHandler.removeCallbacksAndMessages(null);
        }
        SharedPreferences preferences = context.getSharedPreferences("SpinerWidget", Context.MODE_PRIVATE);
        // Clears the whole private "SpinerWidget" file, including isSpinning.
        preferences.edit().clear().apply();

        // Stop the sound service when the widget is disabled
        try {
            Intent soundIntent = new Intent(context, SoundService2.class);
            context.stopService(soundIntent);
        } catch (Exception e) {
            Log.e("SpinerWidget", "Error stopping sound service: " + e.getMessage());
        }
    }

}
