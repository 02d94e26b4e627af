package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;
import intents.WidgetIntents;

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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Toggle between normal and vibrate ringer modes. One static observer on MODE_RINGER keeps the
 * widgets in sync with changes made outside the widget.
 */
public class VibrateLargeR extends AppWidgetProvider {
    public static SettingsObserver observer;

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            // Permission Check
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Changing the ringer mode requires notification policy access. Without it the user is
            // sent to the grant screen and the mode is left unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }

            // Ensure Observer is running
            registerObserver(context);

            // Toggle Logic: Normal -> Vibrate, any other mode -> Normal
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // Silent and vibrate both return to normal, so the widget can never set silent mode.
            if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            
            // Instant UI Update
            RemoteViews v = buildViews(context);
            v.setOnClickPendingIntent(R.id.vibrateIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, VibrateLargeR.class, "TOGGLE_VIBRATE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews(context, v);
            // This updates all widgets of the class at once through the ComponentName. The update
            // carries the same click intent that onUpdate sets.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, VibrateLargeR.class), v);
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
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VibrateLargeR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews v = buildViews(context);
            v.setOnClickPendingIntent(R.id.vibrateIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, VibrateLargeR.class, "TOGGLE_VIBRATE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews(context, v);
            appWidgetManager.updateAppWidget(appWidgetId, v);
        }
        // The observer is registered again here in case the process restarted after onEnabled.
        registerObserver(context);
    }

    /**
     * Builds the placeholder layout with a store link when the "VibrateLargeR" preference is
     * false. Otherwise it chooses the material or plain layout.
     */
    public static RemoteViews buildViews(Context c) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        if (!p.getBoolean("VibrateLargeR", false)) {
            RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.app_not_active_widget);
            v.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(c, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName())), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return v;
        }
        int layoutId = p.getBoolean("material_you", false) ? R.layout.vibrate_material_large_widget : R.layout.vibrate_large_widget;
        return new RemoteViews(c.getPackageName(), layoutId);
    }

    public static void updateViews(Context c, RemoteViews v) {
        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Only vibrate counts as on, so silent mode shows the off icon and the grey background.
        v.setImageViewResource(R.id.vibrateIcon, audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ? R.drawable.ic_vibrate_on : R.drawable.ic_vibrate_off);
        v.setInt(R.id.widget_background, "setBackgroundResource", audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ? R.drawable.bg_widget_drawable : R.drawable.bg_widget_grey_drawable);
    }

    public static void registerObserver(Context c) {
        if (observer == null) {
            // The number 6 is passed to SettingsObserver as given. The observer watches the
            // MODE_RINGER setting URI, including its descendants.
            observer = new SettingsObserver(new Handler(), c, 6);
            c.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.MODE_RINGER), true, observer);
            Log.d("VibrateLargeLog", "Ringer mode observer registered");
        }
    }
}
