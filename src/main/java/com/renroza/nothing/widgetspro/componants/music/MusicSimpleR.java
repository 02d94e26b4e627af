package com.renroza.nothing.widgetspro.componants.music;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.widget.task.WidgetPlaybackCallback;
import app.widget.task.WidgetUpdateTask;
import app.widget.task.WidgetUpdateTask2;
import app.widget.task.SessionsChangedListener;
import app.widget.task.WidgetSize2;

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

public class MusicSimpleR extends AppWidgetProvider {
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static WidgetUpdateTask pendingUpdate = null;
    public static final Object lock = new Object();
    public static volatile boolean updatePending = false;

    public static long lastLaunchTime = 0;
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();

    // Progress for custom progressbar
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicSimpleR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, widgetThreads, widgetCallbacks, widgetControllers);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicSimpleNewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicSimpleNewTest", "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimpleR.class);
        // This is -1 when no widget is placed. The next and previous branches below index
        // widgetIds[0] directly, so they assume at least one id exists.
        int widgetId = widgetIds.length > 0 ? widgetIds[0] : -1;
        MediaController controller = getActiveController(context);

        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        WidgetSize2 size = new WidgetSize2(context, options);

        // This is the same lock that scheduleUpdate takes. Button handling and update scheduling
        // therefore never interleave, because the scheduling call in the update branch re-enters
        // the lock on this same thread.
        synchronized (lock) {
            switch (action) {
                case ACTION_MEDIA_UPDATE:
                    // The update is not forced, so a burst of media-update broadcasts collapses
                    // into one delayed update while another is still pending.
                    scheduleUpdate(context, appWidgetManager, widgetIds, false);
                    break;
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, controller, appWidgetManager, widgetIds, widgetId, size);
                    break;
                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d("MusicSimpleNewTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // The views are rebuilt right after the transport command, so the metadata
                        // read here may still describe the previous track. The playback callback
                        // registered in performUpdate refreshes the widget again once the change
                        // lands.
                        RemoteViews views = getAppropriateLayout(context, widgetIds[0]);
                        setButtonIntents(context, views);
                        updateMediaInfo(context, views, controller, size, widgetIds[0]);
                        appWidgetManager.updateAppWidget(widgetIds, views);
                    } else {
                        Log.w("MusicSimpleNewTest", "No media controller for next action");
                    }
                    break;
                case ACTION_PREVIOUS:
                    if (controller != null) {
                        Log.d("MusicSimpleNewTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        RemoteViews views = getAppropriateLayout(context, widgetIds[0]);
                        setButtonIntents(context, views);
                        updateMediaInfo(context, views, controller, size, widgetIds[0]);
                        appWidgetManager.updateAppWidget(widgetIds, views);
                    } else {
                        Log.w("MusicSimpleNewTest", "No media controller for previous action");
                    }
                    break;
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    public static RemoteViews getAppropriateLayout(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicSimpleR", false);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);

        Log.d("MusicSimpleNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        RemoteViews views;

        // This is an early return: the unlicensed layout gets only the store click, with no music
        // or button intents. Callers still go on to apply controls to views that may not exist in
        // this layout.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.unlicensed_widget);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.layout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d("MusicSimpleNewTest", "Returning unlicensed layout for widget ID: " + widgetId);
            return views;
        }

        views = usesMaterialYou
                ? new RemoteViews(context.getPackageName(), R.layout.music_simple_widget_new)
                : new RemoteViews(context.getPackageName(), R.layout.music_widget_simple);

        String selectedPackage = PrefsHelper.getIndexedString("music_app_",widgetId,context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE),null);
        Intent musicIntent = selectedPackage != null
                ? context.getPackageManager().getLaunchIntentForPackage(selectedPackage)
                : PrefsHelper.createSelectorIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);

        if (musicIntent != null) {
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id is used as the request code so each widget keeps its own
            // PendingIntent. A shared code combined with FLAG_UPDATE_CURRENT would let the last
            // widget's target app overwrite the others.
            PendingIntent musicPendingIntent = PendingIntent.getActivity(context, widgetId, musicIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.media_app, musicPendingIntent);
            Log.d("MusicSimpleNewTest", "Music intent set for widget ID: " + widgetId + ", package: " + selectedPackage);
        } else {
            Log.w("MusicSimpleNewTest", "No music intent available for widget ID: " + widgetId);
        }

        return views;
    }

    /**
     * Every path here, including the no-controller and null-state paths, ends by pushing a freshly
     * built layout with button intents. This keeps the buttons clickable even when there is
     * nothing to play.
     */
    public static void handlePlayPause(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] widgetIds, int widgetId, WidgetSize2 size) {
        RemoteViews views = getAppropriateLayout(context, widgetId);
        setButtonIntents(context, views);

        if (controller == null) {
            Log.d("MusicSimpleNewTest", "No media controller, launching music app");
            launchMusicApp(context, widgetId);
        } else {
            PlaybackState playbackState = controller.getPlaybackState();
            if (playbackState != null) {
                // A stopped session cannot simply be resumed from here, so the chosen player is
                // opened instead. Any other non-playing state, such as paused or buffering, is
                // sent play.
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicSimpleNewTest", "Media stopped, launching music app");
                    launchMusicApp(context, widgetId);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicSimpleNewTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicSimpleNewTest", "Playing media");
                    controller.getTransportControls().play();
                }
                updateMediaInfo(context, views, controller, size, widgetId);
            }
        }

        appWidgetManager.updateAppWidget(widgetIds, views);
    }

    public static void launchMusicApp(Context context, int widgetId) {
        long currentTime = System.currentTimeMillis();
        // Launches are rate-limited to one per 5000 ms across all widgets. The timestamp is only
        // recorded after startActivity succeeds, so a failed launch does not start the cooldown.
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicSimpleNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        String selectedPackage = PrefsHelper.getIndexedString("music_app_",widgetId,context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE),null);
        Intent musicIntent = selectedPackage != null
                ? context.getPackageManager().getLaunchIntentForPackage(selectedPackage)
                : PrefsHelper.createSelectorIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);

        if (musicIntent != null) {
            musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(musicIntent);
                lastLaunchTime = currentTime;
                Log.d("MusicSimpleNewTest", "Launched music app: " + selectedPackage);
            } catch (Exception e) {
                Log.e("MusicSimpleNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicSimpleNewTest", "No music app intent available");
        }
    }

    /**
     * Only one update task is ever queued: a new request removes the previous one from the
     * handler. A non-forced request while one is pending is dropped entirely, while a forced
     * request replaces it and runs at once.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean forceUpdate) {
        synchronized (lock) {
            if (updatePending && !forceUpdate) {
                Log.d("MusicSimpleNewTest", "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }
            // updatePending stays true until something outside this method clears it. Until then,
            // every non-forced request is skipped.
            pendingUpdate = new WidgetUpdateTask(MusicSimpleR.this, context, appWidgetManager, appWidgetIds, 5);
            updatePending = true;

            if (forceUpdate) {
                Log.d("MusicSimpleNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicSimpleNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d("MusicSimpleNewTest", "Performing update for widget ID: " + widgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            WidgetSize2 size = new WidgetSize2(context, options);
            RemoteViews views = getAppropriateLayout(context, widgetId);

            // Check notification listener permissions
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // This is a substring check of the package name against the secure setting's list of
            // enabled listener components.
            boolean isMusicPermissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d("MusicSimpleNewTest", "isMusicPermissionGranted: " + isMusicPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d("MusicSimpleNewTest", "Permission status for widget ID " + widgetId + ": " + isMusicPermissionGranted);

            if (isMusicPermissionGranted) {
                // Show music controls
                views.setViewVisibility(R.id.media_app, View.VISIBLE);
                views.setViewVisibility(R.id.prev, View.VISIBLE);
                views.setViewVisibility(R.id.next, View.VISIBLE);
                views.setViewVisibility(R.id.start_pause, View.VISIBLE);
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.description, View.VISIBLE);
                views.setViewVisibility(R.id.album_art, View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressBar, View.VISIBLE);
                views.setViewVisibility(R.id.open_permissions, View.GONE);
                Log.d("MusicSimpleNewTest", "Showing music controls for widget ID: " + widgetId);

                // Set up buttons
                setButtonIntents(context, views);

                // Start MediaMonitorService
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // The service is started on every update. The service adds its session listener
                // only once, guarded by sessionListener being null, so repeated starts do not
                // stack listeners.
                context.startForegroundService(serviceIntent);
                Log.d("MusicSimpleNewTest", "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController controller = getActiveController(context);
                if (controller != null) {
                    Log.d("MusicSimpleNewTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, size, widgetId);

                    // Cleanup old thread
                    synchronized (lock) {
                        WeakReference<Thread> threadRef = widgetThreads.get(widgetId);
                        if (threadRef != null) {
                            Thread existingThread = threadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            widgetThreads.remove(widgetId);
                        }
                    }

                    Thread uiThread = new Thread(new WidgetUpdateTask2(MusicSimpleR.this, controller, appWidgetManager, widgetId, context, 5));
                    uiThread.start();
                    widgetThreads.put(widgetId, new WeakReference<>(uiThread));

                    // Register callback (only one per widget)
                    MediaController.Callback callback = new WidgetPlaybackCallback(MusicSimpleR.this, context, appWidgetManager, appWidgetIds, 4);
                    MediaController.Callback oldCallback = widgetCallbacks.get(widgetId);
                    if (oldCallback != null) {
                        MediaController oldController = widgetControllers.get(widgetId);
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    widgetCallbacks.put(widgetId, callback);
                    widgetControllers.put(widgetId, controller);
                } else {
                    Log.d("MusicSimpleNewTest", "No media controller found, resetting widget state");
                    showNoMusic(views);
                }
            } else {
                // Show permission prompt
                views.setViewVisibility(R.id.open_permissions, View.VISIBLE);
                Log.d("MusicSimpleNewTest", "Showing permission prompt for widget ID: " + widgetId);
                Intent permissionIntent = MainActivity.createIntent(context, MusicSimpleR.class.getName(), "NOTIFICATION_LISTENER");
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, widgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.open_permissions, permissionPendingIntent);
                Log.d("MusicSimpleNewTest", "Set permission PendingIntent for widget ID: " + widgetId);
            }

            appWidgetManager.updateAppWidget(widgetId, views);
            Log.d("MusicSimpleNewTest", "Updated widget ID: " + widgetId);
        }
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller, WidgetSize2 size, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState playbackState = controller.getPlaybackState();

        // Both the metadata and the playback state are required. If either is missing, the whole
        // widget falls back to the no-music state rather than showing partial info.
        if (metadata != null && playbackState != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

            views.setTextViewText(R.id.title, title != null ? title : "Unknown Title");
            views.setTextViewText(R.id.description, artist != null ? artist : "Unknown Artist");
            Log.d("MusicSimpleNewTest", "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
            views.setImageViewResource(R.id.start_pause, isPlaying ? R.drawable.ic_music_w_pause : R.drawable.ic_music_w_play);
            Log.d("MusicSimpleNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                int targetSize = size.size;
                Bitmap resizedBitmap = null;
                try {
                    int width = albumArt.getWidth();
                    int height = albumArt.getHeight();
                    // Both sides are scaled by the smaller factor, so the art fits inside a square
                    // of pixelSize on its longer side and keeps its aspect ratio. For example,
                    // 600x400 with target 300 gives scale 0.5 and a 300x200 result.
                    float scale = Math.min((float) targetSize / width, (float) targetSize / height);
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);
                    // A scale that rounds a side to 0, or an invalid bitmap, makes
                    // createScaledBitmap throw. That exception is caught below, and the album art
                    // view is then left as it was.
                    resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "Error resizing bitmap", e);
                }
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    views.setImageViewBitmap(R.id.album_art, resizedBitmap);
                }
            } else {
                views.setImageViewResource(R.id.album_art, R.drawable.ic_albumart_placeholder);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = mode == Configuration.UI_MODE_NIGHT_YES;

            if (isMaterialYou) {
                // The color is fetched but the result is not used, so no view color is changed.
                context.getColor(isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you);
            } else {
                context.getColor(isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
            }

            // Calculate progress percentage
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = playbackState.getPosition();
            // The position is multiplied by 100 before dividing so long integer division keeps
            // precision. For example, 45000 ms of 180000 ms gives 4500000 / 180000 = 25. A
            // duration of 0 or less, including a missing duration key, gives 0 instead of dividing
            // by zero.
            int progressPercent = duration > 0 ? (int) (position * 100 / duration) : 0;
            widgetProgress.put(widgetId, progressPercent);
            Log.d("MusicSimpleNewTest", "Updated progress for widget ID " + widgetId + ": " + progressPercent);

        } else {
            Log.d("MusicSimpleNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusic(views);
        }
    }

    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.title, "No music playing");
        views.setTextViewText(R.id.description, "");
        views.setImageViewResource(R.id.start_pause, R.drawable.ic_music_w_play);
        views.setImageViewResource(R.id.album_art, R.drawable.ic_albumart_placeholder);
    }

    public static void setButtonIntents(Context context, RemoteViews views) {
        Intent playPauseIntent = new Intent(context, MusicSimpleR.class).setAction(ACTION_PLAY_PAUSE);
        // Each button uses a distinct request code (0, 1, 2). With FLAG_UPDATE_CURRENT, equal
        // codes could make the PendingIntents collide, but these intents already differ in action,
        // and they are shared by all widgets.
        views.setOnClickPendingIntent(R.id.start_pause, PendingIntent.getBroadcast(context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent nextIntent = new Intent(context, MusicSimpleR.class).setAction(ACTION_NEXT);
        views.setOnClickPendingIntent(R.id.next, PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent prevIntent = new Intent(context, MusicSimpleR.class).setAction(ACTION_PREVIOUS);
        views.setOnClickPendingIntent(R.id.prev, PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Log.d("MusicSimpleNewTest", "Buttons set up with PendingIntents");
    }

    public static MediaController getActiveController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                // Only the first active session is used, which is the order MediaSessionManager
                // returns. A missing notification-listener grant throws SecurityException, which
                // is logged, and null is returned.
                if (!controllers.isEmpty()) {
                    Log.d("MusicSimpleNewTest", "Active media controller found");
                    return controllers.get(0);
                } else {
                    Log.d("MusicSimpleNewTest", "No active media controllers found");
                }
            } catch (SecurityException e) {
                Log.e("MusicSimpleNewTest", "Permission denied for media controller", e);
            }
        } else {
            Log.w("MusicSimpleNewTest", "MediaSessionManager is null");
        }
        return null;
    }


    public static void partiallyUpdateProgress(Context context, AppWidgetManager appWidgetManager, int widgetId, int progressPercent, long position, long duration) {
        RemoteViews views ;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        if (isMaterialYou) {
             views = new RemoteViews(context.getPackageName(), R.layout.music_simple_widget_new);
        }else{
             views = new RemoteViews(context.getPackageName(), R.layout.music_widget_simple);
        }
        // The formatted times are discarded.
        String.format("%d:%02d", position / 1000 / 60, (position / 1000) % 60);
        String.format("%d:%02d", duration / 1000 / 60, (duration / 1000) % 60);


        Integer lastProgress = widgetProgress.getOrDefault(widgetId, -1);

        // For ints, "!=" already implies a difference of at least 1, so the second test adds
        // nothing. The stored value changes whenever the percent moves at all.
        if (progressPercent != lastProgress && Math.abs(progressPercent - lastProgress) >= 1) {
            widgetProgress.put(widgetId, progressPercent); // só atualiza se necessário
        }




        // A partial update merges only the attributes set on these views into the existing widget.
        // The views here carry no changes, so the pushed content is empty.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }


    public static class MediaMonitorService extends Service {
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            // The channel must exist before startForeground. Creating it again on each onCreate is
            // allowed and leaves an existing channel unchanged.
            NotificationChannel channel = new NotificationChannel("music_widget_service", "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            // Notificação obrigatória para serviço em primeiro plano
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service");
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.drawable.ic_iconmonstr_music_17);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // The service must promote itself to the foreground here, in onCreate, so the system
            // keeps it running while it watches sessions.
            startForeground(1, builder.build());
            Log.d("MusicSimpleNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                // The listener is created once per service instance. On SecurityException the
                // service stops and returns not-sticky, so it is not restarted without permission.
                sessionListener = new SessionsChangedListener(this, 5);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    // This sends an initial broadcast so the widget reflects a session that was
                    // already active before the listener was attached.
                    broadcastMediaUpdateIfActive();
                    Log.d("MusicSimpleNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicSimpleNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }
            }
            return Service.START_STICKY;
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    // Removal failures are logged and ignored so the service can still leave the
                    // foreground and finish destroying.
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

        @Nullable
        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        public final void broadcastMediaUpdateIfActive() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // This call is not wrapped in a try, so a SecurityException here would propagate to
            // onStartCommand's catch.
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicSimpleR.class);
                intent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(intent);
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                Log.d("MusicSimpleNewTest", "Active media session found, broadcasting update");
            }
        }
    }
}
