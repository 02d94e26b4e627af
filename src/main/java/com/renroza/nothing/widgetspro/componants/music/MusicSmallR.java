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

public class MusicSmallR extends AppWidgetProvider {
    private static final String TAG = "MusicSmallRNewTest";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    private static final long LAUNCH_COOLDOWN_MS = 5000; // 5 seconds cooldown

    /**
     * Update tasks are posted to the main looper. A single delayed task can therefore be cancelled
     * and replaced from any receiver call.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static long lastLaunchTime = 0;
    /**
     * These maps are keyed by app widget id and shared by all provider instances, since the system
     * creates a new provider per broadcast.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();

    public static class MediaMonitorService extends Service {
        public SessionsChangedListener sessionListener;

        @Override
        public final IBinder onBind(Intent intent) {
            // The service is started, never bound, so binding returns null.
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();

            // Setup notification channel
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            // Create notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service");
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.drawable.music);
            // A priority of -1 matches the low-importance channel, so the notification stays
            // unobtrusive on older releases.
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // Notification id 1 must be non-zero for startForeground. Calling it in onCreate puts
            // the service into the foreground as soon as it starts.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The listener is registered only once per service instance, no matter how many start
            // commands arrive.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 7);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    broadcastMediaUpdate();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed. onCreate
            // then runs again and posts the foreground notification.
            return START_STICKY;
        }

        public final void broadcastMediaUpdate() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            // The broadcast is sent only when at least one session is active. With no sessions the
            // widget is left as is.
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicSmallR.class);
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
                    // Failures while removing the listener are only logged, so that teardown
                    // always reaches stopForeground.
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }
    }

    // Synchronization lock for widget updates
    public static final Object updateLock = new Object();
    // Single instance of the Runnable
    public static WidgetUpdateTask pendingUpdate = null;
    /**
     * Volatile so that reads outside updateLock see the latest value.
     */
    public static volatile boolean updatePending = false;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize changes the metrics, so the one widget is redrawn immediately rather than after
        // the debounce.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate and the other
        // callbacks. The custom actions below are handled only after that.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }

        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmallR.class);
        // Button actions drive a single layout. Its views are built for the first widget id and
        // then pushed to every id. With no widgets the id is -1.
        int widgetId = widgetIds.length > 0 ? widgetIds[0] : -1;
        MediaController controller = getActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(1, context, options);

        // The same monitor guards scheduleUpdate. Java monitors are reentrant, so the
        // ACTION_MEDIA_UPDATE branch can call scheduleUpdate from inside this block.
        synchronized (updateLock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    updateWidget(context, controller, appWidgetManager, widgetIds, widgetId, widgetMetrics);
                    break;

                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // The layout is rebuilt from scratch rather than patched. RemoteViews sent
                        // through updateAppWidget replace the previous ones, so the buttons and
                        // metrics have to be bound again.
                        RemoteViews views = getAppropriateLayout(context, widgetIds[0]);
                        setupButtons(context, views);
                        applyLayoutMetrics(views, widgetMetrics);
                        updateMediaInfo(context, views, controller, widgetMetrics, widgetIds[0]);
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
                    scheduleUpdate(context, appWidgetManager, widgetIds, false);
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme watcher is started before the first draw so later theme changes can trigger
        // redraws.
        ServiceHelper.startServiceIfNotStarted(context, MusicSmallR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onDisabled(Context context) {
        context.stopService(new Intent(context, MediaMonitorService.class));
        for (WeakReference<Thread> threadRef : widgetThreads.values()) {
            Thread thread = threadRef.get();
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
        widgetThreads.clear();
        for (Integer id : widgetCallbacks.keySet()) {
            MediaController.Callback cb = widgetCallbacks.get(id);
            MediaController registered = callbackControllers.get(id);
            if (cb != null && registered != null) {
                registered.unregisterCallback(cb);
            }
        }
        widgetCallbacks.clear();
        callbackControllers.clear();
        super.onDisabled(context);
    }

    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (updateLock) {
            // Non-immediate requests are coalesced. While an update is waiting, later media
            // broadcasts are dropped. Immediate requests from onUpdate or an options change always
            // replace the waiting task.
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            // Cancel any existing pending update
            if (pendingUpdate != null) {
                // Only one WidgetUpdateTask may sit in the handler queue. The previous one is
                // removed before a new one is created, so at most one update runs per burst.
                mainHandler.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new WidgetUpdateTask(MusicSmallR.this, context, appWidgetManager, appWidgetIds, 7);
            // The flag is set together with pendingUpdate under updateLock. This is what makes the
            // skip check above consistent with the queued task.
            updatePending = true;
            if (immediate) {
                Log.d(TAG, "Scheduling immediate update");
                mainHandler.post(pendingUpdate); // Use cached pendingUpdate
            } else {
                Log.d(TAG, "Scheduling delayed update");
                // The 500 ms delay groups bursts of session-change broadcasts into a single
                // redraw.
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(1, context, options);
            RemoteViews views = getAppropriateLayout(context, appWidgetId);
            applyLayoutMetrics(views, widgetMetrics);

            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // The secure setting is a colon-separated list of listener components. A substring
            // match on the package name counts any listener from this app as granted. A missing
            // setting counts as not granted.
            boolean permissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d(TAG, "isMusicPermissionGranted: " + permissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + permissionGranted);

            if (permissionGranted) {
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
                // Starting an already running service only delivers another onStartCommand. The
                // null check on sessionListener stops the listener from being added twice.
                context.startForegroundService(new Intent(context, MediaMonitorService.class));
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + appWidgetId);

                MediaController controller = getActiveMediaController(context);
                if (controller != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, widgetMetrics, appWidgetId);

                    // Stop the previous progress thread of this widget
                    synchronized (updateLock) {
                        WeakReference<Thread> threadRef = widgetThreads.get(appWidgetId);
                        if (threadRef != null) {
                            Thread oldThread = threadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            widgetThreads.remove(appWidgetId);
                        }
                    }
                    Thread progressThread = new Thread(new WidgetUpdateTask2(this, controller, appWidgetId, appWidgetManager, context, 7));
                    progressThread.start();
                    // The map holds only a weak reference, so a finished thread is not kept
                    // reachable by this map.
                    widgetThreads.put(appWidgetId, new WeakReference<>(progressThread));

                    // Replace the playback callback of this widget
                    WidgetPlaybackCallback callback = new WidgetPlaybackCallback(this, context, appWidgetManager, appWidgetIds, 6);
                    // Each widget keeps at most one playback callback. The previous one is
                    // unregistered through the controller it was registered on before the new
                    // callback is registered and stored.
                    MediaController.Callback oldCallback = widgetCallbacks.get(appWidgetId);
                    MediaController oldController = callbackControllers.get(appWidgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, controller);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // With permission but no session, the widget shows the idle texts, an empty
                    // progress ring and the default cover.
                    showIdleState(views, context, widgetMetrics);
                }
            } else {
                views.setViewVisibility(R.id.permission_button, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                // Using the widget id as the request code keeps one distinct PendingIntent per
                // widget. Otherwise FLAG_UPDATE_CURRENT would make widgets overwrite each other's
                // intent.
                views.setOnClickPendingIntent(R.id.permission_button,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createIntent(context, MusicSmallR.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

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
            // With a controller but no playback state, no transport command is sent. The rebuilt
            // views are still pushed below.
            if (state != null) {
                // A stopped session cannot be resumed from here, so the music app is opened
                // instead. Any state other than playing or stopped, for example paused or
                // buffering, is treated as play.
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
                updateMediaInfo(context, views, controller, widgetMetrics, widgetId);
            }
        }
        // This runs even when only the app was launched, so the buttons stay bound after a tap.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    public static void showIdleState(RemoteViews views, Context context, CoverBitmapHolder widgetMetrics) {
        views.setTextViewText(R.id.song_title, "No music playing");
        views.setTextViewText(R.id.artist_name, "Tap to play");

        int colorTheme = getThemeColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, 0, widgetMetrics.width, colorTheme);
        // A null or recycled bitmap is skipped, leaving the previous progress image in place.
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circular_progress_bar, progressBitmap);
        }

        views.setImageViewResource(R.id.play_pause_button, R.drawable.play);
        views.setImageViewResource(R.id.music_image, R.drawable.di_musify_symbol);
    }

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

    public static void setupButtons(Context context, RemoteViews views) {
        // Each call binds a button and hands back a fresh intent aimed at this provider
        Intent nextIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.play_pause_button, PendingIntent.getBroadcast(context, 0,
                WidgetIntents.createActionIntent(context, MusicSmallR.class, ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicSmallR.class);
        // The intent returned by the previous bind is given the next action here. It is then used
        // for the next button's PendingIntent.
        nextIntent.setAction(ACTION_NEXT);

        Intent previousIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.next_button, PendingIntent.getBroadcast(context, 1,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicSmallR.class);
        // The intent returned for the next button becomes the previous-track intent.
        previousIntent.setAction(ACTION_PREVIOUS);

        views.setOnClickPendingIntent(R.id.previous_button, PendingIntent.getBroadcast(context, 2,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller, CoverBitmapHolder widgetMetrics, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();

        // Without both metadata and playback state nothing meaningful can be shown, so the idle
        // view is used.
        if (metadata == null || state == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showIdleState(views, context, widgetMetrics);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Titles over 15 characters are cut to 15 plus "...". A 20-character title becomes 18
        // characters.
        if (title != null && title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        // Artists over 25 characters are cut the same way, to 25 plus "...".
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
                // The cover is scaled to fit inside a targetSize square while keeping its aspect
                // ratio. For example, 600x400 with a target of 150 gives a scale of 0.25, so the
                // result is 150x100.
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
        // Progress is a whole percentage. For example, 90000 ms into a 180000 ms track gives 50.
        // An unknown or zero duration gives 0. The multiplication is done in long, so long
        // positions do not overflow.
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
        // This cooldown throttles repeated taps. lastLaunchTime starts at 0, so the first launch
        // always passes. The time is recorded only after startActivity succeeds.
        if (currentTime - lastLaunchTime < LAUNCH_COOLDOWN_MS) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // A music app chosen for this widget wins. Without one, the launch falls back to a
        // selector for the music app category.
        String musicPackage = PrefsHelper.getString("music_app_", widgetId, prefs, null);
        Intent musicIntent;

        if (musicPackage != null) {
            musicIntent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        } else {
            musicIntent = PrefsHelper.makeMainSelectorIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }

        if (musicIntent != null) {
            // NEW_TASK is required because the activity is started from a non-activity context.
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(musicIntent);
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    public static int getThemeColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
        // Only the night bits of uiMode are compared, so other mode flags do not affect the theme
        // choice.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        if (isMaterialYou) {
            return context.getColor(isDarkMode ? R.color.material_you_dark : R.color.material_you_light);
        }
        return context.getColor(isDarkMode ? R.color.regular_theme_dark : R.color.regular_theme_light);
    }

    public static RemoteViews getAppropriateLayout(Context context, int widgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Until this preference is true, every widget shows the initial layout. That layout only
        // links to the store page, and none of the music views are bound.
        boolean isLicensed = sharedPreferences.getBoolean("MusicSmallR", false);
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

        // Setup music intent for licensed version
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
            // Tapping the counter area opens the music app. The widget id is used as the request
            // code so each widget keeps its own target.
            views.setOnClickPendingIntent(R.id.counter_layout, PendingIntent.getActivity(context, widgetId, musicIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            Log.d(TAG, "Music intent set for widget ID: " + widgetId + ", package: " + musicPackage);
        } else {
            Log.w(TAG, "No music intent available for widget ID: " + widgetId);
        }
        return views;
    }

    public static void applyLayoutMetrics(RemoteViews views, CoverBitmapHolder widgetMetrics) {
        // The progress container, the image container and the image are all squared to
        // widgetMetrics.width. This keeps the round progress bitmap and the cover aligned.
        views.setViewLayoutWidth(R.id.progress_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.progress_container, widgetMetrics.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.song_title, RemoteViews.MARGIN_TOP, widgetMetrics.margin, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.song_title, TypedValue.COMPLEX_UNIT_DIP, widgetMetrics.titleSize);
        views.setTextViewTextSize(R.id.artist_name, TypedValue.COMPLEX_UNIT_DIP, widgetMetrics.artistSize);

        // Button sizes and margins are fractions of the scale value. With a scale of 200, for
        // example, the side buttons are 36 dp, play/pause is 46 dp and the side margins are 102
        // dp.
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
