package com.renroza.nothing.widgetspro.componants.quick_r;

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

/**
 * Same ringer toggle as the oval variant but without size-dependent layout, so all instances get
 * identical views.
 */
public class VibrateWidgetR extends AppWidgetProvider {
    private static final String ACTION_TOGGLE_VIBRATE = "TOGGLE_VIBRATE";
    /**
     * Separate static observer from the oval widget; each provider registers and clears its own.
     */
    public static SettingsObserver ringerObserver;

    @Override
    public final void onEnabled(Context context) {
        registerRingerObserver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,VibrateWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            Intent toggleIntent = WidgetIntents.buildIntent(context,VibrateWidgetR.class, ACTION_TOGGLE_VIBRATE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.status, pi);
            bindRingerViews(context, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Guarded by the null check, so repeated calls register at most one observer per process.
        registerRingerObserver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // get current state
        RemoteViews views = buildViews(context);
        Intent toggleIntent = WidgetIntents.buildIntent(context,VibrateWidgetR.class, ACTION_TOGGLE_VIBRATE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, toggleIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.status, pi);
        bindRingerViews(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (ACTION_TOGGLE_VIBRATE.equals(intent.getAction())) {
            // DND Permission Check
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without policy access the ringer mode is not changed; the user is sent to grant it
            // and the method returns.
            if (!nm.isNotificationPolicyAccessGranted()) {
                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }
            // DND Permission Check end
            // Register observer so widget updates after toggle
            registerRingerObserver(context);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentMode = audioManager.getRingerMode();
            // Silent and vibrate both go to normal; only normal goes to vibrate.
            int newMode = currentMode != AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_NORMAL
                    : AudioManager.RINGER_MODE_VIBRATE;
            audioManager.setRingerMode(newMode);

            RemoteViews views = buildViews(context);
            views.setOnClickPendingIntent(R.id.status, PendingIntent.getBroadcast(context, 0,
                    WidgetIntents.buildIntent(context, VibrateWidgetR.class, ACTION_TOGGLE_VIBRATE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            bindRingerViews(context, views);

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, VibrateWidgetR.class);
            // One RemoteViews is pushed to every instance of this provider at once, which works
            // only because binding ignores widget size.
            mgr.updateAppWidget(provider, views);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Only the static reference is cleared, letting a later update register a new observer.
        if (ringerObserver != null) {
            context.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d("VibrateWidgetLog", "Ringer mode observer unregistered");
        }
    }

    // ---------------- Helper Methods ----------------

    public static RemoteViews buildViews(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Class name is the premium key; false or missing shows the restricted layout with a store
        // link.
        boolean isPremium = prefs.getBoolean("VibrateWidgetR", false);

        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.restricteds);
            // Add PendingIntent for "View Details" button
            Intent detailsIntent = new Intent(Intent.ACTION_VIEW);
            detailsIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 0, detailsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.view_details_button, detailsPendingIntent);
            return views;
        }
        // Material You theme check
        final String KEY_MATERIAL_YOU = "material_you";
        boolean isMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);
        int layoutRes = isMaterialYou
                ? R.layout.nmwidget_vibrate
                : R.layout.widget490_vibrate;
        return new RemoteViews(context.getPackageName(), layoutRes);
    }
    // Bind UI based on ringer mode
    public static void bindRingerViews(Context context, RemoteViews views) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any mode other than vibrate, including silent, shows the silent image and inactive
        // background.
        int ringerMode = audioManager.getRingerMode();

        // Update image based on mode
        views.setImageViewResource(
                R.id.status,
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
                        ? R.drawable.vibtn
                        : R.drawable.silbtn);

        // Update container background
        views.setInt(
                R.id.va,
                "setBackgroundResource",
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
                        ? R.drawable.bg_btn
                        : R.drawable.bgvia);

    }

    public static void registerRingerObserver(Context context) {
        if (ringerObserver == null) {
            // The Handler uses the looper of the calling thread.
            ringerObserver = new SettingsObserver(new Handler(), context, 8);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.MODE_RINGER),
                    true,
                    ringerObserver
            );
            Log.d("VibrateWidgetLog", "Ringer mode observer registered");
        }
    }

}
