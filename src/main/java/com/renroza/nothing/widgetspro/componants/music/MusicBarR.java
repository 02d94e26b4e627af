package com.renroza.nothing.widgetspro.componants.music;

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
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.widget.task.WidgetSizeInfo;

import callbacks.ControllerCallback;
import callbacks.MediaProgressTask;
import callbacks.PendingUpdateTask;
import callbacks.SessionsChangedListener;

import widgetids.WidgetUtils;

/**
 * A music widget with a progress ring, track text, transport buttons and volume buttons. It is
 * driven by the active media session and needs notification listener access.
 */
public class MusicBarR extends AppWidgetProvider {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_VOLUME_UP = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP";
    private static final String ACTION_VOLUME_DOWN = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    public static long lastLaunchTime = 0;
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();
    public static final Object updateLock = new Object();
    public static volatile boolean updatePending = false;
    public static PendingUpdateTask pendingUpdate = null;

    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d("MusicBarRNewTest", "Performing update for widget ID: " + widgetId);

            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            WidgetSizeInfo sizeInfo = new WidgetSizeInfo(1, context, options);

            RemoteViews views = getAppropriateLayout(context, widgetId);
            applyLayoutSize(views, sizeInfo);

            boolean hasPermission = isMusicPermissionGranted(context);
            Log.d("MusicBarRNewTest", "Permission status for widget ID " + widgetId + ": " + hasPermission);

            // Controls are shown only with notification listener access. Without it, only the
            // prompt that opens the permission screen is visible.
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
                Log.d("MusicBarRNewTest", "Showing music controls for widget ID: " + widgetId);

                setupButtons(context, views, widgetId);

                // Keeps MediaMonitorService running so session changes reach the widget through
                // ACTION_MEDIA_UPDATE broadcasts.
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                ContextCompat.startForegroundService(context, serviceIntent);
                Log.d("MusicBarRNewTest", "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController controller = findMediaController(context);
                if (controller != null) {
                    Log.d("MusicBarRNewTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, sizeInfo, widgetId);

                    // Stops any progress thread already running for this widget before a new one
                    // starts, so each widget has at most one live thread. The map holds weak
                    // references, so the entry may already be cleared.
                    synchronized (updateLock) {
                        WeakReference<Thread> existingThreadRef = widgetThreads.get(widgetId);
                        if (existingThreadRef != null) {
                            Thread existingThread = existingThreadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            widgetThreads.remove(widgetId);
                        }
                    }

                    Thread progressThread = new Thread(
                            new MediaProgressTask(controller, widgetId, appWidgetManager, context, 0)
                    );
                    progressThread.start();
                    widgetThreads.put(widgetId, new WeakReference<>(progressThread));

                    MediaController.Callback callback = new ControllerCallback(this, context, appWidgetManager, appWidgetIds, 0);
                    // Unregisters the callback from the previous pass before registering the new
                    // one. Without this, each update would add another callback to the controller,
                    // and every media change would trigger one more redraw.
                    MediaController.Callback existingCallback = widgetCallbacks.get(widgetId);
                    MediaController existingController = widgetControllers.get(widgetId);
                    if (existingCallback != null) {
                        (existingController != null ? existingController : controller).unregisterCallback(existingCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(widgetId, callback);
                    widgetControllers.put(widgetId, controller);
                } else {
                    Log.d("MusicBarRNewTest", "No media controller found, resetting widget state");
                    // With no active session, the widget shows the idle title, an empty progress
                    // ring and the play icon.
                    resetWidgetState(views, context, sizeInfo);
                }
            } else {
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d("MusicBarRNewTest", "Showing permission prompt for widget ID: " + widgetId);

                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(
                        context,
                        widgetId, // Unique request code per widget
                        MainActivity.createIntent(context, MusicBarR.class.getName(), "NOTIFICATION_LISTENER"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d("MusicBarRNewTest", "Set permission PendingIntent for widget ID: " + widgetId);
            }


            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Maps the music stream volume onto the 0..100 range of the bar. For example, 7 of
                // a maximum of 15 gives 46 after truncation. A maximum of 0 gives 0 instead of
                // dividing by zero.
                int progress = maxVolume > 0 ? (int) ((currentVolume * 100.0f) / maxVolume) : 0;
                views.setProgressBar(R.id.progress_bar, 100, progress, false);
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            }

            // Each widget is pushed separately because its size and layout can differ.
            appWidgetManager.updateAppWidget(widgetId, views);
            Log.d("MusicBarRNewTest", "Updated widget ID: " + widgetId);
        }
    }

    /**
     * Applies the widget's size to the music views and the control buttons
     */
    public static void applyLayoutSize(RemoteViews views, WidgetSizeInfo sizeInfo) {
        // One size value drives the music area height and the square volume, previous and next
        // buttons, all in dp.
        int size = sizeInfo.size;

        views.setViewLayoutHeight(R.id.music_done, size, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.volumn_plus, size, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_plus, size, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.volumn_minus, size, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_minus, size, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_previous, size, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, size, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_next, size, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, size, TypedValue.COMPLEX_UNIT_DIP);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicBarRNewTest", "Received null action in onReceive");
            return;
        }

        Log.d("MusicBarRNewTest", "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MusicBarR.class);
        // Uses the first placed widget as the target for size, layout and music app, or -1 when
        // none is placed.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;

        MediaController controller = findMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetSizeInfo sizeInfo = new WidgetSizeInfo(1, context, options);

        // Holds updateLock so button actions do not interleave with scheduleUpdate and the thread
        // bookkeeping in updateWidgets.
        synchronized (updateLock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, controller, appWidgetManager, appWidgetIds, appWidgetId, sizeInfo);
                    break;
                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d("MusicBarRNewTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // Redraws right after the skip so the buttons stay wired. The metadata
                        // read here can still be the previous track until the controller callback
                        // delivers the new one.
                        RemoteViews views = getAppropriateLayout(context, appWidgetIds[0]);
                        applyLayoutSize(views, sizeInfo);
                        updateMediaInfo(context, views, controller, sizeInfo, appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, views);
                    } else {
                        Log.w("MusicBarRNewTest", "No media controller for next action");
                    }
                    break;
                case ACTION_PREVIOUS:
                    if (controller != null) {
                        Log.d("MusicBarRNewTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        RemoteViews views = getAppropriateLayout(context, appWidgetIds[0]);
                        applyLayoutSize(views, sizeInfo);
                        updateMediaInfo(context, views, controller, sizeInfo, appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, views);
                    } else {
                        Log.w("MusicBarRNewTest", "No media controller for previous action");
                    }
                    break;
                case ACTION_VOLUME_UP:
                    AudioManager audioManagerUp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerUp != null) {
                        audioManagerUp.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicBarRNewTest", "Volume increased");
                    } else {
                        Log.w("MusicBarRNewTest", "AudioManager is null");
                    }
                    break;
                case ACTION_VOLUME_DOWN:
                    AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerDown != null) {
                        audioManagerDown.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicBarRNewTest", "Volume decreased");
                    } else {
                        Log.w("MusicBarRNewTest", "AudioManager is null");
                    }
                    break;
                case ACTION_MEDIA_UPDATE:
                    // Media session changes only schedule a delayed, coalesced update. They do not
                    // redraw directly.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicBarR.class, ThemeCheckerService.class);
        VolumeMonitor.getInstance(context).startMonitoring();
        // System updates are immediate. They replace any pending delayed update.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs for the first placed widget and onDisabled for the last removed one, so
        // monitoring follows whether any widget exists.
        VolumeMonitor.getInstance(context).startMonitoring();
        Log.d("MusicBarRNewTest", "Volume monitoring started (first widget)");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        VolumeMonitor.getInstance(context).stopMonitoring();
        Log.d("MusicBarRNewTest", "Volume monitoring stopped (last widget removed)");
        synchronized (updateLock) {
            WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, widgetThreads, widgetCallbacks, widgetControllers);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize needs new sizes right away, so the update is immediate.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds, boolean immediate) {
        synchronized (updateLock) {
            // A non-immediate request is dropped while another update is pending, so bursts of
            // media broadcasts collapse into one. Immediate requests always replace the pending
            // task.
            if (updatePending && !immediate) {
                Log.d("MusicBarRNewTest", "Update already pending, skipping");
                return;
            }

            // Removes the queued task before it is replaced, so at most one PendingUpdateTask is
            // waiting on the main handler at any time.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }

            pendingUpdate = new PendingUpdateTask(this, context, appWidgetManager, appWidgetIds, 0);
            updatePending = true;

            if (immediate) {
                Log.d("MusicBarRNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicBarRNewTest", "Scheduling delayed update");
                // Delays the update by 500 ms so several media changes in a row lead to a single
                // redraw.
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    public static RemoteViews getAppropriateLayout(Context context, int id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = sharedPreferences.getBoolean("MusicBarR", false);
        boolean usesMaterialYou = sharedPreferences.getBoolean("material_you", false);
        Log.d("MusicBarRNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);
        RemoteViews views;

        if (!isLicensed) {
            RemoteViews loadingViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setDataUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            loadingViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            Log.d("MusicBarRNewTest", "Returning unlicensed layout for widget ID: " + id);
        }

        // The Material You preference picks the layout. getBackgroundColor reads the same
        // preference, so colors match the layout.
        if (usesMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r);
            Log.d("MusicBarRNewTest", "Using default layout for widget ID: " + id);
        }

        // Set up music app intent
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // Reads the music app chosen for this widget ID, stored in its own preference file.
        String selectedApp = prefs.getString("music_app_" + id, null);
        Intent intent;
        if (selectedApp != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MUSIC);
        }
        // Tapping the main music area is wired by MusicIntentHelp using this widget ID.
        MusicIntentHelp.setupMusicIntent(context, views, R.id.music_done_main, id);

        return views;
    }

    public static MediaController findMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w("MusicBarRNewTest", "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            Log.w("MusicBarRNewTest", "MediaSessionManager is null");
            return null;
        }
        try {
            // Active sessions can only be read through an enabled notification listener component.
            // A SecurityException means that access was revoked after the check above.
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d("MusicBarRNewTest", "Active media controller found");
                // The first active session is the one the widget shows and controls.
                return controllers.get(0);
            } else {
                Log.d("MusicBarRNewTest", "No active media controllers found");
            }
        } catch (SecurityException e) {
            Log.e("MusicBarRNewTest", "Permission denied for media controller", e);
        }
        return null;
    }

    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Treats the notification listener access as granted when the secure setting lists this
        // package name. A null setting means no listeners are enabled.
        boolean isGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicBarRNewTest", "isMusicPermissionGranted: " + isGranted + ", enabledListeners: " + enabledListeners);
        return isGranted;
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller,
                                        WidgetSizeInfo sizeInfo, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();
        // Without both metadata and playback state, the widget falls back to the idle "No music
        // playing" view.
        if (metadata == null || state == null) {
            Log.d("MusicBarRNewTest", "Metadata or playback state is null, resetting widget");
            resetWidgetState(views, context, sizeInfo);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

        // The title is cut after 15 characters and the artist after 25, with "..." appended to
        // each.
        int maxTitleLength = 15;
        int maxArtistLength = 25;

        if (title != null && title.length() > maxTitleLength) {
            title = title.substring(0, maxTitleLength) + "...";
        }
        if (artist != null && artist.length() > maxArtistLength) {
            artist = artist.substring(0, maxArtistLength) + "...";
        }

        // Blank or missing text shows the idle placeholders instead of an empty line.
        views.setTextViewText(R.id.text_title, title != null && !title.trim().isEmpty() ? title : "No music playing");
        views.setTextViewText(R.id.text_artist, artist != null && !artist.trim().isEmpty() ? artist : "Tap to play");
        Log.d("MusicBarRNewTest", "Updated title: " + (title != null ? title : "Unknown Title") +
                ", artist: " + (artist != null ? artist : "Unknown Artist"));

        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause : R.drawable.play);
        Log.d("MusicBarRNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            int size = sizeInfo.size;
            // Scale to fit the widget size while keeping the aspect ratio
            Bitmap resizedAlbumArt = null;
            try {
                int originalWidth = albumArt.getWidth();
                int originalHeight = albumArt.getHeight();
                // Takes the smaller of the two ratios so the longer side fits the widget size and
                // the aspect ratio is kept. For example, 600x400 art at size 120 uses a scale of
                // 0.2 and becomes 120x80.
                float scale = Math.min((float) size / originalWidth, (float) size / originalHeight);
                int scaledWidth = Math.round(originalWidth * scale);
                int scaledHeight = Math.round(originalHeight * scale);
                resizedAlbumArt = Bitmap.createScaledBitmap(albumArt, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                Log.e("MusicBarRNewTest", "Error resizing bitmap", e);
            }

            if (resizedAlbumArt != null && !resizedAlbumArt.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, resizedAlbumArt);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.rounded_for_all_r);
        }

        // Update circular progress
        int backgroundColor = getBackgroundColor(context);
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = state.getPosition();
        // Percent of the track played, computed in long arithmetic so position * 100 cannot
        // overflow an int. For example, 90000 ms into a 180000 ms track gives 50. A duration of
        // zero or less, as when the session reports none, yields 0 instead of dividing by zero.
        int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, progress, sizeInfo.strokeWidth, backgroundColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        // Records the last computed progress per widget ID.
        widgetProgress.put(widgetId, progress);
        Log.d("MusicBarRNewTest", "Updated progress for widget ID " + widgetId + ": " + progress);
    }

    public static void handlePlayPause(Context context, MediaController controller, AppWidgetManager appWidgetManager,
                                        int[] appWidgetIds, int appWidgetId, WidgetSizeInfo sizeInfo) {
        RemoteViews views = getAppropriateLayout(context, appWidgetId);
        setupButtons(context, views, appWidgetId);
        applyLayoutSize(views, sizeInfo);

        // With no controller or no playback state, the buttons are still rewired and the widget is
        // pushed below, without media info.
        if (controller == null) {
            Log.d("MusicBarRNewTest", "No media controller, launching music app");
            launchMusicApp(context, appWidgetId);
        } else {
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                // A stopped session opens the chosen music app. Playing pauses, and any other
                // state, such as paused or buffering, sends play.
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicBarRNewTest", "Media stopped, launching music app");
                    launchMusicApp(context, appWidgetId);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicBarRNewTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicBarRNewTest", "Playing media");
                    controller.getTransportControls().play();
                }
                // The widget is refreshed with the state as read before the transport command, so
                // the icon can lag until the controller callback fires.
                updateMediaInfo(context, views, controller, sizeInfo, appWidgetId);
            }
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    public static void launchMusicApp(Context context, int appWidgetId) {
        long now = System.currentTimeMillis();
        // Ignores launch requests within 5000 ms of the last successful launch, so repeated taps
        // do not open the app several times. lastLaunchTime is updated only after startActivity
        // succeeds, so a failed launch starts no cooldown.
        if (now - lastLaunchTime < 5000) {
            Log.d("MusicBarRNewTest", "Music app launch prevented - cooldown period");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String selectedApp = prefs.getString("music_app_" + appWidgetId, null);
        // A music app is launched only if one has been chosen for this widget ID. Without a choice
        // nothing happens.
        if (selectedApp == null) {
            Log.d("MusicBarRNewTest", "No music app set for widget " + appWidgetId + ", skipping launch");
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
        if (intent != null) {
            // NEW_TASK is required because the launch comes from a receiver context, not from an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = now;
                Log.d("MusicBarRNewTest", "Launched music app: " + selectedApp);
            } catch (Exception e) {
                Log.e("MusicBarRNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicBarRNewTest", "No music app intent available");
        }
    }


    public static void setupButtons(Context context, RemoteViews views, int appWidgetId) {
        // Play, next and previous use fixed request codes 0, 1 and 2, so all widgets share these
        // PendingIntents. That works because the receiver acts on the first widget anyway.
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0, WidgetUtils.createActionIntent(context, MusicBarR.class, ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_play_pause, playPauseIntent);

        Intent nextIntent = new Intent(context, MusicBarR.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_next, nextPendingIntent);

        Intent prevIntent = new Intent(context, MusicBarR.class);
        prevIntent.setAction(ACTION_PREVIOUS);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_previous, prevPendingIntent);

        Intent volumeUpIntent = new Intent(context, MusicBarR.class);
        volumeUpIntent.setAction(ACTION_VOLUME_UP);
        volumeUpIntent.putExtra("widget_id", appWidgetId);
        // The request code is built from the widget ID, for example widget 7 gives 703 here and
        // 704 for volume down. This keeps each widget's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite another widget's extra.
        PendingIntent volumeUpPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId * 100 + 3, volumeUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.volumn_plus, volumeUpPendingIntent);

        Intent volumeDownIntent = new Intent(context, MusicBarR.class);
        volumeDownIntent.setAction(ACTION_VOLUME_DOWN);
        volumeDownIntent.putExtra("widget_id", appWidgetId);
        PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId * 100 + 4, volumeDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.volumn_minus, volumeDownPendingIntent);

        Log.d("MusicBarRNewTest", "Buttons set up with PendingIntents");
    }

    public static void resetWidgetState(RemoteViews views, Context context, WidgetSizeInfo sizeInfo) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        int backgroundColor = getBackgroundColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, 0, sizeInfo.strokeWidth, backgroundColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play);
        views.setImageViewResource(R.id.album_art, R.drawable.rounded_for_all_r);
    }

    public static int getBackgroundColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = sharedPreferences.getBoolean("material_you", false);
        // Dark mode is taken from the night bits of the current configuration. It is read on each
        // call, so a theme change shows up on the next update.
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        if (usesMaterialYou) {
            return context.getColor(isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you);
        } else {
            return context.getColor(isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
        }
    }

    /**
     * A foreground service that watches active media sessions and asks the widget to refresh when
     * they change.
     */
    public static class MediaMonitorService extends Service {
        public static final int DEFAULT_FLAGS = 0;
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            getSystemService(NotificationManager.class).createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service");
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // The notification must be posted in onCreate with startForeground. The foreground
            // notification uses ID 1.
            startForeground(1, builder.build());
            Log.d("MusicBarRNewTest", "MediaMonitorService started in foreground");
        }


        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Registers the session listener only once, however many start commands arrive.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, DEFAULT_FLAGS);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    // Sends an update at once for a session already active, since the listener
                    // only reports later changes.
                    sendMediaUpdateIfActive();
                    Log.d("MusicBarRNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicBarRNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // Asks the system to restart the service if it is killed.
            return START_STICKY;
        }

        public final void sendMediaUpdateIfActive() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            // The broadcast goes out only when at least one session is active.
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicBarR.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d("MusicBarRNewTest", "Sent media update broadcast");
                Log.d("MusicBarRNewTest", "Active media session found, broadcasting update");
            }
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                // Removal errors are only logged, so teardown always reaches stopForeground.
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicBarRNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicBarRNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicBarRNewTest", "MediaMonitorService destroyed");
        }

        @Override
        public final IBinder onBind(Intent intent) {
            // The service is started only, never bound.
            return null;
        }
    }
}
