package com.renroza.nothing.widgetspro.componants.game;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.nothing.widgetspro.services.DiceSoundService;

import java.util.Random;

import callbacks.UnlockReceiver;

import widgetids.WidgetUtils;

/**
 * Variant of the dice widget that applies top and bottom margins scaled from its size instead of
 * setting the container size. Its statics, preferences and handler are separate from DiceWidget's.
 */
public class DiceWidgetR extends AppWidgetProvider {
    private static final String TAG = "DiceWidgetR";
    /**
     * The action string is the same as DiceWidget's. Each click intent is built for its own class,
     * so each provider receives its own taps.
     */
    private static final String ACTION_SPIN = "com.renroza.darknothing.widgetspro.componants.game.DICE_ANIMATION_SPIN";
    /**
     * Serves as both the private preference file name and the unlock key in the default
     * preferences.
     */
    private static final String PREF_NAME = "DiceWidgetR";
    /**
     * Set while this class's animation runs; taps are ignored while it is set and this process
     * has a handler. It is cleared only at step 20 or in onDisabled.
     */
    private static final String KEY_IS_SPINNING = "isSpinning";

    public static final Random random = new Random();
    public static Handler handler;
    /**
     * One-based face used as resultFrames[currentResult - 1], so it must stay within 1 to 6.
     */
    public static int currentResult = 1;
    public static float rotation = 0f;

    // Define frame IDs for animation (1 to 6) and result images (1 to 6)
    public static final int[] animFrames = {
            R.drawable.dice_anim_1, R.drawable.dice_anim_2, R.drawable.dice_anim_3,
            R.drawable.dice_anim_4, R.drawable.dice_anim_5, R.drawable.dice_anim_6
    };
    /**
     * Indexed by face - 1. Must keep six entries.
     */
    public static final int[] resultFrames = {
            R.drawable.dice_result_1, R.drawable.dice_result_2, R.drawable.dice_result_3,
            R.drawable.dice_result_4, R.drawable.dice_result_5, R.drawable.dice_result_6
    };

    /**
     * Returns the locked layout without a spin click handler when the "DiceWidgetR" default
     * preference is false.
     */
    public static RemoteViews createViews(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetHidden = preferences.getBoolean(PREF_NAME, false);
        boolean isDynamicEnabled = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (!widgetHidden) {
            // Widget is locked, show "Unlock in App" layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketDetailsUri(context, new StringBuilder("market://details?id="), unlockIntent);
            PendingIntent unlockPendingIntent = PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlockPendingIntent);
        } else if (isDynamicEnabled) {
            // Dynamic color theme
            views = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r_you);
        } else {
            // Regular (nothing) theme
            views = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r);
        }
        return views;
    }

    /**
     * Rebuilds one instance with its current face upright, margins scaled from size, and the spin
     * intent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200);
        int scalePercentage = preferences.getInt("widget1_margin_scale", 0);
        boolean widgetHidden = preferences.getBoolean(PREF_NAME, false);
        boolean isDynamicEnabled = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (!widgetHidden) {
            // Widget is locked, show "Unlock in App" layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketDetailsUri(context, new StringBuilder("market://details?id="), unlockIntent);
            PendingIntent unlockPendingIntent = PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlockPendingIntent);
        } else if (isDynamicEnabled) {
            // Dynamic color theme
            views = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r_you);
        } else {
            // Regular (nothing) theme
            views = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int size = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            // Example: size 160 and widget1_margin_scale 10 give a margin of 16 dp on both top and
            // bottom. A scale of 0 gives no margin.
            float marginScale = scalePercentage / 100f;
            float margin = size * marginScale;
            // Only the top and bottom margins are set. Width and height are left to the layout.
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Show current result image, reset rotation to 0
        int resultImage = resultFrames[currentResult - 1];
        views.setImageViewResource(R.id.dice_image, resultImage);
        views.setViewVisibility(R.id.dice_image, View.VISIBLE);
        views.setFloat(R.id.dice_image, "setRotation", 0f);

        // Set spin trigger on clicking the widget
        Intent spinIntent = WidgetUtils.newComponentActionIntent(context, DiceWidgetR.class, ACTION_SPIN);
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * One frame per call on every instance, 50 ms apart. Step 20 shows finalResult and clears the
     * spinning flag.
     */
    public final void spin(Context context, int step, int finalResult, float totalRotation) {
        // 20 steps at 50 ms each is about 1 second.
        if (step >= 20) { // Match dice roll sound duration of 1 second
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // If this is skipped, taps stay blocked until the widget is disabled or enabled again.
            preferences.edit().putBoolean(KEY_IS_SPINNING, false).apply();
            Log.d(TAG, "Dice animation completed, showing final result: " + finalResult);

            currentResult = finalResult;
            rotation = 0f;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, DiceWidgetR.class);

            // Show the final result image and reset rotation to 0
            int resultImage = resultFrames[finalResult - 1];
            Log.d(TAG, "Showing final result image for: " + finalResult + ", Rotation: 0\u00b0 (straight)");

            for (int widgetId : ids) {
                // Each instance gets a fresh view merged into the current one, so margins from
                // updateWidget are kept.
                RemoteViews views = createViews(context);
                views.setImageViewResource(R.id.dice_image, resultImage);
                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setFloat(R.id.dice_image, "setRotation", 0f);

                // Ensure spin trigger remains after animation completes
                Intent spinIntent = WidgetUtils.newComponentActionIntent(context, DiceWidgetR.class, ACTION_SPIN);
                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, DiceWidgetR.class);

        // Randomly select an animation frame (for variety)
        int imageIndex = random.nextInt(animFrames.length);
        int image = animFrames[imageIndex];

        // Ease-out cubic rotation over 20 steps
        float progress = step / 20.0f;
        // Ease-out cubic. Example: step 10 gives ease 0.875. Step 19 gives 1 - 0.05³ ≈ 0.99988.
        float ease = 1f - (float) Math.pow(1f - progress, 3);
        float rotationDelta = ease * totalRotation;
        // rotation stays 0 during a roll, so this is the eased angle wrapped into [0, 360).
        float currentRotation = (rotation + rotationDelta) % 360f;

        if (step == 19) { // Update rotation one frame before the end
            rotation = currentRotation;
        }
        Log.d(TAG, "Step " + step + "/20 - Image: " + (imageIndex + 1) + ", Rotation: " + currentRotation + "\u00b0");

        for (int widgetId : ids) {
            RemoteViews views = createViews(context);
            views.setImageViewResource(R.id.dice_image, image);
            views.setViewVisibility(R.id.dice_image, View.VISIBLE);
            views.setFloat(R.id.dice_image, "setRotation", currentRotation);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        }

        // Passes 1 so UnlockReceiver calls back into this class. Requires handler, which is set in
        // onReceive.
        handler.postDelayed(new UnlockReceiver(this, context, step, finalResult, totalRotation, 1), 50); // ~20 frames per second
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service before the per-instance redraws.
        ServiceHelper.startServiceIfNotStarted(context, DiceWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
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

        if (ACTION_SPIN.equals(intent.getAction())) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Blocks overlapping rolls. A tap during a roll is dropped.
            if (!preferences.getBoolean(KEY_IS_SPINNING, false) || handler == null) {
                preferences.edit().putBoolean(KEY_IS_SPINNING, true).apply();

                // Log the 1-second duration
                Log.d(TAG, "Starting dice animation for 1 second");

                // Start playing the dice sound
                try {
                    Intent soundIntent = new Intent(context, DiceSoundService.class);
                    soundIntent.setAction("ACTION_PLAY_DICE_ROLL_SOUND");
                    // A failure to start the sound is logged, and the animation still runs.
                    context.startService(soundIntent);
                    Log.d(TAG, "1-second dice roll sound started");
                } catch (Exception e) {
                    WidgetUtils.logErrorMessage(e, new StringBuilder("Error starting dice roll sound: "), TAG);
                }

                if (handler != null) {
                    // Removes frames still queued from the previous handler.
                    handler.removeCallbacksAndMessages(null);
                }

                // Random final result and total rotation
                int finalResult = random.nextInt(6) + 1; // 1 to 6
                // The range is 4 to 8 full spins. Example: 0.25 gives 5 spins, or 1800 degrees.
                float rotations = 4f + random.nextFloat() * 4f; // 4 to 8 full spins
                float totalRotation = 360f * rotations;
                Log.d(TAG, "Final result will be: " + finalResult + ", Total rotation: " + totalRotation + "\u00b0");
                // A fresh handler on the thread running onReceive, which then drives every later
                // step.
                handler = new Handler();
                spin(context, 0, finalResult, totalRotation);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Clears the spinning flag when the first instance is placed.
        WidgetUtils.putBooleanInPrefsFile(context, PREF_NAME, 0, KEY_IS_SPINNING, false);
        currentResult = 1;
        rotation = 0f;
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stops queued frames once no instances remain.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Clears this class's whole preference file.
        preferences.edit().clear().apply();

        try {
            context.stopService(new Intent(context, DiceSoundService.class));
        } catch (Exception e) {
            WidgetUtils.logErrorMessage(e, new StringBuilder("Error stopping sound service: "), TAG);
        }
    }
}
