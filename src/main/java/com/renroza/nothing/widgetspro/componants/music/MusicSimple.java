package com.renroza.nothing.widgetspro.componants.music;

import widgetids.WidgetUtils;
import androidx.core.app.NotificationCompat;

import app.widget.task.SessionsChangedListener;
import app.widget.task.WidgetPlaybackCallback;
import app.widget.task.WidgetSize;
import app.widget.task.WidgetUpdateTask;
import app.widget.task.WidgetUpdateTask2;

import android.app.Notification;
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
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MusicSimple extends AppWidgetProvider {
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    public static long lastLaunchTime = 0;
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> mediaControllers = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<Integer, Integer> progressMap = new ConcurrentHashMap<>();
    public static final Object lock = new Object();
    public static volatile boolean updatePending = false;
    public static WidgetUpdateTask pendingUpdate = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicSimple.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, updateThreads, mediaCallbacks, mediaControllers);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        int[] appWidgetIds = {appWidgetId};
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicSimpleNewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicSimpleNewTest", "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MusicSimple.class));
        // No widget placed yields -1, and the NEXT/PREVIOUS branches then index appWidgetIds[0] on
        // an empty array. Only the first widget's size and stored music app are used for the
        // rebuild, yet the result is pushed to every instance.
        int widgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController mediaController = findActiveController(context);
        WidgetSize size = new WidgetSize(context, appWidgetManager.getAppWidgetOptions(widgetId));

        // Button handling shares the lock with scheduleUpdate and performUpdate's thread swap, so
        // a tap and a media-update broadcast never rebuild the views at the same time.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    // Play/pause toggles from the current playback state inside updateWidget
                    // rather than sending a fixed command, so one PendingIntent serves both icons.
                    updateWidget(context, mediaController, appWidgetManager, appWidgetIds, widgetId, size);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    if (mediaController != null) {
                        Log.d("MusicSimpleNewTest", "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        // The metadata read here may still describe the old track, since
                        // skipToNext only queues the command; the later ACTION_MEDIA_UPDATE
                        // broadcast corrects the view.
                        RemoteViews views = getAppropriateLayout(context,appWidgetIds[0]);
                        setupButtons(context, views);
                        applySizes(views, size);
                        updateMediaInfo(context, views, mediaController,size,appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, views);
                    } else {
                        Log.w("MusicSimpleNewTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (mediaController != null) {
                        Log.d("MusicSimpleNewTest", "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        RemoteViews views = getAppropriateLayout(context,appWidgetIds[0]);
                        setupButtons(context, views);
                        applySizes(views, size);
                        updateMediaInfo(context, views, mediaController,size,appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, views);
                    } else {
                        Log.w("MusicSimpleNewTest", "No media controller for previous action");
                    }
                    break;

                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    // Media-session changes can arrive in bursts, so this path is debounced; while
                    // one delayed update is pending, further ones are dropped.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    /**
     * Coalesces widget refreshes into one WidgetUpdateTask on the main looper. An immediate
     * request always replaces the pending task; a non-immediate one is ignored while any update is
     * pending. The flag is only cleared outside this method.
     */
    public void scheduleUpdate(Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d("MusicSimpleNewTest", "Update already pending, skipping");
                return;
            }

            // The old task is removed before a new one is built, so at most one scheduled
            // WidgetUpdateTask is queued at a time.
            if (pendingUpdate != null) {
                uiHandler.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new WidgetUpdateTask(this, context, appWidgetManager, appWidgetIds, 4);
            updatePending = true;
            if (immediate) {
                Log.d("MusicSimpleNewTest", "Scheduling immediate update");
                uiHandler.post(pendingUpdate);
            } else {
                Log.d("MusicSimpleNewTest", "Scheduling delayed update");
                // 500 ms lets a burst of session callbacks settle into a single redraw.
                uiHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Rebuilds each widget fully: layout, sizes, permission-dependent visibility, buttons, media
     * info, progress thread and playback callback, then pushes the views once per widget at the
     * end.
     */
    public void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicSimpleNewTest", "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetSize size = new WidgetSize(context, options);
            RemoteViews views = getAppropriateLayout(context, appWidgetId);
            applySizes(views, size);
            // Notification-listener access is tested by substring match on the secure setting, and
            // getActiveSessions needs that access; without it the widget shows only the permission
            // button.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            boolean isMusicPermissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d("MusicSimpleNewTest", "isMusicPermissionGranted: " + isMusicPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d("MusicSimpleNewTest", "Permission status for widget ID " + appWidgetId + ": " + isMusicPermissionGranted);
            if (isMusicPermissionGranted) {
                views.setViewVisibility(R.id.mainLay, View.VISIBLE);
                views.setViewVisibility(R.id.btnNext, View.VISIBLE);
                views.setViewVisibility(R.id.btnPrev, View.VISIBLE);
                views.setViewVisibility(R.id.btnPlayPause, View.VISIBLE);
                views.setViewVisibility(R.id.albumName, View.VISIBLE);
                views.setViewVisibility(R.id.albumSinger, View.VISIBLE);
                views.setViewVisibility(R.id.albumIcon, View.VISIBLE);
                views.setViewVisibility(R.id.circle, View.VISIBLE);
                views.setViewVisibility(R.id.btnMusic, View.GONE);
                Log.d("MusicSimpleNewTest", "Showing music controls for widget ID: " + appWidgetId);
                setupButtons(context, views);

                // Start MediaMonitorService
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // Started every time the permission holds; the service's onStartCommand adds its
                // session listener only once, so repeated starts do not stack listeners.
                context.startForegroundService(serviceIntent);
                Log.d("MusicSimpleNewTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                MediaController mediaController = findActiveController(context);
                if (mediaController != null) {
                    Log.d("MusicSimpleNewTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, mediaController, size, appWidgetId);

                    // Any earlier progress thread for this widget is interrupted before a new one
                    // starts, so each widget has at most one live WidgetUpdateTask2 in normal use.
                    // Threads are held weakly, so a finished thread is not kept alive by the map.
                    synchronized (lock) {

                        WeakReference<Thread> existingThreadRef = updateThreads.get(appWidgetId);
                        if (existingThreadRef != null) {
                            Thread existingThread = existingThreadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            updateThreads.remove(appWidgetId);
                        }
                    }
                    Thread updateThread = new Thread(new WidgetUpdateTask2(this, mediaController, appWidgetManager,
                            appWidgetId, context, 4));
                    updateThread.start();
                    updateThreads.put(appWidgetId, new WeakReference<>(updateThread));

                    MediaController.Callback callback = new WidgetPlaybackCallback(this, context,
                            appWidgetManager, appWidgetIds, 3);

                    // The previous callback is unregistered from the controller it was
                    // registered on.
                    MediaController.Callback existingCallback = mediaCallbacks.get(appWidgetId);
                    MediaController existingController = mediaControllers.get(appWidgetId);
                    if (existingCallback != null) {
                        (existingController != null ? existingController : mediaController).unregisterCallback(existingCallback);
                    }
                    mediaController.registerCallback(callback);
                    mediaCallbacks.put(appWidgetId, callback);
                    mediaControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d("MusicSimpleNewTest", "No media controller found, resetting widget state");
                    showNoMusic(views);
                }
            } else {
                views.setViewVisibility(R.id.btnMusic,View.VISIBLE);
                Log.d("MusicSimpleNewTest", "Showing permission prompt for widget ID: " + appWidgetId);
                PendingIntent intent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        MainActivity.createIntent(context,MusicSimple.class.getName(), "NOTIFICATION_LISTENER"),
                        PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnMusic, intent);
                Log.d("MusicSimpleNewTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("MusicSimpleNewTest", "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Returns the first active session the system lists, or null when none exist, the session
     * service is unavailable, or listener access is missing (SecurityException).
     */
    public static MediaController findActiveController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            Log.w("MusicSimpleNewTest", "MediaSessionManager is null");
            return null;
        }
        try {
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d("MusicSimpleNewTest", "Active media controller found");
                return controllers.get(0);
            } else {
                Log.d("MusicSimpleNewTest", "No active media controllers found");
            }
        } catch (SecurityException e) {
            Log.e("MusicSimpleNewTest", "Permission denied for media controller", e);
        }
        return null;
    }

    /**
     * Placeholder state used when no controller exists or it has no metadata or playback state.
     */
    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.albumName, "No music playing");
        views.setTextViewText(R.id.albumSinger, "Tap To play");
        views.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_play_simple);
        views.setImageViewResource(R.id.albumIcon, R.drawable.play_empty);
    }

    /**
     * Each action gets its own request code, 0 to 2, because PendingIntents that differ only in
     * action would otherwise still be told apart but the codes keep them distinct even if the
     * intents are made equal. They are shared by all widget instances, so a tap does not say which
     * widget it came from.
     */
    public static void setupButtons(Context context, RemoteViews views) {
        Intent playPauseIntent = new Intent(context, MusicSimple.class);
        playPauseIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        PendingIntent playPausePending = PendingIntent.getBroadcast(
                context,
                0,
                playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.btnPlayPause, playPausePending);

        Intent nextIntent = new Intent(context, MusicSimple.class);
        nextIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPending = PendingIntent.getBroadcast(
                context,
                1,
                nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.btnNext, nextPending);

        Intent previousIntent = new Intent(context, MusicSimple.class);
        previousIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        PendingIntent previousPending = PendingIntent.getBroadcast(
                context,
                2,
                previousIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.btnPrev, previousPending);
        Log.d("MusicSimpleNewTest", "Buttons set up with PendingIntents");
    }

    /**
     * Builds an empty RemoteViews and applies a partial update, so nothing visible changes here;
     * only progressMap is refreshed when the percentage moves by at least 1.
     */
    public static void updateProgress(Context context,
                                              AppWidgetManager appWidgetManager, int appWidgetId, int progress, long position, long duration) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
        RemoteViews views = isMaterialYou ?
                new RemoteViews(context.getPackageName(), R.layout.widget_music_simple_material_you) :
                new RemoteViews(context.getPackageName(), R.layout.widget_music_simple);

        String.format("%d:%02d", position / 1000 / 60, (position / 1000) % 60);
        String.format("%d:%02d", duration / 1000 / 60, (duration / 1000) % 60);

        // -1 marks a widget with no stored progress, so the first real value, even 0, always
        // differs and is stored.
        int lastProgress = progressMap.getOrDefault(appWidgetId, -1);

        if (progress != lastProgress) {
            int progressDiff = Math.abs(progress - lastProgress);
            if (progressDiff >= 1) {
                progressMap.put(appWidgetId, progress);
            }
        }

        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Without the "MusicSimple" preference flag every widget gets the locked layout, whose button
     * opens this app's store page. Callers still apply sizes and buttons to it; RemoteViews
     * ignores view ids the layout lacks.
     */
    public static RemoteViews getAppropriateLayout(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = sharedPreferences.getBoolean("MusicSimple", false);
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
        Log.d("MusicSimpleNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + isMaterialYou);

        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_locked);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.world_clock_unlock, PendingIntent.getActivity(
                    context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            Log.d("MusicSimpleNewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
            return views;
        }

        RemoteViews views = isMaterialYou ?
                new RemoteViews(context.getPackageName(), R.layout.widget_music_simple_material_you) :
                new RemoteViews(context.getPackageName(), R.layout.widget_music_simple);

        // A per-widget chosen app, under key "music_app_<id>", wins; otherwise the system's
        // default music app category is used. getLaunchIntentForPackage returns null for an
        // uninstalled package, leaving the body unclickable.
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicPackage = prefs.getString("music_app_" + appWidgetId, null);
        Intent musicIntent = null;

        if (musicPackage != null) {
            musicIntent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        } else {
            musicIntent = new Intent(Intent.ACTION_MAIN);
            musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        }

        if (musicIntent != null) {
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.mainLay, PendingIntent.getActivity(context, appWidgetId, musicIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            Log.d("MusicSimpleNewTest", "Music intent set for widget ID: " + appWidgetId + ", package: " + musicPackage);
        } else {
            Log.w("MusicSimpleNewTest", "No music intent available for widget ID: " + appWidgetId);
        }

        return views;
    }

    /**
     * All sizes are multiples of size.unit in dp, for example unit 10 gives a 53 dp album icon and
     * play button and 52 dp skip buttons.
     */
    public static void applySizes(RemoteViews views, WidgetSize size) {
        views.setViewLayoutWidth(R.id.mainLay, size.width, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.mainLay, size.width, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.albumIcon, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.albumIcon, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.circle, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.circle, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.btnPrev, size.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.btnPrev, size.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.btnNext, size.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.btnNext, size.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.btnPlayPause, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.btnPlayPause, size.unit * 5.3f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Foreground service that keeps a session listener alive so track changes reach the widget
     * through ACTION_MEDIA_UPDATE broadcasts.
     */
    public static class MediaMonitorService extends Service {
        public static final int DEFAULT_VALUE = 0;
        public SessionsChangedListener sessionListener;

        @Override
        public void onCreate() {
            super.onCreate();
            // The channel must exist before startForeground on Android 8+, otherwise the
            // notification is rejected and the service crashes. Recreating an existing channel is
            // harmless.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service");
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.drawable.ic_music_simple_note);
            builder.setPriority(Notification.PRIORITY_LOW);

            // Must be called promptly after startService in the background, or the system stops
            // the app.
            startForeground(1, builder.build());
            Log.d("MusicSimpleNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager =
                    (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The null check makes repeated startService calls idempotent for the listener.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 4) ;
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    // Pushes one update at once, since the listener only reports later changes.
                    checkActiveSessions();
                    Log.d("MusicSimpleNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicSimpleNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    // With no listener access the service has nothing to do; NOT_STICKY keeps the
                    // system from restarting it into the same failure.
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager =
                        (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicSimpleNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicSimpleNewTest", "MediaMonitorService destroyed");
        }

        /**
         * Broadcasts only when at least one session is active; an empty list leaves the widget as
         * it is.
         */
        public void checkActiveSessions() {
            MediaSessionManager mediaSessionManager =
                    (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSimple.class);
                updateIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(updateIntent);
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                Log.d("MusicSimpleNewTest", "Active media session found, broadcasting update");
            }
        }

    }

    /**
     * Handles the play/pause tap: stopped opens the music app, playing pauses, any other state
     * (paused, buffering, none) plays. A non-null controller with a null playback state sends
     * nothing and the widget is redrawn without media info.
     */
    public static void updateWidget(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, WidgetSize size) {
        RemoteViews views = MusicSimple.getAppropriateLayout(context, widgetId);
        setupButtons(context, views);
        applySizes(views, size);

        if (mediaController != null) {
            PlaybackState state = mediaController.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicSimpleNewTest", "Media stopped, launching music app");
                    MusicSimple.
                            launchMusicApp(context, widgetId);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicSimpleNewTest", "Pausing media");
                    mediaController.getTransportControls().pause();
                } else {
                    Log.d("MusicSimpleNewTest", "Playing media");
                    mediaController.getTransportControls().play();
                }
                updateMediaInfo(context, views, mediaController, size, widgetId);
            }
        } else {
            Log.d("MusicSimpleNewTest", "No media controller, launching music app");
            launchMusicApp(context, widgetId);
        }

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * A 5000 ms cooldown keeps repeated taps from opening the app several times; the timestamp is
     * only advanced after a successful start, so a failed launch does not block retries.
     */
    public static void launchMusicApp(Context context, int widgetId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicSimpleNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicPackage = prefs.getString("music_app_" + widgetId, null);
        Intent intent = null;

        if (musicPackage != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MUSIC);
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Starting an activity from a widget receiver needs FLAG_ACTIVITY_NEW_TASK;
                // background-start limits can still throw, which is logged.
                context.startActivity(intent);
                lastLaunchTime = currentTime;
                Log.d("MusicSimpleNewTest", "Launched music app: " + musicPackage);
            } catch (Exception e) {
                Log.e("MusicSimpleNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicSimpleNewTest", "No music app intent available");
        }
    }

    /**
     * Fills title, artist, play icon, album art and stored progress from the controller; if either
     * metadata or playback state is null, shows the placeholder instead.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, MediaController mediaController,
                                        WidgetSize size, int widgetId) {
        MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState playbackState = mediaController.getPlaybackState();

        if (metadata != null && playbackState != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            views.setTextViewText(R.id.albumName, title != null ? title : "Unknown Title");
            views.setTextViewText(R.id.albumSinger, artist != null ? artist : "Unknown Artist");
            Log.d("MusicSimpleNewTest", "Updated title: " + (title != null ? title : "Unknown Title") +
                    ", artist: " + (artist != null ? artist : "Unknown Artist"));

            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
            views.setImageViewResource(R.id.btnPlayPause, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            Log.d("MusicSimpleNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                Bitmap resizedAlbumArt = null;
                try {
                    int targetSize = size.width;
                    int width = albumArt.getWidth();
                    int height = albumArt.getHeight();
                    // Uniform scale to fit inside mainSize, for example a 1000x500 image with
                    // mainSize 200 gives scale 0.2 and 200x100.
                    float scale = Math.min((float) targetSize / width, (float) targetSize / height);
                    // A zero-sized bitmap makes the scale infinite and createScaledBitmap throws;
                    // that is caught and the old icon stays.
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);
                    resizedAlbumArt = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "Error resizing bitmap", e);
                }

                if (resizedAlbumArt != null && !resizedAlbumArt.isRecycled()) {
                    views.setImageViewBitmap(R.id.albumIcon, resizedAlbumArt);
                }
            } else {
                views.setImageViewResource(R.id.albumIcon, R.drawable.play_empty);
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            int isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
            if (isMaterialYou) {
                context.getColor(isNightMode != 0 ? R.color.md_accent_dark_night : R.color.md_accent_light);
            } else {
                context.getColor(isNightMode != 0 ? R.color.accent_dark : R.color.accent_dark_night);
            }

            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = playbackState.getPosition();
            // Percent of the track played, for example 90000 ms into 180000 ms gives 50. Unknown
            // duration (0) gives 0. The position is the one captured at the last state change, not
            // the live one.
            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
            progressMap.put(widgetId, progress);
            Log.d("MusicSimpleNewTest", "Updated progress for widget ID " + widgetId + ": " + progress);
        } else {
            Log.d("MusicSimpleNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusic(views);
        }
    }

}
