package com.renroza.nothing.widgetspro.componants.quick_r;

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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

import observers.RingerModeObserver;

public class SimpleSoundWidgetR extends AppWidgetProvider {
    private static final String ACTION_UPDATE = "com.renroza.darkglass.ACTION_UPDATE_WIDGET";
    private static final String ACTION_CYCLE_SOUND_MODE = "com.renroza.darkglass.ACTION_CYCLE_SOUND_MODE";
    private static final String ACTION_SET_NORMAL = "com.renroza.darkglass.ACTION_SET_NORMAL";
    private static final String ACTION_SET_SILENT = "com.renroza.darkglass.ACTION_SET_SILENT";
    private static final String ACTION_SET_VIBRATE = "com.renroza.darkglass.ACTION_SET_VIBRATE";
    public static final int[] RINGER_CYCLE = {
            AudioManager.RINGER_MODE_NORMAL,
            AudioManager.RINGER_MODE_SILENT,
            AudioManager.RINGER_MODE_VIBRATE
    };

    public static void setSoundMode(Context context, int mode) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When this preference flag is false, the store page opens instead of the ringer mode
        // changing.
        if(!prefs.getBoolean("SimpleSoundWidgetR",false)){
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    PaintFactory.marketUri(context, new StringBuilder("market://details?id=")));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        }else{
            applyRingerMode(context, mode);
        }
    }


    public static void applyRingerMode(Context context, int mode) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Changing the ringer mode into or out of silent needs Do Not Disturb policy access on
        // newer Android, and setRingerMode throws without it. Checking first sends the user to the
        // settings screen instead, and nothing is applied or refreshed.
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            Toast.makeText(context, "Please grant Do Not Disturb access", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(mode);

        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // A 100 ms pulse confirms the switch to vibrate, and only on hardware that has a
                // vibrator.
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }

        String text;
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT: text = "Sound mode: Silent"; break;
            case AudioManager.RINGER_MODE_VIBRATE: text = "Sound mode: Vibrate"; break;
            case AudioManager.RINGER_MODE_NORMAL: text = "Sound mode: Normal"; break;
            default: text = "Sound mode: Unknown"; break;
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        // Redraws right away so the widget reflects the new mode without waiting for the observer
        // or the minute alarm.
        updateAllWidgets(context);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, SimpleSoundWidgetR.class);
        for (int id : widgetIds) {
            Bundle options = manager.getAppWidgetOptions(id);
            updateWidget(context, manager, id, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("SimpleSoundWidgetR", false);
        int customColor = prefs.getInt("black_white_mode_color", Color.BLACK);
        RemoteViews views;
        // When the flag is false, the widget shows a separate layout whose tap opens the store
        // page.
        if(!enabled){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW, PaintFactory.marketUri(context, new StringBuilder("market://details?id=")));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        }
        else{
            // The material_you preference picks between two layouts for the enabled widget. Both
            // are expected to carry the same view ids that are used below.
            if(prefs.getBoolean("material_you", false)){
                views = new RemoteViews(context.getPackageName(), R.layout.simple_sound_widget_r_you);
            }else{
                views = new RemoteViews(context.getPackageName(), R.layout.simple_sound_widget_r);
            }
        }


        // With no options bundle, the sizes from the layout XML are kept.
        if (options != null) {
            int minPx = WidgetUtils.getSizeFromOptions(options,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int maxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));

            // The height is capped by the user preference, which defaults to 72. For example, a
            // 110 dp widget with the default cap gives 72, and each mode image then becomes 72 ×
            // 2.2 = 158.4 dp wide.
            int finalSize = Math.min(minPx, maxHeight);

            views.setViewLayoutHeight(R.id.root_main, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_normal, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_normal, finalSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_silent, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_silent, finalSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_vibrate, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_vibrate, finalSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();

        // Exactly one mode image and its background are shown for the three known modes. Any other
        // mode value hides them all.
        views.setViewVisibility(R.id.image_normal, mode == AudioManager.RINGER_MODE_NORMAL ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.image_silent, mode == AudioManager.RINGER_MODE_SILENT ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.image_vibrate, mode == AudioManager.RINGER_MODE_VIBRATE ? View.VISIBLE : View.GONE);

        views.setViewVisibility(R.id.image_normal_bg, mode == AudioManager.RINGER_MODE_NORMAL ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.image_silent_bg, mode == AudioManager.RINGER_MODE_SILENT ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.image_vibrate_bg, mode == AudioManager.RINGER_MODE_VIBRATE ? View.VISIBLE : View.GONE);

        Intent cycleIntent = new Intent(context, SimpleSoundWidgetR.class);
        cycleIntent.setAction(ACTION_CYCLE_SOUND_MODE);
        // Request code 0 with no widget id in the intent means every widget instance shares this
        // one PendingIntent. A tap cycles the global ringer mode, and applyRingerMode then redraws
        // all instances.
        PendingIntent cyclePI = PendingIntent.getBroadcast(context, 0, cycleIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set same intent to all clickable views
        views.setOnClickPendingIntent(R.id.widget_root, cyclePI);
        views.setOnClickPendingIntent(R.id.image_normal, cyclePI);
        views.setOnClickPendingIntent(R.id.image_silent, cyclePI);
        views.setOnClickPendingIntent(R.id.image_vibrate, cyclePI);

        manager.updateAppWidget(widgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SimpleSoundWidgetR.class, ThemeCheckerService.class);
        Log.d("SimpleSoundWidgetR", "onUpdate: " + appWidgetIds.length + " widgets");
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
            Integer widgetKey = widgetId;
            // One observer per widget id. An existing one is unregistered before it is replaced,
            // so a repeated onUpdate never leaves two observers firing for the same widget.
            RingerModeObserver existing = observers.get(widgetKey);
            if (existing != null) {
                try {
                    context.getContentResolver().unregisterContentObserver(existing);
                } catch (Exception ignored) {}
            }
            RingerModeObserver observer = new RingerModeObserver(new Handler(Looper.getMainLooper()));
            // Only the application context is held, and only weakly, because the receiver's
            // context is short-lived.
            observer.contextRef = new WeakReference<>(context.getApplicationContext());
            observers.put(widgetKey, observer);
            try {
                // Watches the ringer-mode system setting so the widget can follow mode changes
                // made outside it.
                Uri settingsUri = android.provider.Settings.System.getUriFor("mode_ringer");
                if (settingsUri != null) {
                    context.getContentResolver().registerContentObserver(settingsUri, false, observer);
                }
            } catch (Exception e) {
                Log.e("SimpleSoundWidgetR", "Observer register failed", e);
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetUtils.createBroadcastIntent(context, SimpleSoundWidgetR.class, ACTION_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first keeps repeated onUpdate calls from stacking alarms. The intent and
        // request code must match the ones in onDisabled so that the alarm can be cancelled there.
        alarmManager.cancel(pendingIntent);
        // RTC is not a wakeup alarm, so it fires only while the device is awake. The first refresh
        // comes 60 s from now and then every 60 s.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000, pendingIntent);
    }

    /**
     * A static map keyed by widget id. It lives only as long as the process, so after a restart it
     * is empty until onUpdate runs again.
     */
    public static final ConcurrentHashMap<Integer, RingerModeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("SimpleSoundWidgetR", "onReceive: " + action);

        // The license and Do Not Disturb checks here repeat those in setSoundMode and
        // applyRingerMode. That way the cycle path fails before it reads the current mode.
        if (ACTION_CYCLE_SOUND_MODE.equals(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(!prefs.getBoolean("SimpleSoundWidgetR",false)){
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        PaintFactory.marketUri(context, new StringBuilder("market://details?id=")));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketIntent);
            }else{
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (!notifManager.isNotificationPolicyAccessGranted()) {
                    Toast.makeText(context, "Please grant Do Not Disturb access", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    return;
                }

                int currentMode = audioManager.getRingerMode();
                int newMode = RINGER_CYCLE[0];

                for (int i = 0; i < RINGER_CYCLE.length; i++) {
                    if (RINGER_CYCLE[i] == currentMode) {
                        // Steps through the fixed order normal, silent, vibrate and back to
                        // normal. If the current mode is not in RINGER_CYCLE, newMode keeps
                        // RINGER_CYCLE[0], so an unrecognised mode lands on normal.
                        newMode = RINGER_CYCLE[(i + 1) % RINGER_CYCLE.length];
                        break;
                    }
                }

                applyRingerMode(context, newMode);
            }
        }
        else if (ACTION_SET_NORMAL.equals(action)) {
            setSoundMode(context, AudioManager.RINGER_MODE_NORMAL);
        } else if (ACTION_SET_SILENT.equals(action)) {
            setSoundMode(context, AudioManager.RINGER_MODE_SILENT);
        } else if (ACTION_SET_VIBRATE.equals(action)) {
            setSoundMode(context, AudioManager.RINGER_MODE_VIBRATE);
        } else if (ACTION_UPDATE.equals(action)) {
            // Sent by the repeating alarm set up in onUpdate.
            updateAllWidgets(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {
        // Widget size changed — rebuild RemoteViews with new height
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Removing the entry and unregistering it stops a deleted widget's observer from
            // outliving it.
            RingerModeObserver observer = observers.remove(widgetId);
            if (observer != null) {
                try {
                    context.getContentResolver().unregisterContentObserver(observer);
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // onDisabled runs when the last instance is removed. All observers are dropped and the
        // shared minute alarm is cancelled by rebuilding the identical PendingIntent.
        observers.values().forEach(newObserver -> {
            try {
                context.getContentResolver().unregisterContentObserver(newObserver);
            } catch (Exception ignored) {}
        });
        observers.clear();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetUtils.createBroadcastIntent(context, SimpleSoundWidgetR.class, ACTION_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

}
