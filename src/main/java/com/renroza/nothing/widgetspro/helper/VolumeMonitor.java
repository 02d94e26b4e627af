package com.renroza.nothing.widgetspro.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProvider;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.VolumeWidgetHorizontal;
import com.renroza.nothing.widgetspro.componants.quick_r.VolumeWidgetVertical;

/**
 * Process-wide singleton that sends update broadcasts to volume and music widgets when media
 * volume or route changes. It uses a MediaRouter callback plus a one-second poll of STREAM_MUSIC.
 */
public class VolumeMonitor {

    private static final String TAG = "VolumeMonitor";
    private static VolumeMonitor instance;
    private Context context;
    private AudioManager audioManager;
    private MediaRouter mediaRouter;
    private MediaRouter.SimpleCallback mediaRouterCallback;
    private Handler handler;
    private Runnable volumeCheckRunnable;
    /**
     * -1 means no reading yet. The poll treats it as a baseline to record, not as a change.
     */
    private int lastVolume = -1;
    /**
     * Guards start and stop against double registration, and tells the poll loop when to stop
     * rescheduling itself.
     */
    private boolean isMonitoring = false;

    private VolumeMonitor(Context context) {
        // Keeps only the application context, because the static instance outlives any caller that
        // passes one in.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Main looper, so poll ticks and widget broadcasts run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized VolumeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeMonitor(context);
        }
        return instance;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    /**
     * A second call while running logs and returns, so no second callback or poll loop is added.
     */
    public void startMonitoring() {
        if (isMonitoring) {
            Log.d(TAG, "Already monitoring");
            return;
        }

        Log.d(TAG, "Starting volume monitoring");
        // Set before the poll is posted, because the runnable only runs and reschedules while this
        // is true.
        isMonitoring = true;

        setupMediaRouterCallback();

        // The poll runs alongside the callback, so one change can be reported by both paths.
        setupPollingFallback();
    }

    /**
     * Does nothing when not running, so repeated calls are harmless.
     */
    public void stopMonitoring() {
        if (!isMonitoring) {
            return;
        }

        Log.d(TAG, "Stopping volume monitoring");
        // Cleared first so a poll tick already queued sees false and does not reschedule.
        isMonitoring = false;

        if (mediaRouter != null && mediaRouterCallback != null) {
            try {
                mediaRouter.removeCallback(mediaRouterCallback);
                Log.d(TAG, "MediaRouter callback removed");
            } catch (Exception e) {
                Log.e(TAG, "Error removing MediaRouter callback", e);
            }
        }
        // Removes the pending tick; the cleared flag covers a tick already running.
        if (handler != null && volumeCheckRunnable != null) {
            handler.removeCallbacks(volumeCheckRunnable);
            Log.d(TAG, "Polling stopped");
        }
    }

    /**
     * Any failure here is logged and swallowed, which leaves the poll as the only source of
     * updates.
     */
    private void setupMediaRouterCallback() {
        try {
            mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);

            mediaRouterCallback = new MediaRouter.SimpleCallback() {
                @Override
                public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                    super.onRouteSelected(router, type, info);
                    Log.d(TAG, "MediaRouter: Route selected");
                    notifyWidgetUpdate();
                }

                @Override
                public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                    super.onRouteVolumeChanged(router, info);
                    Log.d(TAG, "MediaRouter: Volume changed detected");
                    notifyWidgetUpdate();
                }
            };

            // Register for live audio and user routes
            if (mediaRouter != null) {
                // Unfiltered events also report changes on routes other than the selected one.
                mediaRouter.addCallback(
                        MediaRouter.ROUTE_TYPE_LIVE_AUDIO | MediaRouter.ROUTE_TYPE_USER,
                        mediaRouterCallback,
                        MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS
                );
                Log.d(TAG, "MediaRouter callback registered");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up MediaRouter", e);
        }
    }

    /**
     * Seeds lastVolume with the current level so the first tick does not count as a change.
     */
    private void setupPollingFallback() {
        if (audioManager != null) {
            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        volumeCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (isMonitoring) {
                    checkVolumeChange();
                    // Reschedules itself every 1000 ms and stops once isMonitoring is false.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first check runs on the next main-loop pass, not after a delay.
        handler.post(volumeCheckRunnable);
        Log.d(TAG, "Polling fallback started");
    }

    /**
     * Notifies only on a real difference. For example, 7 then 9 fires once, 9 then 9 does nothing,
     * and a -1 baseline is only recorded.
     */
    private void checkVolumeChange() {
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (lastVolume != -1 && lastVolume != currentVolume) {
                Log.d(TAG, "Polling: Volume changed from " + lastVolume + " to " + currentVolume);
                lastVolume = currentVolume;
                notifyWidgetUpdate();
            } else {
                lastVolume = currentVolume;
            }
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to each provider class with its own placed ids. A provider
     * with no placed widgets gets no broadcast. Errors are logged, not rethrown.
     */
    private void notifyWidgetUpdate() {
        Log.d(TAG, "Notifying widgets to update");

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            ComponentName vertical = new ComponentName(context, VolumeWidgetVertical.class);
            int[] verticalIds = appWidgetManager.getAppWidgetIds(vertical);

            if (verticalIds != null && verticalIds.length > 0) {
                // Explicit to the provider class, so only that provider receives these ids.
                Intent intent = new Intent(context, VolumeWidgetVertical.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, verticalIds);
                context.sendBroadcast(intent);
                Log.d(TAG, "Vertical widget update broadcast sent (" + verticalIds.length + " widgets)");
            }

            ComponentName horizontal = new ComponentName(context, VolumeWidgetHorizontal.class);
            int[] horizontalIds = appWidgetManager.getAppWidgetIds(horizontal);

            if (horizontalIds != null && horizontalIds.length > 0) {
                Intent intent = new Intent(context, VolumeWidgetHorizontal.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, horizontalIds);
                context.sendBroadcast(intent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + horizontalIds.length + " widgets)");
            }

            ComponentName horizontalMusic = new ComponentName(context, MusicLarge2.class);
            int[] Ids = appWidgetManager.getAppWidgetIds(horizontalMusic);

            if (Ids != null && Ids.length > 0) {
                Intent intent = new Intent(context, MusicLarge2.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Ids);
                context.sendBroadcast(intent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + Ids.length + " widgets)");
            }

            ComponentName barMusic = new ComponentName(context, MusicBarR.class);
            int[] barIds = appWidgetManager.getAppWidgetIds(barMusic);

            if (barIds != null && barIds.length > 0) {
                Intent intent = new Intent(context, MusicBarR.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, barIds);
                context.sendBroadcast(intent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + barIds.length + " widgets)");
            }

            ComponentName musicR = new ComponentName(context, MusicWidgetProviderR.class);
            int[] musicRIds = appWidgetManager.getAppWidgetIds(musicR);

            if (musicRIds != null && musicRIds.length > 0) {
                Intent intent = new Intent(context, MusicWidgetProviderR.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, musicRIds);
                context.sendBroadcast(intent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + musicRIds.length + " widgets)");
            }

            ComponentName music = new ComponentName(context, MusicWidgetProvider.class);
            int[] musicIds = appWidgetManager.getAppWidgetIds(music);

            if (musicIds != null && musicIds.length > 0) {
                Intent intent = new Intent(context, MusicWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, musicIds);
                context.sendBroadcast(intent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + musicIds.length + " widgets)");
            }


            if (verticalIds.length == 0 && horizontalIds.length == 0) {
                Log.d(TAG, "No volume widgets found to update");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating widgets", e);
        }
    }
}
