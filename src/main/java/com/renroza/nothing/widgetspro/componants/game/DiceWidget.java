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
 * App widget provider for a tappable dice: a tap starts a 20-step spin animation across every
 * placed instance, then settles on a random face from 1 to 6.
 */
public class DiceWidget extends AppWidgetProvider {
    private static final String TAG = "DiceWidget";
    /**
     * Broadcast action for a tap. Each instance's click intent is built by WidgetUtils.newComponentActionIntent for this
     * class and this action, so onReceive only reacts to intents carrying this exact string.
     */
    private static final String ACTION_SPIN = "com.renroza.darknothing.widgetspro.componants.game.DICE_ANIMATION_SPIN";
    private static final String PREF_NAME = "DiceWidget";
    /**
     * Flag kept in the PREF_NAME file and set while an animation runs. Taps are ignored while it
     * is true and this process has a handler, and it is cleared only at step 20 or when the
     * widget is disabled.
     */
    private static final String KEY_IS_SPINNING = "isSpinning";

    /**
     * All of this state is static, so it is shared by every instance of this provider and lives
     * only as long as the process does.
     */
    public static final Random random = new Random();
    public static Handler handler;
    /**
     * One-based face value. It indexes resultFrames as currentResult - 1, so it must stay within 1
     * to 6.
     */
    public static int currentResult = 1;
    /**
     * Angle carried over between animation frames. It is reset to 0 once a roll finishes.
     */
    public static float rotation = 0f;

    // Define frame IDs for animation (1 to 6) and result images (1 to 6)
    public static final int[] animFrames = {
            R.drawable.dice_anim_1, R.drawable.dice_anim_2, R.drawable.dice_anim_3,
            R.drawable.dice_anim_4, R.drawable.dice_anim_5, R.drawable.dice_anim_6
    };
    /**
     * Indexed by face - 1. Both arrays must keep six entries, because nextInt(6) + 1 and
     * animFrames.length depend on that length.
     */
    public static final int[] resultFrames = {
            R.drawable.dice_result_1, R.drawable.dice_result_2, R.drawable.dice_result_3,
            R.drawable.dice_result_4, R.drawable.dice_result_5, R.drawable.dice_result_6
    };

    /**
     * Chooses the base layout without applying any sizing. When the "DiceWidget" preference is
     * false, the locked layout is returned and it has no spin click handler.
     */
    public static RemoteViews createViews(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetHidden = preferences.getBoolean("DiceWidget", false);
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
     * Rebuilds one instance: layout, square size from the host options, the current face drawn
     * upright, and the tap-to-spin intent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200);
        boolean widgetHidden = preferences.getBoolean("DiceWidget", false);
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
            // Example: minWidth 180, minHeight 120, threshold 145 gives min(180, 200) = 180. With
            // minHeight 160 it gives min(180, 160) = 160. Short cells size by width capped at
            // maxWidth, taller ones by the smaller side.
            int size = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            // Height and width are set to the same value, so the container stays square.
            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Show current result image, reset rotation to 0
        int resultImage = resultFrames[currentResult - 1];
        views.setImageViewResource(R.id.dice_image, resultImage);
        views.setViewVisibility(R.id.dice_image, View.VISIBLE);
        views.setFloat(R.id.dice_image, "setRotation", 0f);

        // Set spin trigger on clicking the widget
        Intent spinIntent = WidgetUtils.newComponentActionIntent(context, DiceWidget.class, ACTION_SPIN);
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        // Any spin frame already posted will overwrite this view on its next step.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws one animation frame to every instance and schedules the next step 50 ms later through
     * handler. Steps 0 to 19 are frames. Step 20 shows finalResult and clears the spinning flag.
     */
    public final void spin(Context context, int step, int finalResult, float totalRotation) {
        // 20 steps at 50 ms each is about 1 second.
        if (step >= 20) { // Match dice roll sound duration of 1 second
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Must be cleared here, otherwise every later tap is ignored until onDisabled or
            // onEnabled resets the flag.
            preferences.edit().putBoolean(KEY_IS_SPINNING, false).apply();
            Log.d(TAG, "Dice animation completed, showing final result: " + finalResult);

            currentResult = finalResult;
            rotation = 0f;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance is redrawn, not only the one that was tapped.
            int[] ids = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, DiceWidget.class);

            // Show the final result image and reset rotation to 0
            int resultImage = resultFrames[finalResult - 1];
            Log.d(TAG, "Showing final result image for: " + finalResult + ", Rotation: 0\u00b0 (straight)");

            for (int widgetId : ids) {
                // A fresh RemoteViews object is built for each instance and merged into the current
                // views, so the container size set in updateWidget is kept.
                RemoteViews views = createViews(context);
                views.setImageViewResource(R.id.dice_image, resultImage);
                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setFloat(R.id.dice_image, "setRotation", 0f);

                // Ensure spin trigger remains after animation completes
                Intent spinIntent = WidgetUtils.newComponentActionIntent(context, DiceWidget.class, ACTION_SPIN);
                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, DiceWidget.class);

        // Randomly select an animation frame (for variety)
        int imageIndex = random.nextInt(animFrames.length);
        int image = animFrames[imageIndex];

        // Ease-out cubic rotation over 20 steps
        float progress = step / 20.0f;
        // Ease-out cubic. Example: step 10 gives progress 0.5 and ease 1 - 0.125 = 0.875, so 87.5%
        // of totalRotation is done by half time.
        float ease = 1f - (float) Math.pow(1f - progress, 3);
        float rotationDelta = ease * totalRotation;
        // rotation is 0 throughout a roll, since it is only written at step 19 and then reset at
        // step 20. The result wraps into [0, 360).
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

        // Schedules the next call through UnlockReceiver, passing 0 to select this class. It needs
        // handler to be non-null, which onReceive ensures before step 0.
        handler.postDelayed(new UnlockReceiver(this, context, step, finalResult, totalRotation, 0), 50); // ~20 frames per second
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service once, before the per-instance redraws.
        ServiceHelper.startServiceIfNotStarted(context, DiceWidget.class, ThemeCheckerService.class);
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
        // Letting the base class run first keeps the normal update, options and enable/disable
        // dispatch working. Only the spin action is handled here.
        super.onReceive(context, intent);

        if (ACTION_SPIN.equals(intent.getAction())) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Acts as the guard against overlapping rolls. A tap during a roll is dropped, not
            // queued.
            if (!preferences.getBoolean(KEY_IS_SPINNING, false) || handler == null) {
                preferences.edit().putBoolean(KEY_IS_SPINNING, true).apply();

                // Log the 1-second duration
                Log.d(TAG, "Starting dice animation for 1 second");

                // Start playing the dice sound
                try {
                    Intent soundIntent = new Intent(context, DiceSoundService.class);
                    soundIntent.setAction("ACTION_PLAY_DICE_ROLL_SOUND");
                    // If the service fails to start, the error is logged and the animation still
                    // runs without sound.
                    context.startService(soundIntent);
                    Log.d(TAG, "1-second dice roll sound started");
                } catch (Exception e) {
                    WidgetUtils.logErrorMessage(e, new StringBuilder("Error starting dice roll sound: "), TAG);
                }

                if (handler != null) {
                    // Removes any pending frames from an earlier handler before it is replaced.
                    handler.removeCallbacksAndMessages(null);
                }

                // Random final result and total rotation
                int finalResult = random.nextInt(6) + 1; // 1 to 6
                // Example: nextFloat 0.5 gives 6 spins, which is 2160 degrees.
                float rotations = 4f + random.nextFloat() * 4f; // 4 to 8 full spins
                float totalRotation = 360f * rotations;
                Log.d(TAG, "Final result will be: " + finalResult + ", Total rotation: " + totalRotation + "\u00b0");
                // Created on the thread running onReceive, which is the thread the frames are
                // posted to.
                handler = new Handler();
                spin(context, 0, finalResult, totalRotation);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Clears the spinning flag when the first instance is added, so a flag left from an
        // earlier process cannot block taps.
        WidgetUtils.putBooleanInPrefsFile(context, PREF_NAME, 0, KEY_IS_SPINNING, false);
        currentResult = 1;
        rotation = 0f;
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stops pending frames after the last instance is removed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Clears the entire PREF_NAME file, including the spinning flag.
        preferences.edit().clear().apply();

        try {
            context.stopService(new Intent(context, DiceSoundService.class));
        } catch (Exception e) {
            WidgetUtils.logErrorMessage(e, new StringBuilder("Error stopping sound service: "), TAG);
        }
    }
}
