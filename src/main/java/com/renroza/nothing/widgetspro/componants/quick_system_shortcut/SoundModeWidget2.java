package com.renroza.nothing.widgetspro.componants.quick_system_shortcut;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

import observer.SoundModeObserver;

/**
 * Three-button ringer mode widget; visibility always follows the system ringer mode, and content
 * observers plus a one-minute alarm refresh it when the mode changes from elsewhere.
 */
public class SoundModeWidget2 extends AppWidgetProvider {
    private static final String TAG = "SoundModeWidget2";
    private static final String ACTION_SET_SILENT = "SET_SILENT";
    private static final String ACTION_SET_VIBRATE = "SET_VIBRATE";
    private static final String ACTION_SET_NORMAL = "SET_NORMAL";
    private static final String ACTION_UPDATE_WIDGET = "UPDATE_WIDGET";
    private static final String ACTION_FORCE_UPDATE = "FORCE_UPDATE";

    // A map to track the ContentObserver for each widget
    public static final ConcurrentHashMap<Integer, SoundModeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate called for " + appWidgetIds.length + " widgets");

        // Start the ThemeCheckerService if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidget2.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

            // Always register a new observer with the latest context
            SoundModeObserver oldObserver = observers.get(appWidgetId);
            if (oldObserver != null) {
                // Any earlier observer is dropped before the new one is registered, otherwise
                // repeated onUpdate calls would stack duplicate callbacks for one widget.
                unregisterObserver(context, oldObserver);
            }
            // Callbacks are posted on the main looper.
            SoundModeObserver observer = new SoundModeObserver(new Handler(Looper.getMainLooper()), context, appWidgetId);
            observers.put(appWidgetId, observer);

            try {
                Uri ringerModeUri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
                if (ringerModeUri != null) {
                    // The same observer is registered for both the ringer-mode and ring-volume
                    // settings, so either change triggers it.
                    context.getContentResolver().registerContentObserver(ringerModeUri, false, observer);
                }

                Uri streamMusicUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
                if (streamMusicUri != null) {
                    context.getContentResolver().registerContentObserver(streamMusicUri, false, observer);
                }

                Log.d(TAG, "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                Log.e(TAG, "Error registering content observer: " + e.getMessage());
            }
        }

        // Schedule periodic updates
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "Widget enabled");

        // Schedule periodic updates
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "Widget disabled");

        // Clean up observers
        for (SoundModeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        // Clearing after the loop leaves the map empty for a fresh start when a widget is next
        // added.
        observers.clear();

        // Cancel any pending updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent must match the one in schedulePeriodicUpdates exactly (code 0, same
        // action and component), or cancel would miss the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SoundModeWidget2.class).setAction(ACTION_UPDATE_WIDGET),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "Periodic updates cancelled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // remove returns null for ids that never got an observer, which is skipped.
            SoundModeObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    /**
     * Null-tolerant; resolver errors are logged rather than thrown so cleanup loops keep running.
     */
    public static void unregisterObserver(Context context, SoundModeObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d(TAG, "Content observer unregistered");
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering content observer: " + e.getMessage());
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
     * Redraws every placed instance; a no-op when none exist.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SoundModeWidget2.class));
        Log.d(TAG, "Updating " + appWidgetIds.length + " widgets");
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Inflate the appropriate layout based on premium status and theme
        RemoteViews views;

        // Get SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Check premium status
        boolean isPremium = prefs.getBoolean("SoundModeWidget2", false);

        if (!isPremium) {
            // Set up for non-premium users
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = context.getPackageName();
            intent.setData(Uri.parse("market://details?id=" + packageName));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // User is premium; proceed to select layout based on theme preference
            boolean useMaterialYouTheme = prefs.getBoolean("material_you", false);

            if (useMaterialYouTheme) {
                views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget2_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget2);
            }
        }

        // Check if options is not null before using it
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

            // Fetch pref_oval_max_height value from SharedPreferences
            int ovalMaxHeight = prefs.getInt("pref_oval_max_height", 72); // Default to 72 if not set

            Log.d("Check value", String.valueOf(ovalMaxHeight));

            int baseSize;
            // Size is the widget's min height capped at the preference (default 72 dp): minHeight
            // 110 gives 72 and 60 gives 60.
            if(minHeight > ovalMaxHeight) {
                baseSize = ovalMaxHeight;  // Set to ovalMaxHeight if minHeight > ovalMaxHeight
            } else {
                baseSize = minHeight;      // Use minHeight if it's smaller than ovalMaxHeight
            }

            // Adjust sizes of UI elements
            views.setViewLayoutHeight(R.id.silent_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.vibrate_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.normal_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_main, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // The second "maind" set of views is sized the same as the first.
            views.setViewLayoutHeight(R.id.silent_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.vibrate_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.normal_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_maind, baseSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Get the current ringer mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int systemRingerMode = audioManager.getRingerMode();

        // Get the saved ringer mode from SharedPreferences
        SharedPreferences tempPrefs = context.getSharedPreferences("SoundModeWidget2", Context.MODE_PRIVATE);
        int savedRingerMode = tempPrefs.getInt("last_mode", -1);

        // If there's a mismatch, log and update
        if (savedRingerMode != -1 && savedRingerMode != systemRingerMode) {
            Log.d(TAG, "Mode mismatch detected. System: " + systemRingerMode + ", Saved: " + savedRingerMode);
            // Update saved mode to match system
            tempPrefs.edit().putInt("last_mode", systemRingerMode).apply();
        }

        // Update the widget's UI to reflect the current mode
        views.setViewVisibility(R.id.silent_area_main, View.INVISIBLE);
        views.setViewVisibility(R.id.vibrate_area_main, View.INVISIBLE);
        views.setViewVisibility(R.id.normal_area_main, View.INVISIBLE);

        switch (systemRingerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                views.setViewVisibility(R.id.silent_area_main, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                views.setViewVisibility(R.id.vibrate_area_main, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                views.setViewVisibility(R.id.normal_area_main, View.VISIBLE);
                break;
        }

        // Set up click listeners for each mode
        Intent silentIntent = new Intent(context, SoundModeWidget2.class);
        silentIntent.setAction(ACTION_SET_SILENT);
        // Request codes 1 to 3 are shared by all instances, which is safe because the intents
        // carry no widget id. Code 0 is left for the alarm.
        PendingIntent silentPendingIntent = PendingIntent.getBroadcast(context, 1, silentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.silent_area, silentPendingIntent);

        Intent vibrateIntent = new Intent(context, SoundModeWidget2.class);
        vibrateIntent.setAction(ACTION_SET_VIBRATE);
        PendingIntent vibratePendingIntent = PendingIntent.getBroadcast(context, 2, vibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.vibrate_area, vibratePendingIntent);

        Intent normalIntent = new Intent(context, SoundModeWidget2.class);
        normalIntent.setAction(ACTION_SET_NORMAL);
        PendingIntent normalPendingIntent = PendingIntent.getBroadcast(context, 3, normalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.normal_area, normalPendingIntent);

        // Update the widget
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d(TAG, "Widget " + appWidgetId + " updated successfully. Mode: " + systemRingerMode);
        } catch (Exception e) {
            Log.e(TAG, "Error updating widget: " + e.getMessage());
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);

        if (ACTION_SET_SILENT.equals(action) || ACTION_SET_VIBRATE.equals(action) || ACTION_SET_NORMAL.equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Changing the ringer mode can require notification policy access; without it the user
            // is sent to settings and the mode stays unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent dndSettingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                dndSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dndSettingsIntent);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            int newMode;
            switch (action) {
                case ACTION_SET_SILENT:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case ACTION_SET_VIBRATE:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // A short 100 ms pulse confirms the switch to vibrate.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    break;
                case ACTION_SET_NORMAL:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
                default:
                    newMode = AudioManager.RINGER_MODE_NORMAL;
            }

            SharedPreferences prefs = context.getSharedPreferences("SoundModeWidget2", Context.MODE_PRIVATE);
            // The chosen mode is recorded so updateWidget can detect later external changes.
            prefs.edit().putInt("last_mode", newMode).apply();

            // Force update all widgets
            updateAllWidgets(context);
        } else if (ACTION_UPDATE_WIDGET.equals(action) || ACTION_FORCE_UPDATE.equals(action)) {
            updateAllWidgets(context);
        }
    }

    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SoundModeWidget2.class).setAction(ACTION_UPDATE_WIDGET),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancel any existing alarms
        alarmManager.cancel(pendingIntent);

        // Set new alarm
        long intervalMillis = AlarmManager.INTERVAL_HOUR / 60;  // 1 minute
        // The RTC alarm does not wake the device, so updates pause while it is asleep. The repeat
        // interval is INTERVAL_HOUR / 60, which is 60000 ms.
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + 60000,  // Start after 1 minute
                intervalMillis,
                pendingIntent);

        Log.d(TAG, "Periodic updates scheduled every 60 seconds");
    }
}
