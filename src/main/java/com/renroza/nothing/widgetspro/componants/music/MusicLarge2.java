package com.renroza.nothing.widgetspro.componants.music;

import widgetids.WidgetUtils;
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
import android.media.AudioManager;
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
import com.renroza.nothing.widgetspro.helper.CircularProgressCreator;
import com.renroza.nothing.widgetspro.helper.MusicIntentHelp;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.VolumeMonitor;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import androidx.core.app.NotificationCompat;

import app.widget.task.DiskSizeOptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.ControllerCallback;
import callbacks.MediaProgressTask;
import callbacks.PendingUpdateTask;
import callbacks.SessionsChangedListener;

public class MusicLarge2 extends AppWidgetProvider {
    private static final String TAG = "MusicLarge2NewTest";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    public static long lastLaunchTime = 0;

    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();
    public static final Object lock = new Object();
    public static volatile boolean updatePending = false;
    public static PendingUpdateTask pendingUpdate = null;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService
        ServiceHelper.startServiceIfNotStarted(context, MusicLarge2.class, ThemeCheckerService.class);
        // Start volume monitoring
        VolumeMonitor.getInstance(context).startMonitoring();
        // Platform update requests bypass the throttle.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        VolumeMonitor.getInstance(context).startMonitoring();
        Log.d(TAG, "Volume monitoring started (first widget)");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        VolumeMonitor.getInstance(context).stopMonitoring();
        Log.d(TAG, "Volume monitoring stopped (last widget removed)");
        synchronized (lock) {
            WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, widgetThreads, widgetCallbacks, widgetControllers);
        }
    }

    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        // A non-immediate request is dropped while another update is still queued, so bursts of
        // media broadcasts collapse into one run. An immediate request always goes through and
        // replaces whatever is queued.
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            // Cancel the queued task before replacing it, so that only one update task is ever
            // waiting on the main handler.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new PendingUpdateTask(this, context, appWidgetManager, appWidgetIds, 5);
            updatePending = true;
            if (immediate) {
                Log.d(TAG, "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d(TAG, "Scheduling delayed update");
                // The 500 ms delay is the throttle window. Any further non-immediate requests in
                // that window are skipped by the check above.
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + widgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            DiskSizeOptions config = new DiskSizeOptions(2, context, options);
            RemoteViews views = buildWidgetViews(context, widgetId);
            applyLayoutSizes(views, config);
            boolean hasPermission = isMusicPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + widgetId + ": " + hasPermission);
            if (hasPermission) {
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                views.setViewVisibility(R.id.content_container, View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressImageView, View.VISIBLE);
                views.setViewVisibility(R.id.text_title, View.VISIBLE);
                views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                views.setViewVisibility(R.id.button_previous, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause, View.VISIBLE);
                views.setViewVisibility(R.id.button_next, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + widgetId);
                setupButtons(context, views, widgetId);
                // This runs only once listener access is granted, since the service's session
                // listener needs it.
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                try {
                    context.startForegroundService(serviceIntent);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Could not start MediaMonitorService", e);
                }
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController controller = findActiveMediaController(context);
                if (controller != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, config, widgetId);
                    // Under the lock, interrupt and forget any progress thread still running for
                    // this widget, so a widget never has two threads writing progress.
                    synchronized (lock) {
                        // Stop the existing thread for this widget if it exists
                        WeakReference<Thread> existingThreadRef = widgetThreads.get(widgetId);
                        if (existingThreadRef != null) {
                            Thread existingThread = existingThreadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            widgetThreads.remove(widgetId);
                        }
                    }

                    // Start a new thread for progress updates
                    Thread progressThread = new Thread(new MediaProgressTask(controller, widgetId, appWidgetManager, context, 4));
                    progressThread.start();
                    // Threads are held through weak references, so this map never keeps a finished
                    // thread alive. Callers must null-check after get().
                    widgetThreads.put(widgetId, new WeakReference<>(progressThread));

                    // Remove old callback before registering new one
                    MediaController.Callback callback = new ControllerCallback(this, context, appWidgetManager, appWidgetIds, 4);
                    // The previous callback for this widget is unregistered first. Otherwise every
                    // update would add another listener and fire redundant refreshes.
                    MediaController.Callback oldCallback = widgetCallbacks.get(widgetId);
                    MediaController oldController = widgetControllers.get(widgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(widgetId, callback);
                    widgetControllers.put(widgetId, controller);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    showNoMediaState(views, context, config);
                }
            } else {
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + widgetId);
                Intent permIntent = MainActivity.createIntent(context, MusicLarge2.class.getName(), "NOTIFICATION_LISTENER");
                // The widget ID is used as the request code, so each widget's permission prompt
                // has a separate PendingIntent.
                PendingIntent permPIntent = PendingIntent.getActivity(context, widgetId, permIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permPIntent);
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + widgetId);
            }

            // Volume level (always set)
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The stream volume is converted to a percentage for the 0–100 bar. For example, 7
                // of 15 gives 46 (truncated), and a max of 0 gives 0 instead of dividing by zero.
                int progress = max > 0 ? (int) ((current * 100.0f) / max) : 0;
                views.setProgressBar(R.id.progress_bar, 100, progress, false);
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            }
            appWidgetManager.updateAppWidget(widgetId, views);
            Log.d(TAG, "Updated widget ID: " + widgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize needs an immediate rebuild, because the layout sizes depend on the new options.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    public static MediaController findActiveMediaController(Context context) {
        // Without listener access, getActiveSessions would throw SecurityException, so return
        // early.
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                ComponentName notificationListener = new ComponentName(context, NotificationListener.class);
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(notificationListener);
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    // Only the first active session is used. Its order comes from
                    // MediaSessionManager.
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
     * This is a plain substring test on the secure setting's list of enabled listeners. A null
     * setting counts as not granted.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean granted = flat != null && flat.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + granted + ", enabledListeners: " + flat);
        return granted;
    }

    public static RemoteViews buildWidgetViews(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicLarge2", false);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);

        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playCoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playCorePendingIntent = PendingIntent.getActivity(context, 0, playCoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, playCorePendingIntent);
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + widgetId);
        }

        RemoteViews views;
        if (usesMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_large2_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.music_large2);
            Log.d(TAG, "Using default layout for widget ID: " + widgetId);
        }

        SharedPreferences modernPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicAppPackage = modernPrefs.getString("music_app_" + widgetId, null);
        Intent appIntent;
        if (musicAppPackage != null) {
            appIntent = context.getPackageManager().getLaunchIntentForPackage(musicAppPackage);
        } else {
            appIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC);
        }
        MusicIntentHelp.setupMusicIntent(context, views, R.id.music_done, widgetId);
        return views;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts, such as update, enabled
        // and options changed, before the custom actions below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Intents with no action cannot match any case, so they are ignored.
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MusicLarge2.class));

        // The first bound widget ID stands in for every instance. Options, layout and media state
        // are built for it, and the resulting views are pushed to all IDs.
        int widgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController controller = findActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        DiskSizeOptions config = new DiskSizeOptions(2, context, options);

        // Holding the shared lock keeps transport actions and update scheduling from interleaving
        // with each other.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    updateWidget(context, controller, appWidgetManager, appWidgetIds, widgetId, config);
                    break;
                case ACTION_PREVIOUS:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        RemoteViews prevViews = buildWidgetViews(context, appWidgetIds[0]);
                        applyLayoutSizes(prevViews, config);
                        updateMediaInfo(context, prevViews, controller, config, appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, prevViews);
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;
                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        RemoteViews nextViews = buildWidgetViews(context, appWidgetIds[0]);
                        applyLayoutSizes(nextViews, config);
                        updateMediaInfo(context, nextViews, controller, config, appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, nextViews);
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;
                case ACTION_MEDIA_UPDATE:
                    // Throttle updates to reduce frequency
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP": {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d(TAG, "Volume increased");
                    } else {
                        Log.w(TAG, "AudioManager is null");
                    }
                    break;
                }
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN": {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d(TAG, "Volume decreased");
                    } else {
                        Log.w(TAG, "AudioManager is null");
                    }
                    break;
                }
            }
        }
    }

    public static void updateWidget(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, DiskSizeOptions config) {
        RemoteViews views = buildWidgetViews(context, widgetId);
        setupButtons(context, views, widgetId);
        applyLayoutSizes(views, config);

        if (controller == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(context, widgetId);
        } else {
            PlaybackState playbackState = controller.getPlaybackState();
            // With no playback state there is nothing to toggle. The rebuilt views are still
            // pushed without media info.
            if (playbackState != null) {
                // A stopped session cannot simply resume, so the chosen app is opened instead. Any
                // other non-playing state gets play().
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(context, widgetId);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    controller.getTransportControls().play();
                }
                updateMediaInfo(context, views, controller, config, widgetId);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    public static void setupButtons(Context context, RemoteViews views, int widgetId) {
        Intent playPauseIntent = new Intent(context, MusicLarge2.class).setAction(ACTION_PLAY_PAUSE);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code instead of keeping stale ones.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(
                context, 0, playPauseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.button_play_pause, playPausePendingIntent);

        Intent nextIntent = new Intent(context, MusicLarge2.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
                context, 1, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.button_next, nextPendingIntent);

        Intent prevIntent = new Intent(context, MusicLarge2.class);
        prevIntent.setAction(ACTION_PREVIOUS);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(
                context, 2, prevIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.button_previous, prevPendingIntent);

        // Volume Up
        Intent volumeUpIntent = new Intent(context, MusicLarge2.class);
        volumeUpIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");
        volumeUpIntent.putExtra("widget_id", widgetId);
        // The request code is derived from the widget ID, so each widget gets its own volume
        // PendingIntent. For example, widget 7 uses 703 and 704. Play, next and previous use the
        // fixed codes 0, 1 and 2, so all widgets share those.
        PendingIntent volumeUpPendingIntent = PendingIntent.getBroadcast(
            context, widgetId * 100 + 3, volumeUpIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.volumn_plus, volumeUpPendingIntent);

        // Volume Down
        Intent volumeDownIntent = new Intent(context, MusicLarge2.class);
        volumeDownIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");
        volumeDownIntent.putExtra("widget_id", widgetId);
        PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(
            context, widgetId * 100 + 4, volumeDownIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.volumn_minus, volumeDownPendingIntent);

        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller, DiskSizeOptions config, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState playbackState = controller.getPlaybackState();
        // Without both metadata and playback state the widget cannot show a consistent track, so
        // it falls back to the idle look.
        if (metadata == null || playbackState == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showNoMediaState(views, context, config);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

        // Long text is cut to a fixed length plus an ellipsis. A 20-character title becomes its
        // first 15 characters plus "...", 18 characters in all. Artists are cut at 25.
        if (title != null && title.length() > 15) title = title.substring(0, 15) + "...";
        if (artist != null && artist.length() > 25) artist = artist.substring(0, 25) + "...";

        // Null or blank fields fall back to the same placeholder text that showNoMediaState uses.
        String displayTitle = title != null && !title.trim().isEmpty() ? title : "No music playing";
        views.setTextViewText(R.id.text_title, displayTitle);
        views.setTextViewText(R.id.text_artist, artist != null && !artist.trim().isEmpty() ? artist : "Tap to play");
        Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

        boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause : R.drawable.play);
        Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        Bitmap resizedBitmap = null;
        if (albumArt != null) {
            int maxSize = config.imageSize;
            try {
                int originalWidth = albumArt.getWidth();
                int originalHeight = albumArt.getHeight();
                // The art is scaled to fit inside a square of imageSize while keeping its aspect
                // ratio. For example, 600×400 with a size of 150 gives a scale of 0.25, so the
                // result is 150×100.
                float scale = Math.min((float) maxSize / originalWidth, (float) maxSize / originalHeight);
                int newWidth = Math.round(originalWidth * scale);
                int newHeight = Math.round(originalHeight * scale);
                resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
            } catch (Exception e) {
                Log.e(TAG, "Error resizing bitmap", e);
            }
            // If scaling threw, the album art view keeps its previous image rather than being
            // cleared.
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, resizedBitmap);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.rounded_for_all_r);
        }

        int backgroundColor = getBackgroundColor(context);
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = playbackState.getPosition();
        // The track position becomes a whole percentage. For example, 90 000 ms of 180 000 ms
        // gives 50. A missing or zero duration yields 0. Live streams with no duration therefore
        // show an empty ring.
        int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, config.progressSize, backgroundColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }

        // Store progress for future updates
        widgetProgress.put(widgetId, progress);
        Log.d(TAG, "Updated progress for widget ID " + widgetId + ": " + progress);
    }

    public static void showNoMediaState(RemoteViews views, Context context, DiskSizeOptions config) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        int backgroundColor = getBackgroundColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, config.progressSize, backgroundColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play);
        views.setImageViewResource(R.id.album_art, R.drawable.rounded_for_all_r);
    }

    public static void launchMusicApp(Context context, int widgetId) {
        long currentTime = System.currentTimeMillis();
        // Taps within 5 seconds of the last successful launch are ignored. lastLaunchTime advances
        // only when startActivity succeeds, so a failed launch does not start the cooldown.
        if (currentTime - lastLaunchTime < 5000) { // Prevent launches within 5 seconds
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }
        // Load music app from prefs
        SharedPreferences modernPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicAppPackage = modernPrefs.getString("music_app_" + widgetId, null);
        // Nothing is launched unless a music app was stored for this exact widget ID.
        if (musicAppPackage == null) {
            Log.d(TAG, "No music app set for widget " + widgetId + ", skipping launch");
            return;
        }
        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(musicAppPackage);
        if (startIntent != null) {
            // A launch from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(startIntent);
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicAppPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    public static void applyLayoutSizes(RemoteViews views, DiskSizeOptions config) {
        int imagePadding = config.imagePadding;
        // Top and bottom margins are equal, so the tap area stays vertically centred for every
        // widget size.
        views.setViewLayoutMargin(R.id.music_done, RemoteViews.MARGIN_TOP, imagePadding, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.music_done, RemoteViews.MARGIN_BOTTOM, imagePadding, TypedValue.COMPLEX_UNIT_DIP);

        float imageSize = config.imageSize;

        // Volume buttons
        float volumeButtonSize = imageSize * 0.5f;
        views.setViewLayoutWidth(R.id.volumn_plus, volumeButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_plus, volumeButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.volumn_minus, volumeButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_minus, volumeButtonSize, TypedValue.COMPLEX_UNIT_DIP);

        // Main buttons
        float mainButtonSize = imageSize * 0.45f;
        views.setViewLayoutWidth(R.id.button_previous, mainButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, mainButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, mainButtonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, mainButtonSize, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static int getBackgroundColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useMaterialYou = prefs.getBoolean("material_you", false);
        // Only the night bits of uiMode decide the theme. NIGHT_UNDEFINED is treated as light.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = nightMode == Configuration.UI_MODE_NIGHT_YES;
        // The four colour resources cover every combination of Material You and night mode.
        int colorResId = useMaterialYou
                ? (isNightMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you)
                : (isNightMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
        return context.getColor(colorResId);
    }

    public static class MediaMonitorService extends Service {
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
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
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setPriority(Notification.PRIORITY_LOW);
            // A foreground service must post its notification promptly after being started. The
            // channel is created first because posting needs it to exist.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The session listener is added only once per service instance, even if onStartCommand
            // is called repeatedly.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 5);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(
                            sessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );
                    // The widget is refreshed once at start, so that a session that is already
                    // playing shows up without waiting for a change.
                    broadcastMediaUpdateIfActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                // Cleared so that a later onStartCommand on this instance would register a
                // listener again.
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        public final void broadcastMediaUpdateIfActive() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName notificationListener = new ComponentName(this, NotificationListener.class);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(notificationListener);
            // The broadcast is sent only when some session is active. The widget handles it
            // through the throttled update path.
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicLarge2.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }
    }
}
