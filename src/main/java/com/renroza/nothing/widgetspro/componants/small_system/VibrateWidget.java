package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.SettingsObserver;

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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

public class VibrateWidget extends AppWidgetProvider {

    /**
     * There is a single process-wide observer. Null means it is not registered, and
     * registerRingerObserver uses that to avoid double registration.
     */
    public static SettingsObserver ringerObserver;

    @Override
    public void onEnabled(Context context) {
        registerRingerObserver(context);
    }

    @Override
    public void onDisabled(Context context) {
        if (ringerObserver != null) {
            context.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d("VibrateWidgetLog", "Ringer mode observer unregistered");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The unqualified action here must match the action given to WidgetIntents.createIntent
        // below.
        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Changing the ringer mode needs notification-policy access. Without it the user is
            // sent to that settings screen and nothing toggles.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent policyAccessIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                policyAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(policyAccessIntent);
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }
            // The observer is registered before the mode change, so this change also notifies it.
            registerRingerObserver(context);

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The toggle goes to normal from any non-normal mode, so silent becomes normal rather
            // than vibrate. From normal it goes to vibrate.
            audio.setRingerMode(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ?
                    AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);

            RemoteViews views = createViews(context);
            views.setOnClickPendingIntent(R.id.vibrator, PendingIntent.getBroadcast(context, 0, WidgetIntents.createIntent(context, VibrateWidget.class, "TOGGLE_VIBRATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            setRingerIcons(context, views);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, VibrateWidget.class);
            // This redraws every instance with views that carry the click intent onUpdate sets.
            appWidgetManager.updateAppWidget(componentName, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VibrateWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);

            // Request code 0 means all instances share this PendingIntent. That is harmless
            // because the intent has no per-widget data.
            PendingIntent toggleVibratePendingIntent = PendingIntent.getBroadcast(context, 0, WidgetIntents.createIntent(context, VibrateWidget.class, "TOGGLE_VIBRATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.vibrator, toggleVibratePendingIntent);

            setRingerIcons(context, views);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // The observer is also registered on each update, because onEnabled does not run again
        // after a process restart.
        registerRingerObserver(context);
    }

    public static void registerRingerObserver(Context context) {
        if (ringerObserver == null) {
            // The Handler is built without a looper, so this needs a looper thread. Receivers run
            // on the main thread, which satisfies that.
            ringerObserver = new SettingsObserver(new Handler(), context, 14);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.Global.MODE_RINGER), true,
                    ringerObserver);
            Log.d("VibrateWidgetLog", "Ringer mode observer registered");
        }
    }

    public static RemoteViews createViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (!prefs.getBoolean(VibrateWidget.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.un_authorised);
            // Unlike the other widgets, this builds the store link inline from the package name.
            Intent openGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(context, 0, openGooglePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.parent, googlePlayPendingIntent);
        } else {
            int layoutId = prefs.getBoolean("material_you", false) ? R.layout.vibrate_layout_material : R.layout.vibrate_layout;
            views = new RemoteViews(context.getPackageName(), layoutId);
        }

        return views;
    }

    public static void setRingerIcons(Context context, RemoteViews views) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only vibrate mode counts as on. Silent shows "off", the same as normal.
        int imgVibrator = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                ? R.drawable.toggle_on : R.drawable.toggle_off;

        int vibrationIcon = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                ? R.drawable.vibrator_on : R.drawable.vibrator_off;

        views.setImageViewResource(R.id.vibrator, vibrationIcon);
        views.setImageViewResource(R.id.toggle_img, imgVibrator);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        RemoteViews views = createViews(context);

        PendingIntent toggleVibratePendingIntent = PendingIntent.getBroadcast(context, 0, WidgetIntents.createIntent(context, VibrateWidget.class, "TOGGLE_VIBRATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.vibrator, toggleVibratePendingIntent);

        setRingerIcons(context, views);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
