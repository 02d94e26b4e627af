package com.renroza.nothing.widgetspro.componants.quick_system_shortcut;

import intents.WidgetIntents;

import observer.RingerObserver;

import helpers.PrefsHelper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import widgetids.WidgetUtils;

/**
 * Ringer-mode shortcut widget. Its three buttons broadcast SET_SILENT, SET_VIBRATE or SET_NORMAL
 * back to this provider, which changes the device ringer mode and redraws every instance. The
 * icons always follow the live system mode, not the last button pressed.
 */
public class SoundModeWidget extends AppWidgetProvider {
    /**
     * Keyed by app widget id, holding one observer per placed widget. It is static because the
     * system builds a new provider object for each broadcast, so anything kept on the instance
     * would be lost between calls.
     */
    public static final ConcurrentHashMap<Integer, RingerObserver> observers = new ConcurrentHashMap<>();
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SoundModeWidget", "onReceive: " + action);
        
        if ("SET_SILENT".equals(action) || "SET_VIBRATE".equals(action) || "SET_NORMAL".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without notification policy access, setRingerMode can throw a SecurityException when
            // switching into or out of silent. The early return also means last_mode is never
            // written for a change that did not happen.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startActivityWithFlags(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // -1 means "no mode recorded". updateWidget uses the same default when it reads
            // last_mode, so the two must stay equal.
            int targetMode = -1;
            switch (action) {
                case "SET_SILENT":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    targetMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case "SET_VIBRATE":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    targetMode = AudioManager.RINGER_MODE_VIBRATE;
                    // Short vibration as feedback
                    android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // One 100 ms pulse at the default amplitude confirms vibrate mode. The
                        // hasVibrator check skips devices that have no motor.
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    break;
                case "SET_NORMAL":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    targetMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            // Save to preferences for internal consistency
            context.getSharedPreferences("SoundModeWidget", Context.MODE_PRIVATE)
                    .edit().putInt("last_mode", targetMode).apply();

            // Ringer mode is device-wide, so every instance is redrawn, not only the one that was
            // tapped.
            updateAllWidgets(context);
        }
        else if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            updateAllWidgets(context);
        }
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("SoundModeWidget", "onUpdate called for " + appWidgetIds.length + " widgets");
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidget.class,ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            // Update widget UI
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            
            // Remove any existing observer
            RingerObserver oldObserver = observers.get(appWidgetId);
            if (oldObserver != null) {
                unregisterObserver(context, oldObserver);
            }
            
            // Create and register new observer
            RingerObserver observer = new RingerObserver(new Handler(Looper.getMainLooper()), context, appWidgetId);
            observers.put(appWidgetId, observer);
            
            // Only register for events we actually care about
            try {
                Uri modeUri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
                if (modeUri != null) {
                    // With notifyForDescendants set to false, only this exact settings URI
                    // triggers the observer.
                    context.getContentResolver().registerContentObserver(modeUri, false, observer);
                }
                
                Uri volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
                if (volumeUri != null) {
                    context.getContentResolver().registerContentObserver(volumeUri, false, observer);
                }
                
                Log.d("SoundModeWidget", "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                // On failure the observer stays in the map even though it may be unregistered;
                // later cleanup tolerates that.
                WidgetUtils.logError(e, new StringBuilder("Error registering content observer: "), "SoundModeWidget");
            }
        }
        
        // Schedule periodic updates
        schedulePeriodicUpdates(context);
    }
    
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clean up observers
        for (int appWidgetId : appWidgetIds) {
            // Removing the observer from the map before unregistering means a deleted id can never
            // hand back a stale observer.
            RingerObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }
    
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("SoundModeWidget", "Widget enabled");
        schedulePeriodicUpdates(context);
    }
    
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("SoundModeWidget", "Widget disabled");
        // Clean up all observers
        for (RingerObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();
        
        // Cancel periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.actionIntent(context, SoundModeWidget.class, "UPDATE_WIDGET");
        // This PendingIntent must equal the one built in schedulePeriodicUpdates (request code 0,
        // action UPDATE_WIDGET); otherwise cancel matches nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d("SoundModeWidget", "Periodic updates cancelled");
    }
    
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget.class);
        Log.d("SoundModeWidget", "Updating " + appWidgetIds.length + " widgets");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false. Until the flag is set, the widget shows the message layout, and
        // tapping it opens the store listing instead of the mode buttons.
        boolean isEnabled = sharedPreferences.getBoolean("SoundModeWidget", false);
        
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_widgets_msgs);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.main_container, pending);
        } else {
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_shortcuts_sound_mode_monet);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_shortcuts_sound_mode);
            }
        }
        
        if (newOptions != null) {
            int minWidth = newOptions.getInt("appWidgetMinWidth");
            int maxHeight = newOptions.getInt("appWidgetMaxHeight");

            // Height is capped at 72 dp, and each icon is a square of the resulting size. For
            // example, a max height of 110 gives 72 x 72 icons, and a max height of 60 gives 60 x
            // 60.
            if (maxHeight > 72) {
                views.setViewLayoutHeight(R.id.widget_container, 72f, TypedValue.COMPLEX_UNIT_DIP);
                maxHeight = 72;
            }

            float dimension = maxHeight;
            views.setViewLayoutHeight(R.id.imageViewDoNotDisturb, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imageViewDoNotDisturb, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.imageViewBelShapeWithMuted, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imageViewBelShapeWithMuted, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.imageViewBelShapeWithSoundActive, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imageViewBelShapeWithSoundActive, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.base_imageViewDoNotDisturb, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.base_imageViewDoNotDisturb, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.base_imageViewBelShapeWithMuted, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.base_imageViewBelShapeWithMuted, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.base_imageViewBelShapeWithSoundActive, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.base_imageViewBelShapeWithSoundActive, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }
        
        // Get current ringer mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        
        // Last mode stored in our own preferences
        SharedPreferences prefs = context.getSharedPreferences("SoundModeWidget", Context.MODE_PRIVATE);
        // -1 means nothing is saved yet, and then the mismatch check below is skipped.
        int lastMode = prefs.getInt("last_mode", -1);
        
        // If system mode is different from last known, let's trust the system
        if (lastMode != -1 && lastMode != ringerMode) {
            PrefsHelper.logValues(ringerMode, lastMode, "Mode mismatch detected. System: ", ", Saved: ", "SoundModeWidget");
            // Update saved mode to reflect reality
            prefs.edit().putInt("last_mode", ringerMode).apply();
        }
        
        // Reset visibility
        views.setViewVisibility(R.id.imageViewDoNotDisturb, View.INVISIBLE);
        views.setViewVisibility(R.id.imageViewBelShapeWithMuted, View.INVISIBLE);
        views.setViewVisibility(R.id.imageViewBelShapeWithSoundActive, View.INVISIBLE);
        
        // Show current mode icon based on actual system state
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                views.setViewVisibility(R.id.imageViewDoNotDisturb, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                views.setViewVisibility(R.id.imageViewBelShapeWithMuted, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                views.setViewVisibility(R.id.imageViewBelShapeWithSoundActive, View.VISIBLE);
                break;
        }
        
        // Silent button
        Intent silentIntent = WidgetIntents.actionIntent(context, SoundModeWidget.class, "SET_SILENT");
        // The intent returned here gets its action changed below and backs the vibrate button; the
        // next call's result backs the normal button.
        Intent vibrateIntent = WidgetIntents.setClickAndNewIntent(views, R.id.buttonDoNotDisturb, 
            PendingIntent.getBroadcast(context, 1, silentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, SoundModeWidget.class);
        
        // Vibrate button
        vibrateIntent.setAction("SET_VIBRATE");
        Intent normalIntent = WidgetIntents.setClickAndNewIntent(views, R.id.buttonBelShapeWithMuted, 
            PendingIntent.getBroadcast(context, 2, vibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, SoundModeWidget.class);
        
        // Normal button
        normalIntent.setAction("SET_NORMAL");
        views.setOnClickPendingIntent(R.id.buttonBelShapeWithSoundActive, 
            PendingIntent.getBroadcast(context, 3, normalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        
        // An update failure is logged instead of thrown, so one bad instance does not stop the
        // broadcast from finishing.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SoundModeWidget", "Widget " + appWidgetId + " updated successfully. Mode: " + ringerMode);
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error updating widget: "), "SoundModeWidget");
        }
    }
    
    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.actionIntent(context, SoundModeWidget.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Cancel any existing alarms
        alarmManager.cancel(pendingIntent);
        
        // Periodic updates once per minute
        alarmManager.setRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, // Start after 1 minute
            AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, // Repeat every minute
            pendingIntent
        );
        Log.d("SoundModeWidget", "Periodic updates scheduled every 60 seconds");
    }
    
    /**
     * A null observer is ignored. An unregister failure, for example on an observer that was never
     * registered, is logged instead of thrown.
     */
    public static void unregisterObserver(Context context, RingerObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d("SoundModeWidget", "Content observer unregistered");
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error unregistering content observer: "), "SoundModeWidget");
            }
        }
    }
}
