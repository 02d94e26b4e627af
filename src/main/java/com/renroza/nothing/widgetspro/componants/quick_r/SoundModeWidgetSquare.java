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
 * Home-screen widget with three buttons: silent, vibrate and normal ringer mode. The highlighted
 * button follows the system ringer mode, which is re-read on every redraw. Redraws come from taps,
 * from a 60-second alarm and from per-widget content observers.
 */
public class SoundModeWidgetSquare extends AppWidgetProvider {

    public static final int colorBlack = Color.parseColor("#000000");
    public static final int colorBlue = Color.parseColor("#1283ff");
    public static final int colorAccentBlue = Color.parseColor("#4385ff");

    public static final int colorRed = Color.parseColor("#ff2c4b");
    public static final int colorGreen = Color.parseColor("#05cc68");
    /**
     * Static, so it is shared by all instances of this provider but lives only as long as the
     * process. Keyed by widget id, with at most one observer per widget.
     */
    public static final ConcurrentHashMap<Integer, VolumeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PrefsAccess.logCount(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "SoundModeWidgetSquare");

        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidgetSquare.class, ThemeCheckerService.class);

        // Observers are registered only here, not in onAppWidgetOptionsChanged, so a resize
        // redraws the widget without touching its observer.
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
            registerVolumeObserver(context, widgetId);
        }

        // Runs on every onUpdate. scheduleUpdates cancels first, so repeated calls leave a single
        // alarm.
        scheduleUpdates(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // remove returns null for a widget that never had an observer; unregisterObserver
            // ignores null.
            VolumeObserver observer = observers.remove(appWidgetId);
            unregisterObserver(context, observer);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("SoundModeWidgetSquare", "Widget enabled");
        scheduleUpdates(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("SoundModeWidgetSquare", "Widget disabled");

        // Unregister every observer before clearing the map, or they would stay attached to the
        // content resolver with no reference left to remove them.
        for (VolumeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquare.class, "UPDATE_WIDGET");
        // Request code 0 and the UPDATE_WIDGET action must match scheduleUpdates exactly, or
        // cancel would not find the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        Log.d("SoundModeWidgetSquare", "Periodic updates cancelled");
    }

    /**
     * Rebuilds the whole RemoteViews for one widget on each call, so nothing from a previous draw
     * carries over. options may be null, and then the layout size is left as the XML defines it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get thresholds from preferences with defaults
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = preferences.getInt("widget_max_width_for_scaling", 200);




        RemoteViews views;
        // Until this flag is set, the locked layout is shown. Its tap opens the store page, and
        // the sound buttons are still bound on it below.
        boolean isUnlocked =preferences.getBoolean("SoundModeWidgetSquare", false);
        if (!isUnlocked) {
        views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        Intent formatIcon = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setDataWithPackage(context, new StringBuilder("market://details?id="), formatIcon);
        PendingIntent formatPendingIntent = PendingIntent.getActivity(context, 0, formatIcon, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.unlicensedLayout, formatPendingIntent);
    }else {
           boolean materialYou = preferences.getBoolean("material_you", false);



        if (materialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget_square_r_you);


    } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget_square_r);



    }
}



        // Handle widget size
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            float scale;


            // A short widget is sized from its width, capped at maxScalingWidth. Otherwise the
            // smaller side is used. With the defaults, 250x120 dp gives min(250, 200) = 200, and
            // 180x160 gives 160.
            if (minHeight < heightThreshold) {
                scale = Math.min(minWidth, maxScalingWidth);
            } else {
                scale = Math.min(minWidth, minHeight);
            }


            // The same value goes to height and width, so the root stays square. Unit 1 is the dip
            // unit of TypedValue.
            views.setViewLayoutHeight(R.id.root_main, scale, 1);
            views.setViewLayoutWidth(R.id.root_main, scale, 1);


        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentMode = audioManager.getRingerMode(); // Current actual mode

        SharedPreferences prefs = context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE);
        // -1 means no mode has been saved yet. In that case nothing is compared or written.
        int savedMode = prefs.getInt("last_mode", -1); // Last saved mode

        // The system mode always wins. The saved value is only corrected to match it, for example
        // after a change from the system settings.
        if (savedMode != -1 && savedMode != currentMode) {
            PathHelper.logTwoValues(currentMode, savedMode, "Mode mismatch detected. System: ", ", Saved: ", "SoundModeWidgetSquare");
            // Sync prefs to match currentMode
            context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("last_mode", currentMode)
                    .apply();
        }



            int iconColor = preferences.getInt("widget_icon_color", colorBlack);

            int bgColor = preferences.getInt("widget_bg_color", colorBlue);
            boolean blackWhiteMode = preferences.getBoolean("black_white_mode", false);
            int blackWhiteColor = preferences.getInt("black_white_mode_color", Color.BLACK);


            int blueColor = preferences.getInt("widget_blue_color", colorAccentBlue);
            int blueWithOpacity = Color.argb(255, Color.red(blueColor), Color.green(blueColor), Color.blue(blueColor));
            int redColor = preferences.getInt("widget_red_color", colorRed);
            int redWithOpacity = Color.argb(255, Color.red(redColor), Color.green(redColor), Color.blue(redColor));
            int greenColor = preferences.getInt("widget_green_color", colorGreen);
            int greenWithOpacity = Color.argb(255, Color.red(greenColor), Color.green(greenColor), Color.blue(greenColor));



            // Forces all three buttons visible on every draw, whichever layout was inflated.
            views.setViewVisibility(R.id.silent_area_main, View.VISIBLE);
        views.setViewVisibility(R.id.vibrate_area_main, View.VISIBLE);
        views.setViewVisibility(R.id.normal_area_main, View.VISIBLE);

        // Update button states based on current sound mode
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

        // Setup click intents; each helper call binds the previous pending intent and returns the next intent
        Intent silentIntent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquare.class, "SET_SILENT");
        // Request codes 1 to 3 keep each button's PendingIntent separate from the others and from
        // the alarm's code 0.
        PendingIntent silentPendingIntent = PendingIntent.getBroadcast(context, 1, silentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent vibrateIntent = PrefsAccess.setClickAndCreateIntent(views, R.id.silent_area_main, silentPendingIntent, context, SoundModeWidgetSquare.class);

        vibrateIntent.setAction("SET_VIBRATE");
        PendingIntent vibratePendingIntent = PendingIntent.getBroadcast(context, 2, vibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent normalIntent = PrefsAccess.setClickAndCreateIntent(views, R.id.vibrate_area_main, vibratePendingIntent, context, SoundModeWidgetSquare.class);

        normalIntent.setAction("SET_NORMAL");
        PendingIntent normalPendingIntent = PendingIntent.getBroadcast(context, 3, normalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.normal_area_main, normalPendingIntent);

        // Caught so that one failing widget does not stop updateAllWidgets from drawing the rest.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SoundModeWidgetSquare", "Widget " + appWidgetId + " updated successfully. Mode: " + currentMode);
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error updating widget: "), "SoundModeWidgetSquare");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super routes the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks, so it must stay before the custom actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SoundModeWidgetSquare", "onReceive: " + action);


        if ("SET_SILENT".equals(action) || "SET_VIBRATE".equals(action) || "SET_NORMAL".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Without notification-policy access, changing the ringer mode can be refused by the
            // system. The user is sent to the settings screen instead, and the mode is left
            // unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {

                    WidgetUtils.startActionActivity(context, "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK);


                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // The outer condition admits only the three actions handled below, so this value is
            // always overwritten.
            int newMode = AudioManager.RINGER_MODE_NORMAL; // Default fallback
            switch (action) {
                case "SET_SILENT":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case "SET_VIBRATE":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    // Vibrate for feedback
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // A 100 ms pulse, so the user can feel that vibrate mode is on.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    break;
                case "SET_NORMAL":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            // Save the new mode to SharedPreferences
            context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("last_mode", newMode)
                    .apply();

            // Redraws at once instead of waiting for an observer callback or the next alarm.
            updateAllWidgets(context);

        } else if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            updateAllWidgets(context);
        }
    }
    /**
     * Covers every placed instance of this provider. An empty id array does nothing.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquare.class);
        PrefsAccess.logCount(new StringBuilder("Updating "), widgetIds.length, " widgets", "SoundModeWidgetSquare");

        for (int widgetId : widgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetUtils.createActionIntent(context, SoundModeWidgetSquare.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancelling before rescheduling restarts the first trigger a full interval from now.
        alarmManager.cancel(pendingIntent); // Cancel any existing alarm
        long intervalMillis =60 * 1000;
        // RTC does not wake the device, so updates pause while it sleeps. The first run is one
        // minute after scheduling.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
        Log.d("SoundModeWidgetSquare", "Periodic updates scheduled every 60 seconds");
    }

    /**
     * Any previous observer for this id is detached first, so repeated onUpdate calls never stack
     * observers. One observer watches both the ringer mode and the ring volume.
     */
    private void registerVolumeObserver(Context context, int widgetId) {
        // Remove any existing observer for this widget
        VolumeObserver existingObserver = observers.get(widgetId);
        unregisterObserver(context, existingObserver);

        // Create new observer
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), context, widgetId);
        // Added to the map before registration, so onDeleted can still find it even if
        // registration below throws.
        observers.put(widgetId, observer);

        // Register observer to watch for volume/ringer mode changes
        try {
            Uri ringerModeUri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
            if (ringerModeUri != null) {
                context.getContentResolver().registerContentObserver(ringerModeUri, false, observer);
            }

            Uri volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
            if (volumeUri != null) {
                context.getContentResolver().registerContentObserver(volumeUri, false, observer);
            }

            Log.d("SoundModeWidgetSquare", "Content observer registered for widget " + widgetId);
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error registering content observer: "), "SoundModeWidgetSquare");
        }
    }

    public static void unregisterObserver(Context context, VolumeObserver observer) {
        // null is accepted because callers pass whatever the map returned.
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d("SoundModeWidgetSquare", "Content observer unregistered");
            } catch (Exception e) {


                WidgetUtils.logError(e, new StringBuilder("Error unregistering content observer: "), "SoundModeWidgetSquare");
            }
        }
    }
}
