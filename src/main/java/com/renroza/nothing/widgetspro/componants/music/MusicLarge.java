package com.renroza.nothing.widgetspro.componants.music;

import androidx.core.app.NotificationCompat;

import app.widget.task.LargeMediaCallback;
import app.widget.task.SessionsChangedListener;
import app.widget.task.WidgetUpdateTask;
import app.widget.task.WidgetUpdateTask2;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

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
import android.graphics.BitmapFactory;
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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MusicLarge extends AppWidgetProvider {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final WeakReference<Bitmap> ALBUM_ART_CACHE = new WeakReference<>(null);

    public static long lastLaunchTime = 0;

    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, WeakReference<Bitmap>> albumArtCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    public static final Object updateLock = new Object();
    public static volatile boolean updatePending = false;
    public static WidgetUpdateTask pendingUpdate = null;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service if it is not running before the first draw.
        ServiceHelper.startServiceIfNotStarted(context, MusicLarge.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A size change redraws just this widget immediately, so the scaled layout follows the new
        // bounds.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
        Log.d("MusicLargeNewasdasdTest", "2x2 Min tesfsdf - Width: " + newOptions.getInt("appWidgetMinWidth"));
    }

    /**
     * Queues performUpdate for the given widgets on the main thread, through the runnable built
     * below.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds, boolean immediate) {
        // Every schedule request goes through updateLock, so at most one update runnable is queued
        // on the main handler at a time.
        synchronized (updateLock) {
            // A delayed request is dropped while another update is still pending. An immediate
            // request always replaces the queued runnable, so user actions are never skipped.
            if (updatePending && !immediate) {
                Log.d("MusicLargeNewasdasdTest", "Update already pending, skipping");
                return;
            }

            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }

            pendingUpdate = new WidgetUpdateTask(this, context, appWidgetManager,
                    appWidgetIds, 3);
            updatePending = true;

            if (immediate) {
                Log.d("MusicLargeNewasdasdTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicLargeNewasdasdTest", "Scheduling delayed update");
                // The 200 ms delay merges bursts of media-change broadcasts into one redraw.
                mainHandler.postDelayed(pendingUpdate, 200);
            }
        }
    }

    /**
     * For each widget, this builds fresh views, scales them, shows either the controls or the
     * permission prompt, and pushes the result with updateAppWidget.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp, the unit of the appWidgetMin* options, and each can be
        // overridden through default preferences.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicLargeNewasdasdTest", "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews views = createWidgetViews(context, appWidgetId);

            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            boolean isTooShort = minHeight < heightThreshold;
            // When the widget is shorter than the threshold, height is ignored and the width is
            // capped instead. For example, with the defaults of 145 and 200, a 320x110 widget
            // scales by min(320, 200) = 200. A 180x180 widget scales by 180.
            int sizeToUse = isTooShort ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            String logMessage = isTooShort
                    ? "Height too small - using capped width for scaling: "
                    : "Using standard smaller dimension: ";
            Log.d("MusicLargeNewasdasdTest", logMessage + sizeToUse);

            scaleLayout(views, options, sizeToUse);

            // The listener permission is detected by finding this package name in the secure
            // setting that lists enabled notification listeners. A null setting counts as not
            // granted.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // getActiveSessions requires this listener access. Without it, the widget shows only
            // the title prompt that opens the permission screen.
            boolean isMusicPermissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d("MusicLargeNewasdasdTest", "isMusicPermissionGranted: " + isMusicPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d("MusicLargeNewasdasdTest", "Permission status for widget ID " + appWidgetId + ": " + isMusicPermissionGranted);

            if (isMusicPermissionGranted) {
                views.setViewVisibility(R.id.iv_music_app_icon, View.VISIBLE);
                views.setViewVisibility(R.id.music_album_art, View.VISIBLE);
                views.setViewVisibility(R.id.icon_music_arc, View.VISIBLE);
                views.setViewVisibility(R.id.tv_music_app_name, View.VISIBLE);
                views.setViewVisibility(R.id.tv_music_timer, View.VISIBLE);
                views.setViewVisibility(R.id.tv_subtext_music_timer, View.VISIBLE);
                views.setViewVisibility(R.id.track_info, View.VISIBLE);
                views.setViewVisibility(R.id.music_title, View.VISIBLE);
                views.setViewVisibility(R.id.music_artist, View.VISIBLE);
                views.setViewVisibility(R.id.music_snapshot, View.VISIBLE);
                views.setViewVisibility(R.id.music_play_pause, View.VISIBLE);
                views.setViewVisibility(R.id.music_previous, View.VISIBLE);
                views.setViewVisibility(R.id.music_next, View.VISIBLE);
                views.setViewVisibility(R.id.group_controls, View.VISIBLE);
                views.setViewVisibility(R.id.group_progress, View.VISIBLE);
                views.setViewVisibility(R.id.tv_widget_title, View.GONE);
                Log.d("MusicLargeNewasdasdTest", "Showing music controls for widget ID: " + appWidgetId);

                bindControlButtons(context, views, appWidgetId);
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                context.startForegroundService(serviceIntent);
                Log.d("MusicLargeNewasdasdTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // The controller is looked up once per widget in this loop. Every widget is
                // therefore bound to whichever session is first at that moment.
                MediaController controller = getActiveMediaController(context);
                if (controller != null) {
                    Log.d("MusicLargeNewasdasdTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, options, appWidgetId, sizeToUse);

                    // Manage thread using widgetThreads
                    synchronized (updateLock) {
                        WeakReference<Thread> oldThreadRef = widgetThreads.get(appWidgetId);
                        if (oldThreadRef != null) {
                            Thread oldThread = oldThreadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            widgetThreads.remove(appWidgetId);
                        }
                    }

                    // Start new update thread
                    Thread updateThread = new Thread(new WidgetUpdateTask2(this, controller, context, appWidgetManager, appWidgetId));
                    updateThread.start();
                    widgetThreads.put(appWidgetId, new WeakReference<>(updateThread));

                    // Register callback using mediaCallbacks
                    LargeMediaCallback callback = new LargeMediaCallback(this, context, appWidgetManager, appWidgetId);
                    // The old callback is removed from the controller it was registered on before
                    // the new one is registered, so repeated updates do not stack callbacks for
                    // one widget, even when the active controller has changed.
                    MediaController.Callback oldCallback = mediaCallbacks.get(appWidgetId);
                    MediaController oldController = callbackControllers.get(appWidgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    mediaCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, controller);
                } else {
                    Log.d("MusicLargeNewasdasdTest", "No media controller found, resetting widget state");
                    showIdleState(views, context, options, sizeToUse);
                }
            } else {
                views.setViewVisibility(R.id.tv_widget_title, View.VISIBLE);
                Log.d("MusicLargeNewasdasdTest", "Showing permission prompt for widget ID: " + appWidgetId);
                Intent permissionIntent = MainActivity.createIntent(context, MusicLarge.class.getName(), "NOTIFICATION_LISTENER");
                // The request code is the widget id, so each widget keeps its own permission
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.tv_widget_title, pendingIntent);
                Log.d("MusicLargeNewasdasdTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("MusicLargeNewasdasdTest", "Updated widget ID: " + appWidgetId);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicLargeNewasdasdTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicLargeNewasdasdTest", "Received action: " + action);
        // Broadcasts from the widget's buttons carry widget_id. Other broadcasts, such as the
        // media update from MediaMonitorService, have none and apply to every MusicLarge widget.
        int appWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID ? new int[]{appWidgetId} : WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLarge.class);

        // With no MusicLarge placed (APPWIDGET_DISABLED after the last one is removed) there is
        // nothing to draw, so the monitor service, progress threads and callbacks are stopped.
        if (appWidgetIds.length == 0) {
            WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, widgetThreads, mediaCallbacks, callbackControllers);
            return;
        }
        MediaController controller = getActiveMediaController(context);
        // The options of the first widget are used for every id in the array.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]);

        // Actions are handled under updateLock, the same lock scheduleUpdate takes. The lock is
        // re-entrant, so the nested scheduleUpdate call does not block.
        synchronized (updateLock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    updateWidget(context, controller, appWidgetManager, appWidgetIds, appWidgetIds[0], options);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    if (controller != null) {
                        Log.d("MusicLargeNewasdasdTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    } else {
                        Log.w("MusicLargeNewasdasdTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (controller != null) {
                        Log.d("MusicLargeNewasdasdTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    } else {
                        Log.w("MusicLargeNewasdasdTest", "No media controller for previous action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP":
                    AudioManager audioManagerUp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerUp != null) {
                        audioManagerUp.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicLargeNewasdasdTest", "Volume increased");
                    } else {
                        Log.w("MusicLargeNewasdasdTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN":
                    AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerDown != null) {
                        audioManagerDown.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicLargeNewasdasdTest", "Volume decreased");
                    } else {
                        Log.w("MusicLargeNewasdasdTest", "AudioManager is null");
                    }
                    break;
            }
        }
    }

    public static void updateWidget(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId, Bundle options) {
        RemoteViews views = createWidgetViews(context, appWidgetId);
        bindControlButtons(context, views, appWidgetId);
        // The toggle path always scales by the smaller widget dimension and skips the
        // height-threshold rule used in performUpdate.
        int sizeToUse = Math.min(options.getInt("appWidgetMinWidth"), options.getInt("appWidgetMinHeight"));
        scaleLayout(views, options, sizeToUse);

        if (controller == null) {
            Log.d("MusicLargeNewasdasdTest", "No media controller, launching music app");
            launchMusicApp(context, appWidgetId);
        } else {
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
                // A stopped session cannot be resumed with play(), so the music app is opened
                // instead. The media info below is still refreshed.
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicLargeNewasdasdTest", "Media stopped, launching music app");
                    launchMusicApp(context, appWidgetId);
                } else if (isPlaying) {
                    Log.d("MusicLargeNewasdasdTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicLargeNewasdasdTest", "Playing media");
                    controller.getTransportControls().play();
                }
                updateMediaInfo(context, views, controller, options, appWidgetId, sizeToUse);
                views.setImageViewResource(R.id.music_play_pause, isPlaying ? R.drawable.ic_nd_music_play : R.drawable.ic_nd_music_pause);
            }
        }

        // The same views are applied to every id passed in, not only to appWidgetId.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller,
                                 Bundle options, int appWidgetId, int sizeToUse) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();

        if (metadata != null && state != null) {
            applyThemeColors(context);
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

            // Missing or blank metadata falls back to the same text the idle state shows.
            if (title == null || title.trim().isEmpty()) title = "No Music Playing";
            if (artist == null || artist.trim().isEmpty()) artist = "Tap to Play";

            // Text sizes scale with the widget. For example, sizeToUse 200 gives a 20 title size
            // and a 14 subtitle size.
            float baseTitleSize = sizeToUse * 0.1f;
            float baseSubtitleSize = sizeToUse * 0.07f;

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmapDot(context, title, baseTitleSize,
                    4, 3, true);
            Bitmap subtitleBitmap = TextBitmapCreator.createTextBitmapDot(context, artist, baseSubtitleSize,
                    4, 3, false);

            views.setImageViewBitmap(R.id.music_title, titleBitmap);
            views.setImageViewBitmap(R.id.music_artist, subtitleBitmap);

            Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (bitmap != null) {
                Bitmap smallBitmap = null;
                Bitmap compressedBitmap = null;
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float maxWidthOrHeight = 256;
                    // Scales so the longer side becomes 256 and the aspect ratio is kept. For
                    // example, 1000x500 art gives scale 0.256 and a 256x128 copy. Art smaller than
                    // 256 is scaled up by the same rule.
                    float scale = Math.min(maxWidthOrHeight / width, maxWidthOrHeight / height);
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);
                    smallBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e("MusicLargeNewasdasdTest", "Error resizing bitmap", e);
                }

                // Re-encode the scaled bitmap as JPEG
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The scaled copy is written to JPEG at quality 100 and decoded again, so the
                    // widget holds a new bitmap rather than the one owned by the media session. If
                    // the resize step failed, this throws, the error is logged, and the art view
                    // is left unchanged.
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                } catch (Exception e) {
                    Log.e("MusicLargeNewasdasdTest", "Error compressing bitmap", e);
                }

                if (compressedBitmap != null && !compressedBitmap.isRecycled()) {
                    views.setImageViewBitmap(R.id.music_album_art, compressedBitmap);
                    // The new bitmap is stored before the old one is recycled. The identity check
                    // keeps a bitmap that is still in use from being recycled. Only a weak
                    // reference is held, so the cache entry may already be empty.
                    WeakReference<Bitmap> oldRef = albumArtCache.get(appWidgetId);
                    albumArtCache.put(appWidgetId, new WeakReference<>(compressedBitmap));
                    if (oldRef != null) {
                        Bitmap oldBitmap = oldRef.get();
                        if (oldBitmap != null && !oldBitmap.isRecycled() && oldBitmap != compressedBitmap) {
                            oldBitmap.recycle();
                        }
                    }
                }
            } else {
                views.setImageViewResource(R.id.music_album_art, R.drawable.music_placeholder);
            }

            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = state.getPosition();
            // Progress is a percentage of the track length. For example, position 90000 ms of a
            // 240000 ms track gives 90000 * 100 / 240000 = 37. A duration of 0 or less, as with
            // live streams or missing metadata, shows 0 instead of dividing by zero.
            views.setProgressBar(R.id.music_snapshot, 100, duration > 0 ? (int) (position * 100 / duration) : 0, false);

            scaleLayout(views, options, sizeToUse);
            views.setImageViewResource(R.id.music_play_pause, state.getState() == PlaybackState.STATE_PLAYING ? R.drawable.ic_nd_music_pause : R.drawable.ic_nd_music_play);
        } else {
            showIdleState(views, context, options, sizeToUse);
        }
    }

    /**
     * Resets the widget to the no-playback look: fixed texts, an empty progress bar, placeholder
     * art and the play icon.
     */
    public static void showIdleState(RemoteViews views, Context context, Bundle options, int sizeToUse) {
        applyThemeColors(context);
        float baseTitleSize = sizeToUse * 0.1f;
        float baseSubtitleSize = sizeToUse * 0.07f;

        Bitmap titleBitmap = TextBitmapCreator.createTextBitmapDot(context, "No Music Playing", baseTitleSize,
                4, 3, true);
        Bitmap subtitleBitmap = TextBitmapCreator.createTextBitmapDot(context, "Tap to Play", baseSubtitleSize,
                4, 3, false);

        views.setImageViewBitmap(R.id.music_title, titleBitmap);
        views.setImageViewBitmap(R.id.music_artist, subtitleBitmap);
        views.setProgressBar(R.id.music_snapshot, 100, 0, false);
        views.setImageViewResource(R.id.music_album_art, R.drawable.music_placeholder);
        scaleLayout(views, options, sizeToUse);
        views.setImageViewResource(R.id.music_play_pause, R.drawable.ic_nd_music_play);
    }

    public static void bindControlButtons(Context context, RemoteViews views, int appWidgetId) {
        Intent playPauseIntent = new Intent(context, MusicLarge.class);
        playPauseIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        playPauseIntent.putExtra("widget_id", appWidgetId);
        // Each widget gets its own block of request codes, appWidgetId * 100 plus an offset of 0
        // to 4, one per button. Because the intents differ only by extras, distinct request codes
        // stop FLAG_UPDATE_CURRENT from overwriting one widget's or one button's PendingIntent
        // with another's. For example, widget 7 uses codes 700 to 704.
        PendingIntent playPausePending = PendingIntent.getBroadcast(context, appWidgetId * 100,
                playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.music_play_pause, playPausePending);

        Intent nextIntent = new Intent(context, MusicLarge.class);
        nextIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        nextIntent.putExtra("widget_id", appWidgetId);
        PendingIntent nextPending = PendingIntent.getBroadcast(context, appWidgetId * 100 + 1,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.music_next, nextPending);

        Intent prevIntent = new Intent(context, MusicLarge.class);
        prevIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        prevIntent.putExtra("widget_id", appWidgetId);
        PendingIntent prevPending = PendingIntent.getBroadcast(context, appWidgetId * 100 + 2,
                prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.music_previous, prevPending);

        Intent volUpIntent = new Intent(context, MusicLarge.class);
        volUpIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");
        volUpIntent.putExtra("widget_id", appWidgetId);
        PendingIntent volUpPending = PendingIntent.getBroadcast(context, appWidgetId * 100 + 3,
                volUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.volume_up, volUpPending);

        Intent volDownIntent = new Intent(context, MusicLarge.class);
        volDownIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");
        volDownIntent.putExtra("widget_id", appWidgetId);
        PendingIntent volDownPending = PendingIntent.getBroadcast(context, appWidgetId * 100 + 4,
                volDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.volume_down, volDownPending);

        Log.d("MusicLargeNewasdasdTest", "Buttons set up with PendingIntents for widget ID: " + appWidgetId);
    }

    public static void launchMusicApp(Context context, int appWidgetId) {
        long currentTime = System.currentTimeMillis();
        // The launch is throttled to at most once every 5000 ms across all widgets, since
        // lastLaunchTime is static. The time is recorded only after startActivity succeeds, so a
        // failed launch can be retried at once.
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicLargeNewasdasdTest", "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // A per-widget package chosen under music_app_<id> takes priority. Otherwise the intent
        // targets the system music category.
        String customPackage = prefs.getString("music_app_" + appWidgetId, null);
        Intent intent = null;

        if (customPackage != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(customPackage);
        } else {
            intent = PrefsHelper.createCategoryIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }

        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
            // non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = currentTime;
                String pkgName = customPackage != null ? customPackage : "System Default";
                Log.d("MusicLargeNewasdasdTest", "Music app launch successful: " + pkgName);
            } catch (Exception e) {
                Log.e("MusicLargeNewasdasdTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicLargeNewasdasdTest", "No music app intent available");
        }
    }

    public static void applyThemeColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);
        boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;

        if (isMaterialYou) {
            context.getColor(isNightMode ? R.color.widget_background_material_night : R.color.widget_background_material_day);
        } else {
            context.getColor(isNightMode ? R.color.widget_background_night : R.color.widget_background_day);
        }
    }

    /**
     * All sizes and margins are fractions of sizeToUse, in dp, so the whole layout grows with the
     * widget. For example, sizeToUse 200 gives 40 dp control buttons (0.2), a 5 dp progress bar
     * (0.025) and 24 dp side margins (0.12). A null options bundle leaves the layout untouched.
     */
    public static void scaleLayout(RemoteViews views, Bundle options, int sizeToUse) {
        if (options != null) {
            float scaleRatio = 0.025f;
            views.setViewLayoutWidth(R.id.music_album_art, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_snapshot, sizeToUse * scaleRatio, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_snapshot, sizeToUse * 1.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_snapshot, RemoteViews.MARGIN_START, (int) (sizeToUse * 0.15), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.top_bar, RemoteViews.MARGIN_START, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.top_bar, RemoteViews.MARGIN_TOP, (int) (sizeToUse * 0.08f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_timer, RemoteViews.MARGIN_TOP, (int) (sizeToUse * 0.23f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_timer, RemoteViews.MARGIN_START, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_play_pause, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_play_pause, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_previous, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_previous, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_next, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_next, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.volume_up, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.volume_up, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.volume_down, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.volume_down, sizeToUse * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_play_pause, RemoteViews.MARGIN_END, (int) (sizeToUse * 0.4f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_next, RemoteViews.MARGIN_END, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_previous, RemoteViews.MARGIN_END, (int) (sizeToUse * 0.68f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volume_up, RemoteViews.MARGIN_START, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volume_down, RemoteViews.MARGIN_START, (int) (sizeToUse * 0.4f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_previous, RemoteViews.MARGIN_BOTTOM, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_play_pause, RemoteViews.MARGIN_BOTTOM, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_next, RemoteViews.MARGIN_BOTTOM, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volume_up, RemoteViews.MARGIN_BOTTOM, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volume_down, RemoteViews.MARGIN_BOTTOM, (int) (sizeToUse * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.group_controls, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.group_progress, sizeToUse * 0.8982f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.group_progress, RemoteViews.MARGIN_END, sizeToUse * 0.8982f, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    /**
     * Returns the first active session the system lists, or null when there is no manager, no
     * session or no listener permission. A SecurityException is logged rather than thrown.
     */
    public static MediaController getActiveMediaController(Context context) {
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (manager != null) {
            try {
                List<MediaController> controllers = manager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d("MusicLargeNewasdasdTest", "Active media controller found");
                    return controllers.get(0);
                }
                Log.d("MusicLargeNewasdasdTest", "No active media controllers found");
            } catch (SecurityException e) {
                Log.e("MusicLargeNewasdasdTest", "Permission denied for media controller", e);
            }
        } else {
            Log.w("MusicLargeNewasdasdTest", "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * Unlicensed installs always get the license layout, with only the unlock button wired to the
     * store page. No other views or controls are bound in that case.
     */
    public static RemoteViews createWidgetViews(Context context, int appWidgetId) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMusicLicensed = prefs.getBoolean("MusicLarge", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        RemoteViews views;
        if (!isMusicLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.onlylicense);
            Intent buyIntent = new Intent(Intent.ACTION_VIEW);
            buyIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent buyPendingIntent = PendingIntent.getActivity(context, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlock_button, buyPendingIntent);
            Log.d("MusicLargeNewasdasdTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
            return views;
        }

        views = isMaterialYou ? new RemoteViews(context.getPackageName(), R.layout.widget_music_large_material) : new RemoteViews(context.getPackageName(), R.layout.widget_music_large_normal);
        SharedPreferences widgetPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String customPackage = widgetPrefs.getString("music_app_" + appWidgetId, null);

        Intent intent = null;
        if (customPackage != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(customPackage);
        } else {
            intent = PrefsHelper.createCategoryIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is the widget id, so each widget opens its own chosen music app.
            views.setOnClickPendingIntent(R.id.iv_music_app_icon, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d("MusicLargeNewasdasdTest", "Music intent set for widget ID: " + appWidgetId + ", package: " + customPackage);
        } else {
            Log.w("MusicLargeNewasdasdTest", "No music intent available for widget ID: " + appWidgetId);
        }

        return views;
    }

    /**
     * A foreground service that keeps a listener for active-session changes while music widgets
     * exist.
     */
    public static class MediaMonitorService extends Service {
        public static final int NOTIFICATION_ID = 0;
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, channelId);
            nb.setContentTitle("Music Widget");
            nb.setContentText("Monitoring media playback");
            nb.setSmallIcon(R.drawable.ic_stat_name);
            nb.setPriority(NotificationCompat.PRIORITY_LOW);
            // startForeground must run in onCreate, shortly after startService, or the system may
            // stop the service. The notification uses a low-importance channel created first,
            // because channels must exist before they are posted to on newer API levels.
            startForeground(1, nb.build());
            Log.d("MusicLargeNewasdasdTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The listener is registered only once per service instance. Repeated startService
            // calls from performUpdate then just return START_STICKY.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 3);
                try {
                    manager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    // Sends one update right away so widgets reflect a session that was already
                    // active before the listener existed.
                    broadcastMediaUpdateIfActive();
                    Log.d("MusicLargeNewasdasdTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicLargeNewasdasdTest", "Permission denied for media session listener", e);
                    // Without notification-listener access, session changes cannot be observed.
                    // The service stops and asks not to be restarted.
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public final void onDestroy() {
            // The listener is removed and cleared so a destroyed service leaves no registration
            // behind.
            if (sessionListener != null) {
                MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    manager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicLargeNewasdasdTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicLargeNewasdasdTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicLargeNewasdasdTest", "MediaMonitorService destroyed");
        }

        /**
         * Broadcasts ACTION_MEDIA_UPDATE only when a session is active. That broadcast reaches
         * onReceive, which schedules a debounced update.
         */
        public final void broadcastMediaUpdateIfActive() {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Here the call is not guarded, so a SecurityException reaches the caller.
            // onStartCommand catches it and stops the service.
            List<MediaController> controllers = manager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicLarge.class);
                intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(intent);
                Log.d("MusicLargeNewasdasdTest", "Sent media update broadcast");
                Log.d("MusicLargeNewasdasdTest", "Active media session found, broadcasting update");
            }
        }
    }
}
