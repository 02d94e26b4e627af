package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.SettingsObserver;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Widget that switches the ringer between normal and vibrate; it is gated by the "VibrateLarge"
 * preference in the same way as the other large widgets.
 */
public class VibrateLarge extends AppWidgetProvider {

    /**
     * One observer per process; null means it is not registered.
     */
    public static SettingsObserver observer;

    public static RemoteViews createViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        if (!prefs.getBoolean("VibrateLarge", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.mys);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE;
            android.app.PendingIntent pendingIntent =
                    android.app.PendingIntent.getActivity(context, 0, intent, flags);
            remoteViews.setOnClickPendingIntent(R.id.clickme, pendingIntent);
        } else {
            int layout = prefs.getBoolean("material_you", false)
                    ? R.layout.material_you_vibrate_large_system_preference
                    : R.layout.vibrate_large_system_preference;
            remoteViews = new RemoteViews(context.getPackageName(), layout);
        }

        return remoteViews;
    }

    public static void registerObserver(Context context) {
        if (observer == null) {
            Handler handler = new Handler();
            observer = new SettingsObserver(handler, context, 11);
            // Watches the ringer-mode system setting so changes made elsewhere update the widget.
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("mode_ringer"),
                    true,
                    observer
            );
            Log.d("VibrateLargeLog", "Ringer mode observer registered");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            Log.d("VibrateLargeLog", "Ringer mode observer unregistered");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without notification policy access the ringer-mode change can be refused, so the
            // user is sent to grant it first.
            if (!nm.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }

            registerObserver(context);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Any mode other than normal, including silent, switches to normal; only normal
            // switches to vibrate.
            int newMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    ? AudioManager.RINGER_MODE_VIBRATE
                    : AudioManager.RINGER_MODE_NORMAL;

            audioManager.setRingerMode(newMode);

            RemoteViews views = createViews(context);
            // The mode is read back after setting it, so the icon reflects what the system
            // accepted rather than what was requested.
            views.setImageViewResource(R.id.vibic,
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                            ? R.drawable.ic_baseline_vibration_24
                            : R.drawable.ic_baseline_phonelink_ring_24);

            Intent toggleIntent = WidgetIntents.createActionIntent(context, VibrateLarge.class, "TOGGLE_VIBRATE");
            views.setOnClickPendingIntent(R.id.vibic, android.app.PendingIntent.getBroadcast(
                    context,
                    0,
                    toggleIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE
            ));

            ComponentName widget = new ComponentName(context, VibrateLarge.class);
            // Updating by component replaces every instance, so the click intent is set again above.
            AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VibrateLarge.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            RemoteViews views = createViews(context);

            Intent intent = WidgetIntents.createActionIntent(context, VibrateLarge.class, "TOGGLE_VIBRATE");
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.vibic, pendingIntent);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int icon = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                    ? R.drawable.ic_baseline_vibration_24
                    : R.drawable.ic_baseline_phonelink_ring_24;

            views.setImageViewResource(R.id.vibic, icon);
            appWidgetManager.updateAppWidget(widgetId, views);
        }

        registerObserver(context);
    }
}
