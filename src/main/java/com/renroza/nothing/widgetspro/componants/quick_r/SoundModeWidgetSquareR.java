package com.renroza.nothing.widgetspro.componants.quick_r;

import prefs.PrefsAccess;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

import observer.VolumeObserver;

/**
 * Home-screen widget showing three ringer-mode buttons (silent, vibrate, normal), with the active
 * one highlighted; tapping a button broadcasts back to this provider, which changes the ringer
 * mode and redraws every instance.
 */
public class SoundModeWidgetSquareR extends AppWidgetProvider {
    public static final int BLACK_COLOR = Color.parseColor("#000000");
    public static final int ACCENT_COLOR = Color.parseColor("#1283ff");
    public static final int BLUE_COLOR = Color.parseColor("#4385ff");
    public static final int RED_COLOR = Color.parseColor("#ff2c4b");
    public static final int GREEN_COLOR = Color.parseColor("#05cc68");
    /**
     * One observer per widget id, static so that it outlives a single broadcast; onUpdate replaces
     * the entry, onDeleted removes it, and onDisabled clears the whole map.
     */
    public static final ConcurrentHashMap<Integer, VolumeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PrefsAccess.logWithCount(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "SoundModeWidgetSquareR");
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidgetSquareR.class, ThemeCheckerService.class); // Start the service

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

            // Clean up existing observer if any
            VolumeObserver existingObserver = observers.get(appWidgetId);
            if (existingObserver != null) {
                unregisterObserver(context, existingObserver);
            }

            // Create new observer for this widget instance
            VolumeObserver newObserver = new VolumeObserver(
                    new Handler(Looper.getMainLooper()),
                    context,
                    appWidgetId
            );
            // The map entry is replaced before registration, so if registering throws, the map
            // still holds this observer even though it is not registered.
            observers.put(appWidgetId, newObserver);

            try {
                // Register for sound mode changes
                Uri soundModeUri = Settings.System.getUriFor("mode_ringer");
                if (soundModeUri != null) {
                    // The same observer watches both the ringer-mode and the ring-volume settings,
                    // so a change to either triggers it; descendants are not watched (false).
                    context.getContentResolver().registerContentObserver(
                            soundModeUri,
                            false,
                            newObserver
                    );
                }

                // Register for volume changes
                Uri volumeUri = Settings.System.getUriFor("volume_ring");
                if (volumeUri != null) {
                    context.getContentResolver().registerContentObserver(
                            volumeUri,
                            false,
                            newObserver
                    );
                }

                Log.d("SoundModeWidgetSquareR", "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error registering content observer: "), "SoundModeWidgetSquareR");
            }
        }

        // Schedule periodic updates
        scheduleUpdates(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("SoundModeWidgetSquareR", "Widget enabled");
        scheduleUpdates(context);
    }
    /**
     * Cancelling before setting leaves only one repeating alarm, because the PendingIntent built
     * from the same intent and request code 0 matches the one registered earlier.
     */
    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel existing alarms
        Intent intent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquareR.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        // Schedule new alarm to update every minute
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + 60000,
                60000,
                pendingIntent);

        Log.d("SoundModeWidgetSquareR", "Periodic updates scheduled every 60 seconds");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("SoundModeWidgetSquareR", "Widget disabled");

        // Unregister all observers
        for (VolumeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();

        // Cancel periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This must build the same intent and request code 0 as scheduleUpdates, or cancel() would
        // not match the repeating alarm.
        Intent intent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquareR.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        Log.d("SoundModeWidgetSquareR", "Periodic updates cancelled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // remove() both looks up and drops the entry; an id with no observer is skipped
            // quietly.
            VolumeObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    public static void unregisterObserver(Context context, VolumeObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d("SoundModeWidgetSquareR", "Content observer unregistered");
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error unregistering content observer: "), "SoundModeWidgetSquareR");
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds the whole view from the preferences and the live ringer mode; the system's ringer
     * mode is what gets drawn, never the saved value.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get scaling parameters from preferences
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When this flag is false, the licence layout replaces the widget and a tap opens the
        // store page; the mode buttons are still bound below against ids in that layout.
        if (!prefs.getBoolean("SoundModeWidgetSquareR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);

            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), storeIntent);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);

        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget_square_r_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget_square_r);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int margin;
            float percentage;

            // Calculate margin based on height threshold
            if (minHeight < minHeightThreshold) {
                // For heights below threshold, use limited width scaling
                margin = Math.min(minWidth, maxWidthForScaling);
            } else {
               margin = Math.min(minWidth, minHeight);
            }
            // The scale is stored as a whole percent, so 10 turns a margin of 160 into 16 dp on
            // both top and bottom; the default of 0 removes the margin.
            percentage = prefs.getInt("widget1_margin_scale", 0) / 100f;

            float value = margin * percentage;
            views.setViewLayoutMargin(R.id.root_main, RemoteViews.MARGIN_TOP, value, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.root_main, RemoteViews.MARGIN_BOTTOM, value, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Ensure we get the current state
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentMode = audioManager.getRingerMode();

        // Check if we have a saved state that differs from current
        SharedPreferences widgetPrefs = context.getSharedPreferences("SoundModeWidgetSquareR", Context.MODE_PRIVATE);
        int savedMode = widgetPrefs.getInt("last_mode", -1);

        // If modes differ and saved mode exists, update our saved preference
        if (savedMode != -1 && savedMode != currentMode) {
            PathHelper.logTwoValues(currentMode, savedMode, "Mode mismatch detected. System: ", ", Saved: ", "SoundModeWidgetSquareR");
            widgetPrefs.edit().putInt("last_mode", currentMode).apply();
        }

        int iconColor = prefs.getInt("widget_icon_color", BLACK_COLOR);
        int backgroundColor = prefs.getInt("widget_bg_color", ACCENT_COLOR);
        boolean blackWhiteMode = prefs.getBoolean("black_white_mode", false);
        int selectedColor = prefs.getInt("black_white_mode_color", 0XFF000000);

        int blueColor = prefs.getInt("widget_blue_color", BLUE_COLOR);
        // Forces full opacity: a stored colour such as 0x804385ff becomes 0xFF4385ff. The same
        // applies to the red and green colours below.
        int blueColorFinal = Color.argb(255, Color.red(blueColor), Color.green(blueColor), Color.blue(blueColor));

        int redColor = prefs.getInt("widget_red_color", RED_COLOR);
        int redFinalColor = Color.argb(255, Color.red(redColor), Color.green(redColor), Color.blue(redColor));

        int greenColor = prefs.getInt("widget_green_color", GREEN_COLOR);
        int greenColorFinal = Color.argb(255, Color.red(greenColor), Color.green(greenColor), Color.blue(greenColor));


        // Show all mode buttons
        views.setViewVisibility(R.id.silent_area_main, View.VISIBLE);
        views.setViewVisibility(R.id.vibrate_area_main, View.VISIBLE);
        views.setViewVisibility(R.id.normal_area_main, View.VISIBLE);

        // Update icons and highlight active mode

        switch (currentMode) {
            case AudioManager.RINGER_MODE_SILENT:
                views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_active);
                views.setImageViewResource(R.id.silent_area_main1, R.drawable.rounded_for_all_red);



                views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.rounded_for_all_r);
                views.setImageViewResource(R.id.normal_area_main1, R.drawable.rounded_for_all_r);


                views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_inactive);
                views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_inactive);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_active);
                views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.rounded_for_all_red);

                views.setImageViewResource(R.id.silent_area_main1, R.drawable.rounded_for_all_r);
                views.setImageViewResource(R.id.normal_area_main1, R.drawable.rounded_for_all_r);

                views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_inactive);
                views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_inactive);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_active);
                views.setImageViewResource(R.id.normal_area_main1, R.drawable.rounded_for_all_red);
                views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.rounded_for_all_r);
                views.setImageViewResource(R.id.silent_area_main1, R.drawable.rounded_for_all_r);

                views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_inactive);
                views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_inactive);
                break;
        }

        // Set up click intents
        Intent silentIntent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquareR.class, "SET_SILENT");
        // Request codes 1, 2 and 3 keep the three PendingIntents distinct; with the same code and
        // a matching intent, FLAG_UPDATE_CURRENT could make them share one PendingIntent.
        PendingIntent silentPendingIntent = PendingIntent.getBroadcast(context, 1, silentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.silent_area_main, silentPendingIntent);

        Intent vibrateIntent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquareR.class, "SET_VIBRATE");
        PendingIntent vibratePendingIntent = PendingIntent.getBroadcast(context, 2, vibrateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.vibrate_area_main, vibratePendingIntent);

        Intent normalIntent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquareR.class, "SET_NORMAL");
        PendingIntent normalPendingIntent = PendingIntent.getBroadcast(context, 3, normalIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.normal_area_main, normalPendingIntent);

        try {
            // A failure here is only logged, so one bad widget id does not stop updateAllWidgets
            // from reaching the rest.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SoundModeWidgetSquareR", "Widget " + appWidgetId + " updated successfully. Mode: " + currentMode);
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error updating widget: "), "SoundModeWidgetSquareR");
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SoundModeWidgetSquareR", "onReceive: " + action);

        if ("SET_SILENT".equals(action) || "SET_VIBRATE".equals(action) || "SET_NORMAL".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Without notification-policy access, changing the ringer mode can be refused, so the
            // user is sent to the access screen and the mode is left unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                WidgetUtils.startActivityForAction(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // The default only applies to an action outside the three cases, which the enclosing
            // check rules out.
            int newMode = AudioManager.RINGER_MODE_NORMAL;  // Default
            switch (action) {
                case "SET_SILENT":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case "SET_VIBRATE":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    newMode = AudioManager.RINGER_MODE_VIBRATE;

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // A short 100 ms pulse confirms the switch to vibrate; it is skipped on
                        // devices without a vibrator.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    break;
                case "SET_NORMAL":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            // Save the new mode
            SharedPreferences widgetPrefs = context.getSharedPreferences("SoundModeWidgetSquareR", Context.MODE_PRIVATE);
            // Recorded so that updateWidget can detect when the mode was later changed outside the
            // widget.
            widgetPrefs.edit().putInt("last_mode", newMode).apply();

            // Update all widgets
            updateAllWidgets(context);

        } else if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            updateAllWidgets(context);
        }
    }

    /**
     * Redraws every instance of this provider with its current options; an empty id list does
     * nothing.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquareR.class);
        PrefsAccess.logWithCount(new StringBuilder("Updating "), appWidgetIds.length, " widgets", "SoundModeWidgetSquareR");

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
