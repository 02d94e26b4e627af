package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;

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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Home-screen widget that flips the ringer between normal and vibrate and redraws every placed
 * instance to match; the layout is gated behind a per-widget preference flag.
 */
public class VibrateOvalR extends AppWidgetProvider {
    private static final String ACTION_TOGGLE_VIBRATE = "TOGGLE_VIBRATE";
    /**
     * Static so one observer is shared by all instances and survives between broadcasts in the
     * same process; null means not registered.
     */
    public static SettingsObserver ringerObserver;

    @Override
    public final void onEnabled(Context context) {
        registerRingerObserver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,VibrateOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            // Set toggle vibrate PendingIntent
            Intent toggleIntent = WidgetIntents.buildIntent(context,VibrateOvalR.class, ACTION_TOGGLE_VIBRATE);
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent; the toggle acts on all widgets, not on the one tapped.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The same view id is set with the toggle image in bindRingerViews, so a layout
            // without it has no click target.
            views.setOnClickPendingIntent(R.id.status, pi);
            bindRingerViews(context, views, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Registration is guarded by the null check, so calling it on every update is harmless and
        // re-creates the observer if the process was restarted since onEnabled.
        registerRingerObserver(context); // always register
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches onUpdate, onEnabled and onDisabled before the custom
        // action is checked.
        super.onReceive(context, intent);

        if (ACTION_TOGGLE_VIBRATE.equals(intent.getAction())) {
            // DND Permission Check
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Changing the ringer mode needs notification policy access; without it the user is
            // sent to the settings screen and the mode is left unchanged.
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
            // Any mode other than normal, including silent, goes to normal; only normal goes to
            // vibrate. So silent -> normal -> vibrate -> normal.
            int newMode = currentMode != AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_NORMAL
                    : AudioManager.RINGER_MODE_VIBRATE;
            audioManager.setRingerMode(newMode);
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(mgr, context, VibrateOvalR.class);
            // Each id is rebuilt on its own so bindRingerViews can size it from that widget's
            // options.
            for (int id : ids) {
                RemoteViews views = buildViews(context);
                views.setOnClickPendingIntent(R.id.status, PendingIntent.getBroadcast(context, 0,
                        WidgetIntents.buildIntent(context, VibrateOvalR.class, ACTION_TOGGLE_VIBRATE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                bindRingerViews(context, views, id);
                mgr.updateAppWidget(id, views);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Only the static reference is cleared, so a later onEnabled or onUpdate registers a fresh
        // observer.
        if (ringerObserver != null) {
            context.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d("VibrateOvalLog", "Ringer mode observer unregistered");
        }
    }

    // ---------------- Helper Methods ----------------

    public static RemoteViews buildViews(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference key is the class name; when it is false or missing the restricted layout
        // with a store link is returned instead of the toggle.
        boolean isPremium = prefs.getBoolean("VibrateOvalR", false);

        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.restricteds);
            // Add PendingIntent for "View Details" button
            Intent detailsIntent = new Intent(Intent.ACTION_VIEW);
            // The market URI opens the store page for this same package.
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
                ? R.layout.nmwidget_vibratee
                : R.layout.widget_vibratee;
        return new RemoteViews(context.getPackageName(), layoutRes);
    }
    // Bind UI based on ringer mode + resize image & button
    public static void bindRingerViews(Context context, RemoteViews views, int appWidgetId) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        // Update image based on mode
        views.setImageViewResource(
                R.id.status,
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
                        ? R.drawable.vibrate_oval_on
                        : R.drawable.vibrate_oval_off);

        // Update container background
        views.setInt(
                R.id.va,
                "setBackgroundResource",
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
                        ? R.drawable.bg_btn
                        : R.drawable.bgvia);

        // Get target size in dp
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        Bundle options = mgr.getAppWidgetOptions(appWidgetId);
        // Without options or a reported height the image and background are still set but no
        // sizing is applied.
        if (options == null || options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) <= 0) return;

        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Height is capped at 72 dp; a smaller reported max height is used as is.
        int targetHeightDp = Math.min(maxHeight, 72);

        // Background/container height in dp
        views.setViewLayoutHeight(R.id.va, targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);

        // Image height in dp
        views.setViewLayoutHeight(R.id.status, targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);

        // Button width in dp, 2.25 times the height
        float btnWidth = targetHeightDp * 2.25f;
        views.setViewLayoutWidth(R.id.status, btnWidth, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static void registerRingerObserver(Context context) {
        if (ringerObserver == null) {
            // Callbacks run on a Handler bound to the current thread's looper, here the main
            // thread of the broadcast.
            ringerObserver = new SettingsObserver(new Handler(), context, 7);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.MODE_RINGER),
                    true,
                    ringerObserver
            );
            Log.d("VibrateOvalLog", "Ringer mode observer registered");
        }
    }

}
