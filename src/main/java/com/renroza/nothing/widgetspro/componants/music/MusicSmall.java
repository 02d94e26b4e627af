/*
 * Drives a square media widget that shows the active media session's title, artist, album art and
 * a circular progress ring, with previous, play/pause and next buttons that broadcast back to this
 * provider. Rebuilds are coalesced through a static main-thread Handler and lock, where
 * scheduleUpdate replaces or skips a queued WidgetUpdateTask. performUpdate checks
 * notification-listener access, starts MediaMonitorService, starts one WidgetUpdateTask2 thread
 * per widget and registers a WidgetPlaybackCallback on the current controller. MediaMonitorService
 * runs in the foreground, registers a SessionsChangedListener and broadcasts ACTION_MEDIA_UPDATE
 * when a session is already active. Static maps keyed by widget id hold each widget's thread,
 * callback, controller and last progress percent.
 */
package com.renroza.nothing.widgetspro.componants.music;

import androidx.core.app.NotificationCompat;

import app.widget.task.WidgetPlaybackCallback;
import app.widget.task.WidgetUpdateTask;
import app.widget.task.WidgetUpdateTask2;
import app.widget.task.SessionsChangedListener;
import app.widget.task.CoverBitmapHolder;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

import intents.WidgetIntents;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.CircularProgressCreator;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The first square music widget, twin of MusicSmallR: same layouts, controls and session handling,
 * with its own unlock pref, update lock and handler, and its own kinds in the shared tasks
 * (WidgetUpdateTask and WidgetUpdateTask2 6, WidgetPlaybackCallback 5, SessionsChangedListener 6).
 */
public class MusicSmall extends AppWidgetProvider {
    private static final String TAG = "MusicSmallNewTest";
    /**
     * These action strings tie setupButtons to onReceive: the buttons broadcast them to this
     * provider and the switch matches them, so renaming one means changing both places.
     */
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    /**
     * Example: a launch at t=0 blocks a tap at t=3000 (3000 < 5000), while a tap at t=5000 passes;
     * lastLaunchTime starts at 0, so the first launch always passes.
     */
    private static final long LAUNCH_COOLDOWN_MS = 5000;
    /**
     * All instances share one main-thread Handler, and removeCallbacks in scheduleUpdate only
     * finds tasks posted to this same handler.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static long lastLaunchTime = 0;
    /**
     * At most one progress thread is tracked per widget id; the weak reference lets a finished
     * thread be collected while its entry stays until it is replaced or released.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    /**
     * Callbacks and the controllers they were registered on are stored side by side, so a later
     * update can unregister the old callback from the right controller.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    /**
     * Holds the last progress percent that updateMediaInfo computed for each widget id.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();

    /**
     * This foreground service keeps a session listener alive; performUpdate starts it with
     * startForegroundService, so it has to call startForeground promptly, which it does in
     * onCreate.
     */
    public static class MediaMonitorService extends Service {
        public SessionsChangedListener sessionListener;

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();

            // Notification channels need API 26 or later, and creating the same channel id again
            // on a later onCreate does not add a second channel.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service");
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.drawable.music);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // This promotes the service using notification id 1 on the low-importance channel, so
            // the notification appears without sound.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Registration happens once per service instance, and later start commands from each
            // performUpdate only return START_STICKY.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 6);
                try {
                    // Listening to sessions requires the NotificationListener component to have
                    // notification access; without it a SecurityException is thrown and the
                    // service stops itself, returning START_NOT_STICKY so it is not recreated.
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    // The listener reacts only to changes, so a session that is already playing is
                    // announced once here; because this call is inside the try, a
                    // SecurityException from it is handled the same way.
                    broadcastMediaUpdateIfActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY lets the system recreate the service after it is killed, and the new
            // instance starts with a null listener, so it registers again.
            return START_STICKY;
        }

        public final void broadcastMediaUpdateIfActive() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                // The broadcast is explicit to this provider, and onReceive maps
                // ACTION_MEDIA_UPDATE to the delayed scheduleUpdate path.
                Intent intent = new Intent(getApplicationContext(), MusicSmall.class);
                intent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(intent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    // Any failure while removing is only logged, and the field is cleared either
                    // way, so a restart registers a fresh listener.
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true removes the foreground notification together with the foreground state.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }
    }

    /**
     * lock guards pendingUpdate, the playback commands in onReceive and the swap of each widget's
     * progress thread in performUpdate.
     */
    public static final Object lock = new Object();
    public static WidgetUpdateTask pendingUpdate = null;
    /**
     * This is set to true whenever a task is posted, and while it is true, non-immediate requests
     * are dropped.
     */
    public static volatile boolean updatePending = false;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize rebuilds only the resized widget, and the task is posted without delay.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDisabled and the other
        // callbacks, and those actions match no case in the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }

        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmall.class);
        // Only the first instance's id drives the options, the layout and the music-app lookup;
        // the value is -1 when no instance exists.
        int widgetId = widgetIds.length > 0 ? widgetIds[0] : -1;
        MediaController controller = getActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(0, context, options);

        // The switch runs under lock so that playback commands and the views they push do not
        // interleave with the bookkeeping in scheduleUpdate.
        synchronized (lock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    // Play/pause toggles through updateWidget, which may open the music app
                    // instead.
                    updateWidget(context, controller, appWidgetManager, widgetIds, widgetId, widgetMetrics);
                    break;

                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to next track");
                        // Transport commands are asynchronous, so updateMediaInfo right after may
                        // still read the old track, and the views pushed here can lag until a
                        // later refresh.
                        controller.getTransportControls().skipToNext();
                        RemoteViews views = getAppropriateLayout(context, widgetIds[0]);
                        setupButtons(context, views);
                        applyLayoutMetrics(views, widgetMetrics);
                        updateMediaInfo(context, views, controller, widgetMetrics, widgetIds[0]);
                        // One RemoteViews, built from the first widget's metrics, is pushed to
                        // every instance.
                        appWidgetManager.updateAppWidget(widgetIds, views);
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;

                case ACTION_PREVIOUS:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        RemoteViews views = getAppropriateLayout(context, widgetIds[0]);
                        setupButtons(context, views);
                        applyLayoutMetrics(views, widgetMetrics);
                        updateMediaInfo(context, views, controller, widgetMetrics, widgetIds[0]);
                        appWidgetManager.updateAppWidget(widgetIds, views);
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;

                case ACTION_MEDIA_UPDATE:
                    // Media updates take the delayed path, so a burst of updates within 500 ms
                    // collapses into one rebuild.
                    scheduleUpdate(context, appWidgetManager, widgetIds, false);
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ServiceHelper starts ThemeCheckerService for this class before the rebuild is posted.
        ServiceHelper.startServiceIfNotStarted(context, MusicSmall.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, widgetThreads, widgetCallbacks, widgetControllers);
    }

    /**
     * Immediate requests always replace a queued task, while delayed ones are dropped as long as
     * any update is pending. Example: a media update at t=0 is queued for t=500, a second one at
     * t=200 is skipped, and an onUpdate at t=300 removes the queued task and posts its own at
     * once.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                // removeCallbacks only drops a task that is still waiting in the queue; a task
                // that is already running is not stopped.
                handler.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new WidgetUpdateTask(MusicSmall.this, context, appWidgetManager, appWidgetIds, 6);
            updatePending = true;
            if (immediate) {
                Log.d(TAG, "Scheduling immediate update");
                handler.post(pendingUpdate);
            } else {
                Log.d(TAG, "Scheduling delayed update");
                handler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Rebuilds each id from scratch (layout, metrics, then either live controls or a permission
     * prompt) and pushes one updateAppWidget per id.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(0, context, options);
            RemoteViews views = getAppropriateLayout(context, appWidgetId);
            applyLayoutMetrics(views, widgetMetrics);

            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // Access is detected by searching the secure setting enabled_notification_listeners, a
            // list of flattened component names, for this package name; a null setting counts as
            // not granted.
            boolean permissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d(TAG, "isMusicPermissionGranted: " + permissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + permissionGranted);

            if (permissionGranted) {
                // Every update starts from a fresh RemoteViews, so the control views are shown
                // explicitly here and the permission button is hidden.
                views.setViewVisibility(R.id.counter_layout, View.VISIBLE);
                views.setViewVisibility(R.id.controls_layout, View.VISIBLE);
                views.setViewVisibility(R.id.circular_progress_bar, View.VISIBLE);
                views.setViewVisibility(R.id.progress_container, View.VISIBLE);
                views.setViewVisibility(R.id.music_info_layout, View.VISIBLE);
                views.setViewVisibility(R.id.song_title, View.VISIBLE);
                views.setViewVisibility(R.id.artist_name, View.VISIBLE);
                views.setViewVisibility(R.id.previous_button, View.VISIBLE);
                views.setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                views.setViewVisibility(R.id.next_button, View.VISIBLE);
                views.setViewVisibility(R.id.permission_button, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + appWidgetId);

                setupButtons(context, views);
                // The service is started on every update, and its own null check keeps a single
                // session listener.
                context.startForegroundService(new Intent(context, MediaMonitorService.class));
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + appWidgetId);

                MediaController controller = getActiveMediaController(context);
                if (controller != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, widgetMetrics, appWidgetId);

                    synchronized (lock) {
                        // Any earlier progress thread for this id is interrupted and its entry
                        // removed before a new thread is started, so each widget tracks at most
                        // one.
                        WeakReference<Thread> threadRef = widgetThreads.get(appWidgetId);
                        if (threadRef != null) {
                            Thread oldThread = threadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            widgetThreads.remove(appWidgetId);
                        }
                    }
                    // The new thread is started and recorded outside the lock.
                    Thread progressThread = new Thread(new WidgetUpdateTask2(this, controller, appWidgetId, appWidgetManager, context, 6));
                    progressThread.start();
                    widgetThreads.put(appWidgetId, new WeakReference<>(progressThread));

                    WidgetPlaybackCallback callback = new WidgetPlaybackCallback(this, context, appWidgetManager, appWidgetIds, 5);
                    MediaController.Callback oldCallback = widgetCallbacks.get(appWidgetId);
                    MediaController oldController = widgetControllers.get(appWidgetId);
                    // The old callback is unregistered from the controller it was registered on,
                    // falling back to the new controller when none was recorded.
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(appWidgetId, callback);
                    widgetControllers.put(appWidgetId, controller);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // With no active session, the widget shows idle texts, an empty ring and the
                    // play icon.
                    showIdleState(views, context, widgetMetrics);
                }
            } else {
                views.setViewVisibility(R.id.permission_button, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                // Using appWidgetId as the request code keeps one PendingIntent per widget, so
                // FLAG_UPDATE_CURRENT for one widget does not overwrite another's.
                views.setOnClickPendingIntent(R.id.permission_button,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createIntent(context, MusicSmall.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Toggles playback: with no controller or a stopped session it opens the music app, a playing
     * session is paused, and any other state calls play. With a null playback state no command
     * runs, and the views are pushed without media info.
     */
    public static void updateWidget(Context context, MediaController controller,
                                    AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                    int widgetId, CoverBitmapHolder widgetMetrics) {
        RemoteViews views = getAppropriateLayout(context, widgetId);
        setupButtons(context, views);
        applyLayoutMetrics(views, widgetMetrics);

        if (controller == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(context, widgetId);
        } else {
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(context, widgetId);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    controller.getTransportControls().play();
                }
                // Because pause and play are asynchronous, the icon set here may still reflect the
                // state from before the command.
                updateMediaInfo(context, views, controller, widgetMetrics, widgetId);
            }
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * The idle state draws the ring at 0 percent using the widget width and the theme color; a
     * null or recycled bitmap leaves the layout's own image in place.
     */
    public static void showIdleState(RemoteViews views, Context context, CoverBitmapHolder widgetMetrics) {
        views.setTextViewText(R.id.song_title, "No music playing");
        views.setTextViewText(R.id.artist_name, "Tap to play");

        int colorTheme = getThemeColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, 0, widgetMetrics.width, colorTheme);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circular_progress_bar, progressBitmap);
        }

        views.setImageViewResource(R.id.play_pause_button, R.drawable.play);
        views.setImageViewResource(R.id.music_image, R.drawable.di_musify_symbol);
    }

    /**
     * Returns the first controller in the system's active-session list, or null when the manager
     * is missing, no session is active or notification access is denied.
     */
    public static MediaController getActiveMediaController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    return controllers.get(0);
                } else {
                    Log.d(TAG, "No active media controllers found");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media controller", e);
            }
        } else {
            Log.w(TAG, "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * The Intent that bindClickAndCreateIntent returns is retargeted in steps: ACTION_NEXT for the
     * next button, then ACTION_PREVIOUS for the previous button. A PendingIntent captures its
     * intent when it is created, so these later changes do not alter the earlier ones, and request
     * codes 0, 1 and 2 keep the three broadcasts apart.
     */
    public static void setupButtons(Context context, RemoteViews views) {
        Intent nextIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.play_pause_button, PendingIntent.getBroadcast(context, 0,
                WidgetIntents.createActionIntent(context, MusicSmall.class, ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicSmall.class);
        nextIntent.setAction(ACTION_NEXT);

        Intent previousIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.next_button, PendingIntent.getBroadcast(context, 1,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicSmall.class);
        previousIntent.setAction(ACTION_PREVIOUS);

        views.setOnClickPendingIntent(R.id.previous_button, PendingIntent.getBroadcast(context, 2,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * If the metadata or playback state is missing, the method shows the idle state and returns
     * early, so the album art and progress keep what showIdleState set.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller, CoverBitmapHolder widgetMetrics, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();

        if (metadata == null || state == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showIdleState(views, context, widgetMetrics);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Long strings are cut to 15 or 25 characters plus "...", so a 20-character title becomes
        // 18 characters.
        if (title != null && title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        if (artist != null && artist.length() > 25) {
            artist = artist.substring(0, 25) + "...";
        }
        views.setTextViewText(R.id.song_title, title != null ? title : "No music playing");
        views.setTextViewText(R.id.artist_name, artist != null ? artist : "Tap to play");
        Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.play_pause_button, isPlaying ? R.drawable.pause : R.drawable.play);
        Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            int targetSize = widgetMetrics.size;
            Bitmap resizedBitmap = null;
            try {
                int originalWidth = albumArt.getWidth();
                int originalHeight = albumArt.getHeight();
                // Scales the art to fit inside a targetSize square while keeping its aspect ratio:
                // 500x300 art with a target of 150 gives scale min(0.3, 0.5) = 0.3 and a 150x90
                // result. A zero target requests a 0x0 bitmap, whose exception is caught, and
                // music_image is then left unset.
                float scale = Math.min((float) targetSize / originalWidth, (float) targetSize / originalHeight);
                int newWidth = Math.round(originalWidth * scale);
                int newHeight = Math.round(originalHeight * scale);
                resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
            } catch (Exception e) {
                Log.e(TAG, "Error resizing bitmap", e);
            }
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.music_image, resizedBitmap);
            }
        } else {
            views.setImageViewResource(R.id.music_image, R.drawable.di_musify_symbol);
        }

        int colorTheme = getThemeColor(context);
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long currentPosition = state.getPosition();
        // Computes a whole-number percent with long arithmetic: 90000 ms of 240000 ms gives
        // 9000000 / 240000 = 37, and a missing or zero duration gives 0. getPosition returns the
        // position at the state's last update and is not extrapolated to now.
        int progress = (duration > 0) ? (int) ((currentPosition * 100) / duration) : 0;

        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, progress, widgetMetrics.width, colorTheme);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circular_progress_bar, progressBitmap);
        }
        widgetProgress.put(widgetId, progress);
        Log.d(TAG, "Updated progress for widget ID " + widgetId + ": " + progress);
    }

    public static void launchMusicApp(Context context, int widgetId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < LAUNCH_COOLDOWN_MS) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The package comes from the per-widget preference keyed with "music_app_" and the widget
        // id; without it, a music-category launcher intent is built instead.
        String musicPackage = PrefsHelper.getString("music_app_", widgetId, prefs, null);
        Intent musicIntent;

        if (musicPackage != null) {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launch activity, which leads to the warning below.
            musicIntent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        } else {
            musicIntent = PrefsHelper.makeMainSelectorIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }

        if (musicIntent != null) {
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(musicIntent);
                // The cooldown is stamped only after a successful start, so a failed launch does
                // not block the next tap.
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Picks one of four colors based on the material_you preference and the night-mode bits of the
     * current configuration.
     */
    public static int getThemeColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        if (isMaterialYou) {
            return context.getColor(isDarkMode ? R.color.material_you_dark : R.color.material_you_light);
        }
        return context.getColor(isDarkMode ? R.color.regular_theme_dark : R.color.regular_theme_light);
    }

    public static RemoteViews getAppropriateLayout(Context context, int widgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is the widget's unlock flag in the default preferences; while it is false, the
        // locked layout is returned early and no music intent is set.
        boolean isLicensed = sharedPreferences.getBoolean("MusicSmall", false);
        boolean usesMaterialYou = sharedPreferences.getBoolean("material_you", false);

        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_simple_initial_layout);
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), fallbackIntent);
            views.setOnClickPendingIntent(R.id.widget_simple_initial_content, PendingIntent.getActivity(context, 0, fallbackIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + widgetId);
            return views;
        }

        views = usesMaterialYou ? new RemoteViews(context.getPackageName(), R.layout.music_smallr_new_widget_material_you) : new RemoteViews(context.getPackageName(), R.layout.music_smallr_new_widget);

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicPackage = PrefsHelper.getString("music_app_", widgetId, prefs, null);
        Intent musicIntent;
        if (musicPackage != null) {
            musicIntent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        } else {
            musicIntent = PrefsHelper.makeMainSelectorIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }
        if (musicIntent != null) {
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the counter area opens the music app, and using widgetId as the request code
            // keeps each widget's choice of app in its own PendingIntent.
            views.setOnClickPendingIntent(R.id.counter_layout, PendingIntent.getActivity(context, widgetId, musicIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            Log.d(TAG, "Music intent set for widget ID: " + widgetId + ", package: " + musicPackage);
        } else {
            Log.w(TAG, "No music intent available for widget ID: " + widgetId);
        }
        return views;
    }

    /**
     * All sizes are in dp. Example with a scale of 200: side buttons 36, play/pause 46, side
     * margins 102, control bottom margins 21, slider margin 16 and image top margin 16.8.
     */
    public static void applyLayoutMetrics(RemoteViews views, CoverBitmapHolder widgetMetrics) {
        // The progress container and the album image are both squares of the metrics width, which
        // matches the ring bitmap drawn at that width.
        views.setViewLayoutWidth(R.id.progress_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.progress_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.song_title, RemoteViews.MARGIN_TOP, widgetMetrics.margin, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.song_title, TypedValue.COMPLEX_UNIT_DIP, widgetMetrics.titleSize);
        views.setTextViewTextSize(R.id.artist_name, TypedValue.COMPLEX_UNIT_DIP, widgetMetrics.artistSize);

        float scaleFactor = widgetMetrics.scale;
        views.setViewLayoutMargin(R.id.previous_button, RemoteViews.MARGIN_END, 0.51f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next_button, RemoteViews.MARGIN_START, 0.51f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.playback_controls, RemoteViews.MARGIN_BOTTOM, 0.105f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, 0.105f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.slider_progress, RemoteViews.MARGIN_BOTTOM, 0.08f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.previous_button, 0.18f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.previous_button, 0.18f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.next_button, 0.18f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.next_button, 0.18f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.play_pause_button, 0.23f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.play_pause_button, 0.23f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.music_image_container, RemoteViews.MARGIN_TOP, 0.084f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.music_image_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_image_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.music_image, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_image, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
    }
}
