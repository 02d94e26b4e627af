package com.renroza.nothing.widgetspro.componants.music;

import app.widget.task.DiskSizeOptions;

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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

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
 * Widget provider for the music disk widget. Static state is shared across all instances, because
 * the system creates a new provider object for each broadcast.
 */
public class MusicDiskR extends AppWidgetProvider {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static long lastLaunchTime = 0;
    /**
     * Holds one progress-polling thread per widget ID. It is held weakly, so a finished thread can
     * be collected even while its entry is still in the map.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    /**
     * Holds the media callback last registered for each widget ID, so a later update can
     * unregister it before registering a new one.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    /**
     * Holds the controller each callback in widgetCallbacks was registered on, so it can be
     * unregistered from that same object.
     */
    public static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();
    /**
     * Holds the last progress percentage drawn for each widget ID. updateProgress uses it to skip
     * redraws when the value has not changed.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();
    public static final Object lock = new Object();
    /**
     * True from the moment an update is queued until its runnable starts. While it is set,
     * non-immediate requests are dropped. Guarded by lock.
     */
    public static volatile boolean updatePending = false;
    public static Runnable pendingUpdate = null;

    /**
     * Foreground service that watches the set of active media sessions and broadcasts
     * ACTION_MEDIA_UPDATE to the widget when that set changes.
     */
    public static class MediaMonitorService extends Service {
        public static final int SERVICE_ID = 0;
        public MediaSessionManager.OnActiveSessionsChangedListener sessionListener;

        @Override
        public void onCreate() {
            super.onCreate();
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("Music Widget")
                    .setContentText("Monitoring media playback")
                    .setSmallIcon(R.drawable.ic_music)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            // The service must enter the foreground here, right after creation, or the system may
            // stop it. Notification ID 1 belongs to this service.
            startForeground(1, notificationBuilder.build());
            Log.d("MusicDiskNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // onStartCommand runs on every startForegroundService call, and updateWidgets makes
            // that call on each refresh. This null check keeps the listener from being registered
            // more than once.
            if (sessionListener == null) {
                // Re-broadcast a widget refresh whenever the set of active media sessions changes
                sessionListener = controllers -> broadcastSessionUpdate();
                try {
                    // Needs the app's notification listener to be enabled. If it is not, a
                    // SecurityException is thrown and handled below.
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    // Sends one broadcast right away, so the widget shows sessions that already
                    // existed before the listener was added.
                    broadcastSessionUpdate();
                    Log.d("MusicDiskNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicDiskNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    // Without the permission, START_NOT_STICKY keeps the system from restarting a
                    // service that would only fail again.
                    return Service.START_NOT_STICKY;
                }
            }
            return Service.START_STICKY;
        }

        /**
         * Sends the refresh broadcast only when at least one session is active. When the last
         * session goes away, no broadcast is sent.
         */
        public void broadcastSessionUpdate() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicDiskR.class);
                // This action string must match the ACTION_MEDIA_UPDATE case in onReceive.
                updateIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(updateIntent);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                Log.d("MusicDiskNewTest", "Active media session found, broadcasting update");
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicDiskNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicDiskNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicDiskNewTest", "MediaMonitorService destroyed");
        }
    }

    /**
     * Coalesces widget refreshes. A non-immediate request made while another update is pending is
     * ignored. An immediate request cancels any queued runnable and posts its own at once.
     * Otherwise the update runs after 500 ms, so a burst of callbacks causes only one redraw.
     */
    public void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d("MusicDiskNewTest", "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = () -> {
                // Clears the flag before drawing. A callback fired during the redraw can then
                // queue the next update instead of being dropped.
                updatePending = false;
                updateWidgets(context, appWidgetManager, appWidgetIds);
            };
            updatePending = true;
            if (immediate) {
                Log.d("MusicDiskNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicDiskNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Rebuilds and pushes the full widget for each ID. With permission and an active session, it
     * also restarts the progress thread and re-registers the media callback for that widget.
     */
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d("MusicDiskNewTest", "Performing update for widget ID: " + widgetId);
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            DiskSizeOptions adapter=   new DiskSizeOptions(
                    1, context, options
            );

            RemoteViews views = buildWidgetViews(context, widgetId);
            scaleLayout(views,adapter);

            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // Substring check against the system's list of enabled notification listeners. A null
            // setting counts as not granted.
            boolean isMusicPermissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d("MusicDiskNewTest", "isMusicPermissionGranted: " + isMusicPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d("MusicDiskNewTest", "Permission status for widget ID " + widgetId + ": " + isMusicPermissionGranted);

            if (isMusicPermissionGranted) {
                views.setViewVisibility(R.id.musicBg, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.back, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.playS, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.right, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.left, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.playP, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.trackName, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.artistName, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.albumCover, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.albumCoverM, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.nothingDiskView, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.discStrokeView, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.noAccessText, android.view.View.GONE);
                Log.d("MusicDiskNewTest", "Showing music controls for widget ID: " + widgetId);

                bindControls(context, views);

                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // Started on every update; the service guards itself against adding its listener
                // twice.
                context.startForegroundService(serviceIntent);
                Log.d("MusicDiskNewTest", "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController controller = findActiveController(context);
                if (controller != null) {
                    Log.d("MusicDiskNewTest", "Media controller found, updating media info");
                    bindMediaInfo(context, views, controller, adapter, widgetId);

                    // Stops any earlier polling thread for this widget first, so at most one
                    // thread updates its ring.
                    synchronized (lock) {
                        WeakReference<Thread> existingThreadRef = widgetThreads.get(widgetId);
                        if (existingThreadRef != null) {
                            Thread existingThread = existingThreadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            widgetThreads.remove(widgetId);
                        }
                    }
                    // Keeps the progress ring in sync with the playback position until interrupted
                    Thread progressThread = new Thread(() -> {
                        while (!Thread.currentThread().isInterrupted()) {
                            MediaMetadata metadata = controller.getMetadata();
                            PlaybackState state = controller.getPlaybackState();
                            if (metadata != null && state != null) {
                                long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                                // Percentage of the track played, for example a position of 90000
                                // ms in a 180000 ms track gives 50. A missing or zero duration
                                // gives 0, so there is no division by zero.
                                long position = state.getPosition();
                                if (state.getState() == PlaybackState.STATE_PLAYING) {
                                    position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
                                }
                                int progress = (duration > 0) ? (int) (Math.min(position, duration) * 100 / duration) : 0;
                                updateProgress(context, appWidgetManager, widgetId, progress,
                                        new DiskSizeOptions(1, context, appWidgetManager.getAppWidgetOptions(widgetId)));
                            }
                            try {
                                // Polls once per second. An interrupt during the sleep ends the
                                // thread through the return below; an interrupt between sleeps
                                // ends it through the loop condition.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    });
                    progressThread.start();
                    widgetThreads.put(widgetId, new WeakReference<>(progressThread));

                    MediaController.Callback callback = new MediaController.Callback() {
                        @Override
                        public void onPlaybackStateChanged(PlaybackState state) {
                            // Each state or metadata change asks for a delayed, coalesced update.
                            // It does not redraw directly.
                            scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                        }

                        @Override
                        public void onMetadataChanged(MediaMetadata metadata) {
                            scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                        }
                    };
                    MediaController.Callback existingCallback = widgetCallbacks.get(widgetId);
                    MediaController existingController = widgetControllers.get(widgetId);
                    if (existingCallback != null && existingController != null) {
                        // Unregisters the earlier callback from this widget's controller. Without
                        // this, every refresh would add another callback.
                        existingController.unregisterCallback(existingCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(widgetId, callback);
                    widgetControllers.put(widgetId, controller);
                } else {
                    Log.d("MusicDiskNewTest", "No media controller found, resetting widget state");
                    showNoMusic(views, context, adapter);
                }
            } else {
                views.setViewVisibility(R.id.noAccessText, android.view.View.VISIBLE);
                Log.d("MusicDiskNewTest", "Showing permission prompt for widget ID: " + widgetId);
                // The widget ID is used as the request code, so each widget gets its own
                // PendingIntent for the permission screen.
                views.setOnClickPendingIntent(R.id.noAccessText, PendingIntent.getActivity(context, widgetId,
                    MainActivity.createIntent(context, MusicDiskR.class.getName(), "NOTIFICATION_LISTENER"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d("MusicDiskNewTest", "Set permission PendingIntent for widget ID: " + widgetId);
            }

            // Runs on every branch, so the permission prompt, the no-music state or the live state
            // is always pushed.
            appWidgetManager.updateAppWidget(widgetId, views);
            Log.d("MusicDiskNewTest", "Updated widget ID: " + widgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicDiskR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        // Only the resized widget is redrawn, immediately, so its layout scales to the new
        // options.
        int[] appWidgetIds = new int[]{appWidgetId};
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            synchronized (lock) {
                WeakReference<Thread> threadRef = widgetThreads.remove(widgetId);
                Thread thread = threadRef != null ? threadRef.get() : null;
                if (thread != null) {
                    thread.interrupt();
                }
            }
            MediaController.Callback callback = widgetCallbacks.remove(widgetId);
            MediaController controller = widgetControllers.remove(widgetId);
            if (callback != null && controller != null) {
                controller.unregisterCallback(callback);
            }
            widgetProgress.remove(widgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, MediaMonitorService.class));
    }



    /**
     * Sizes the views as fixed multiples of one base value. For example, a base of 20 gives an 90
     * dp album cover, a 124 dp disk, 60 dp side buttons and a 104 dp play button.
     */
    public static void scaleLayout(RemoteViews views, DiskSizeOptions  adapter) {
        float size = adapter.unit;
        views.setViewLayoutWidth(R.id.albumCover, size * 4.5f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.albumCover, size*  4.5f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.albumCoverM, size*  4.5f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.albumCoverM, size*  4.5f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.nothingDiskView, size*  6.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.nothingDiskView, size * 6.2f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.discStrokeView, adapter.diskSize,  TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.discStrokeView, adapter.diskSize,  TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.back, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.back, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.playS, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.playS, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.right, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.right, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.left, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.left, size*  3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.playP, size*  5.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.playP, size*  5.2f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Returns the first controller in the list of active sessions, or null if there is none, if
     * permission is missing, or if the service is unavailable.
     */
    public static MediaController findActiveController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d("MusicDiskNewTest", "Active media controller found");
                    return controllers.get(0);
                }
                Log.d("MusicDiskNewTest", "No active media controllers found");
            } catch (SecurityException e) {
                Log.e("MusicDiskNewTest", "Permission denied for media controller", e);
            }
        } else {
            Log.w("MusicDiskNewTest", "MediaSessionManager is null");
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts, such as onUpdate, before
        // the custom actions below are handled.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicDiskNewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicDiskNewTest", "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MusicDiskR.class));
        // Play/pause uses the first placed widget's chosen app; each widget gets views built for its
        // own size and app. With no widgets placed, the ID is -1.
        int widgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController controller = findActiveController(context);

        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        DiskSizeOptions adapter=   new DiskSizeOptions(
                1, context, options
        );

        // Handles button taps under the same lock that scheduleUpdate uses.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    updateWidget(context, controller, appWidgetManager, appWidgetIds, widgetId,adapter);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    if (controller != null) {
                        Log.d("MusicDiskNewTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // Redraws right after skipping. The controller may not have reported the
                        // new track yet; the metadata callback will schedule a fresh update when
                        // it does.
                        pushViews(context, appWidgetManager, appWidgetIds, controller, true);
                    } else {
                        Log.w("MusicDiskNewTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (controller != null) {
                        Log.d("MusicDiskNewTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        pushViews(context, appWidgetManager, appWidgetIds, controller, true);
                    } else {
                        Log.w("MusicDiskNewTest", "No media controller for previous action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP":
                    AudioManager audioManagerUp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerUp != null) {
                        audioManagerUp.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicDiskNewTest", "Volume increased");
                    } else {
                        Log.w("MusicDiskNewTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN":
                    AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerDown != null) {
                        audioManagerDown.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicDiskNewTest", "Volume decreased");
                    } else {
                        Log.w("MusicDiskNewTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    /**
     * Play/pause handling. With no controller, or when playback is stopped, it opens the music
     * app. When playing, it pauses; in any other state, it plays. A null playback state changes
     * nothing, but the rebuilt views are still pushed.
     */
    public static void updateWidget(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, DiskSizeOptions adapter) {
        boolean fillInfo = false;
        if (controller == null) {
            Log.d("MusicDiskNewTest", "No media controller, launching music app");
            launchMusicApp(context, widgetId);
        } else {
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicDiskNewTest", "Media stopped, launching music app");
                    launchMusicApp(context, widgetId);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicDiskNewTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicDiskNewTest", "Playing media");
                    controller.getTransportControls().play();
                }
                fillInfo = true;
            }
        }
        pushViews(context, appWidgetManager, appWidgetIds, controller, fillInfo);
    }

    private static void pushViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, MediaController controller, boolean fillInfo) {
        for (int id : appWidgetIds) {
            DiskSizeOptions idAdapter = new DiskSizeOptions(1, context, appWidgetManager.getAppWidgetOptions(id));
            RemoteViews views = buildWidgetViews(context, id);
            bindControls(context, views);
            scaleLayout(views, idAdapter);
            if (fillInfo) {
                bindMediaInfo(context, views, controller, idAdapter, id);
            }
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * Picks the layout from preferences. Without the "MusicDiskR" flag, it returns a layout that
     * opens the store listing, and no music views are bound.
     */
    public static RemoteViews buildWidgetViews(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicDiskR", false);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        Log.d("MusicDiskNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        if (!isLicensed) {
            RemoteViews unlicensedView = new RemoteViews(context.getPackageName(), R.layout.widget_unlicensed);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            unlicensedView.setOnClickPendingIntent(R.id.widgetAction, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d("MusicDiskNewTest", "Returning unlicensed layout for widget ID: " + widgetId);
            return unlicensedView;
        }

        RemoteViews views = usesMaterialYou ? new RemoteViews(context.getPackageName(), R.layout.widget_music_disk_r_material) : new RemoteViews(context.getPackageName(), R.layout.widget_music_disk_r);
        SharedPreferences appPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // Uses the package chosen for this widget if one is stored. If not, it uses any app that
        // handles the music category. If the stored package has no launch intent, the tap target
        // is left unset.
        String musicApp = appPrefs.getString("music_app_" + widgetId, null);
        Intent intent = (musicApp != null) ? context.getPackageManager().getLaunchIntentForPackage(musicApp) : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.musicBg, PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d("MusicDiskNewTest", "Music intent set for widget ID: " + widgetId + ", package: " + musicApp);
        } else {
            Log.w("MusicDiskNewTest", "No music intent available for widget ID: " + widgetId);
        }
        return views;
    }

    public static void bindControls(Context context, RemoteViews views) {
        Intent playPauseIntent = new Intent(context, MusicDiskR.class).setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        // Each button has its own request code and action, so the five PendingIntents stay
        // separate.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.playP, playPausePendingIntent);

        Intent nextIntent = new Intent(context, MusicDiskR.class).setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.playS, nextPendingIntent);

        Intent prevIntent = new Intent(context, MusicDiskR.class).setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.back, prevPendingIntent);

        Intent volumeUpIntent = new Intent(context, MusicDiskR.class).setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");
        PendingIntent volumeUpPendingIntent = PendingIntent.getBroadcast(context, 3, volumeUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.right, volumeUpPendingIntent);

        Intent volumeDownIntent = new Intent(context, MusicDiskR.class).setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");
        PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(context, 4, volumeDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.left, volumeDownPendingIntent);
        Log.d("MusicDiskNewTest", "Buttons set up with PendingIntents");
    }

    /**
     * Fills in the title, artist, play icon, album art and progress ring from the controller. If
     * metadata or playback state is null, it falls back to the no-music state.
     */
    public static void bindMediaInfo(Context context, RemoteViews views, MediaController controller, DiskSizeOptions adapter, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();
        if (metadata == null || state == null) {
            Log.d("MusicDiskNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusic(views, context, adapter);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        views.setTextViewText(R.id.trackName, title != null ? title : "Unknown Title");
        views.setTextViewText(R.id.artistName, artist != null ? artist : "Unknown Artist");
        Log.d("MusicDiskNewTest", "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.playP, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        Log.d("MusicDiskNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            float targetSize = adapter.placeholderSize;
            Bitmap resizedBitmap = null;
            try {
                int srcWidth = albumArt.getWidth();
                int srcHeight = albumArt.getHeight();
                // Fits the art inside a square of the target size and keeps its aspect ratio. For
                // example, a target of 200 and a 400x300 source give a scale of 0.5 and a 200x150
                // bitmap.
                float scale = Math.min(targetSize / srcWidth, targetSize / srcHeight);
                int dstWidth = Math.round(srcWidth * scale);
                int dstHeight = Math.round(srcHeight * scale);

                resizedBitmap = Bitmap.createScaledBitmap(albumArt, dstWidth, dstHeight, true);
            } catch (Exception e) {
                Log.e("MusicDiskNewTest", "Error resizing bitmap", e);
            }
            // If resizing fails, the album cover view is left as the layout defines it.
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.albumCover, resizedBitmap);
            }
        } else {
            views.setImageViewResource(R.id.albumCover, R.drawable.artist_cover);
        }

        int primaryColor = getThemeColor(context);
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = state.getPosition();
        int progress = (duration > 0) ? (int) (position * 100 / duration) : 0;
        views.setProgressBar(R.id.nothingDiskView, 100, progress, false);

        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, adapter.diskSize, primaryColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.discStrokeView, progressBitmap);
        }
        // Records the drawn value, so the polling thread does not redraw the same percentage.
        widgetProgress.put(widgetId, progress);
        Log.d("MusicDiskNewTest", "Updated progress for widget ID " + widgetId + ": " + progress);
    }

    public static void showNoMusic(RemoteViews views, Context context, DiskSizeOptions adapter) {
        views.setTextViewText(R.id.trackName, "No music playing");
        views.setTextViewText(R.id.artistName, "");
        views.setProgressBar(R.id.nothingDiskView, 100, 0, false);

        int primaryColor = getThemeColor(context);
        Bitmap emptyBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, adapter.diskSize, primaryColor);
        if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.discStrokeView, emptyBitmap);
        }
        views.setImageViewResource(R.id.playP, R.drawable.ic_play);
        views.setImageViewResource(R.id.albumCover, R.drawable.artist_cover);
    }

    /**
     * Color for the progress ring. Day and night colors come from the Material You set or the
     * default set, depending on the preference.
     */
    public static int getThemeColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return usesMaterialYou ? context.getColor(isNightMode ? R.color.primary_night : R.color.primary_day) : context.getColor(isNightMode ? R.color.progressAccent : R.color.progressAccent_d);
    }

    /**
     * Lightweight redraw of the progress ring through a partial update. Only views set on this
     * RemoteViews are merged into the existing widget.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int widgetId, int progress, DiskSizeOptions adapter) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        RemoteViews views = usesMaterialYou ? new RemoteViews(context.getPackageName(), R.layout.widget_music_disk_r_material) : new RemoteViews(context.getPackageName(), R.layout.widget_music_disk_r);

        // The default of -1 makes the first call for a widget always draw, since progress is never
        // below 0.
        int lastProgress = widgetProgress.getOrDefault(widgetId, -1);
        if (progress != lastProgress && Math.abs(progress - lastProgress) >= 1) {
            widgetProgress.put(widgetId, progress);
            views.setProgressBar(R.id.nothingDiskView, 100, progress, false);

            int primaryColor = getThemeColor(context);
            Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, adapter.diskSize, primaryColor);
            if (progressBitmap != null && !progressBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.discStrokeView, progressBitmap);
            }
        }
        // Sent even when progress is unchanged. The views are then empty, and the partial update
        // leaves the widget as it is.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * Opens the music app, at most once every 5000 ms across all widgets. The timer only restarts
     * after a successful launch, so a failed attempt can be retried at once.
     */
    public static void launchMusicApp(Context context, int widgetId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicDiskNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicApp = prefs.getString("music_app_" + widgetId, null);
        Intent launchIntent = (musicApp != null) ? context.getPackageManager().getLaunchIntentForPackage(musicApp) : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC);

        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
                lastLaunchTime = currentTime;
                Log.d("MusicDiskNewTest", "Launched music app: " + musicApp);
            } catch (Exception e) {
                Log.e("MusicDiskNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicDiskNewTest", "No music app intent available");
        }
    }
}
