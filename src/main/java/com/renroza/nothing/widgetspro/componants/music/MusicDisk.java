package com.renroza.nothing.widgetspro.componants.music;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.widget.task.WidgetUpdateTask;
import app.widget.task.WidgetUpdateTask2;
import app.widget.task.WidgetPlaybackCallback;
import app.widget.task.SessionsChangedListener;
import app.widget.task.DiskSizeOptions;

import helpers.PrefsHelper;

import intents.WidgetIntents;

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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MusicDisk extends AppWidgetProvider {
    private static final String TAG = "MusicDiskNewTest";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    private static final String ACTION_VOLUME_UP = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP";
    private static final String ACTION_VOLUME_DOWN = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN";

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static volatile boolean updatePending = false;
    public static WidgetUpdateTask pendingUpdate = null;

    public static long lastLaunchTime = 0;
    private static final long LAUNCH_COOLDOWN = 5000;
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> monitorThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> callbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    public static final Object lock = new Object(); // Thread safety

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicDisk.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, monitorThreads, callbacks, callbackControllers);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        int[] appWidgetIds = {appWidgetId};
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * Posts an update task on the main thread and cancels any task still queued, so several
     * requests collapse into one. An immediate request always replaces the pending task and runs
     * at once. A delayed request is dropped while another update is pending; otherwise it runs
     * after 500 ms.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            // updatePending is not cleared here, so once it is set, only immediate calls get
            // through until something else resets it.
            if (!updatePending || immediate) {
                if (pendingUpdate != null) {
                    mainHandler.removeCallbacks(pendingUpdate);
                }
                pendingUpdate = new WidgetUpdateTask(this, context, appWidgetManager, appWidgetIds, 1);
                updatePending = true;
                if (immediate) {
                    Log.d(TAG, "Scheduling immediate update");
                    mainHandler.post(pendingUpdate);
                } else {
                    Log.d(TAG, "Scheduling delayed update");
                    mainHandler.postDelayed(pendingUpdate, 500);
                }
            } else {
                Log.d(TAG, "Update already pending, skipping");
            }
        }
    }

    /**
     * Rebuilds each widget from scratch. With notification-listener access it shows the controls,
     * starts the monitor service, attaches a progress thread and playback callback, then pushes
     * the views. Without access it shows only the grant button.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + widgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            DiskSizeOptions sizes = new DiskSizeOptions(0, context, options);
            RemoteViews views = createWidgetViews(context, widgetId);
            applyLayoutSizes(views, sizes);
            // Access counts as granted when this package's name appears anywhere in the secure
            // setting's listener list. A null setting means no access.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            boolean isPermissionGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
            Log.d(TAG, "isMusicPermissionGranted: " + isPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d(TAG, "Permission status for widget ID " + widgetId + ": " + isPermissionGranted);

            if (isPermissionGranted) {
                // Show music controls.
                views.setViewVisibility(R.id.imgMusicPlaceHolder, View.VISIBLE);
                views.setViewVisibility(R.id.imgPrevious, View.VISIBLE);
                views.setViewVisibility(R.id.imgNext, View.VISIBLE);
                views.setViewVisibility(R.id.imgVolUp, View.VISIBLE);
                views.setViewVisibility(R.id.imgVolDwn, View.VISIBLE);
                views.setViewVisibility(R.id.imgPlayPause, View.VISIBLE);
                views.setViewVisibility(R.id.tvMusicTitle, View.VISIBLE);
                views.setViewVisibility(R.id.tvMusicArtist, View.VISIBLE);
                views.setViewVisibility(R.id.imgMusicCardPlaceHolder, View.VISIBLE);
                views.setViewVisibility(R.id.imgMusicCardFrame, View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
                views.setViewVisibility(R.id.imgDisk, View.VISIBLE);
                views.setViewVisibility(R.id.btnGrantPermission, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + widgetId);
                setupButtons(context, views);
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                ContextCompat.startForegroundService(context, serviceIntent);
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + widgetId);
                MediaController controller = findActiveController(context);
                if (controller != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, sizes, widgetId);
                    // Interrupts and forgets the previous monitor thread for this widget before
                    // starting a new one, so each widget has at most one tracked thread.
                    synchronized (lock) {
                        WeakReference<Thread> oldThreadRef = monitorThreads.get(widgetId);
                        if (oldThreadRef != null) {
                            Thread oldThread = oldThreadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            monitorThreads.remove(widgetId);
                        }
                    }
                    Thread monitorThread = new Thread(new WidgetUpdateTask2(this, controller, appWidgetManager, widgetId, context, 1));
                    monitorThread.start();
                    // Stored as a weak reference, so the map never keeps a finished thread alive.
                    // A cleared reference is treated the same as no thread.
                    monitorThreads.put(widgetId, new WeakReference<>(monitorThread));
                    WidgetPlaybackCallback newCallback = new WidgetPlaybackCallback(this, context, appWidgetManager, appWidgetIds, 1);
                    // Any callback stored for this widget is unregistered from the controller it
                    // was registered on before the new one is registered and stored. This keeps
                    // one stored callback per widget.
                    MediaController.Callback oldCallback = callbacks.get(widgetId);
                    MediaController oldController = callbackControllers.get(widgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(newCallback);
                    callbacks.put(widgetId, newCallback);
                    callbackControllers.put(widgetId, controller);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    showIdleState(views, context, sizes);
                }
            } else {
                views.setViewVisibility(R.id.btnGrantPermission, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + widgetId);
                // Using widgetId as the request code keeps each widget's PendingIntent separate,
                // so FLAG_UPDATE_CURRENT does not overwrite another widget's extras.
                PendingIntent mainActivityPI = PendingIntent.getActivity(context, widgetId,
                        MainActivity.createIntent(context, MusicDisk.class.getName(), "NOTIFICATION_LISTENER"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.btnGrantPermission, mainActivityPI);
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + widgetId);
            }

            appWidgetManager.updateAppWidget(widgetId, views);
            Log.d(TAG, "Updated widget ID: " + widgetId);
        }
    }

    /**
     * Picks the layout. Without the "MusicDisk" flag, only the unlock layout is returned and no
     * controls are bound. Otherwise it uses the Material You or default layout, and the
     * placeholder launches the per-widget chosen app or, if none is stored, the music-category
     * intent.
     */
    public static RemoteViews createWidgetViews(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicDisk", false);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);
        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_music_unlock);
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageData(context, new StringBuilder("market://details?id="), unlockIntent);
            // Request code 0 is shared by every widget's unlock button; they all point to the same
            // store intent.
            PendingIntent unlockPendingIntent = PendingIntent.getActivity(context, 0, unlockIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.btnUnlockMusicWidget, unlockPendingIntent);
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + widgetId);
            return views;
        }

        RemoteViews views;
        if (usesMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_music_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_music);
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String selectedPackage = PrefsHelper.getPrefixedString("music_app_", widgetId, sharedPrefs, null);
        Intent intent;

        // A stored package with no launch intent yields null, and then the placeholder gets no
        // click action.
        if (selectedPackage != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(selectedPackage);
        } else {
            intent = PrefsHelper.createCategoryIntent(Intent.ACTION_MAIN, "android.intent.category.APP_MUSIC");
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.imgMusicPlaceHolder, pendingIntent);
            Log.d(TAG, "Music intent set for widget ID: " + widgetId + ", package: " + selectedPackage);
        } else {
            Log.w(TAG, "No music intent available for widget ID: " + widgetId);
        }

        return views;
    }


    /**
     * All sizes are in dip (unit 1). Every control scales from sizes.unit. For example, with unit
     * = 10, the side icons are 30, the card and frame 45, play/pause 52 and the progress ring 62.
     * The disk uses diskSize directly.
     */
    public static void applyLayoutSizes(RemoteViews views, DiskSizeOptions sizes) {
        views.setViewLayoutWidth(R.id.imgMusicPlaceHolder, sizes.placeholderSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgMusicPlaceHolder, sizes.placeholderSize, TypedValue.COMPLEX_UNIT_DIP);
        float s = sizes.unit;
        float diskSize = sizes.diskSize;
        float icon = s * 3.0f;
        views.setViewLayoutWidth(R.id.imgMusicCardPlaceHolder, 4.5f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgMusicCardPlaceHolder, 4.5f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgMusicCardFrame, 4.5f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgMusicCardFrame, 4.5f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.progressBar, 6.2f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.progressBar, 6.2f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgDisk, diskSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgDisk, diskSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgPrevious, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgPrevious, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgNext, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgNext, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgVolUp, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgVolUp, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgVolDwn, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgVolDwn, icon, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.imgPlayPause, 5.2f * s, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.imgPlayPause, 5.2f * s, TypedValue.COMPLEX_UNIT_DIP);
    }

    // Each helper call binds the given PendingIntent to a view and returns a fresh intent for this provider.
    public static void setupButtons(Context context, RemoteViews views) {
        Intent nextIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.imgPlayPause,
                PendingIntent.getBroadcast(context, 0,
                        WidgetIntents.createActionIntent(context, MusicDisk.class, ACTION_PLAY_PAUSE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicDisk.class);
        nextIntent.setAction(ACTION_NEXT);
        Intent prevIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.imgNext,
                PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicDisk.class);
        prevIntent.setAction(ACTION_PREVIOUS);
        Intent volUpIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.imgPrevious,
                PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicDisk.class);
        volUpIntent.setAction(ACTION_VOLUME_UP);
        Intent volDownIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.imgVolUp,
                PendingIntent.getBroadcast(context, 3, volUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicDisk.class);
        volDownIntent.setAction(ACTION_VOLUME_DOWN);
        PendingIntent volDownPI = PendingIntent.getBroadcast(context, 4, volDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.imgVolDwn, volDownPI);
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Called first so the base class still dispatches the standard widget broadcasts, such as
        // update and options changes, to the callbacks above.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDisk.class);
        // Play/pause uses the first placed widget's chosen app; -1 when none is placed.
        int widgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController controller = findActiveController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        DiskSizeOptions sizes = new DiskSizeOptions(0, context, options);

        // The actions run under the same lock as scheduleUpdate, so a button press and a scheduled
        // update do not interleave their map and field changes.
        synchronized (lock) {
            AudioManager audioManager;

            switch (action) {
                case ACTION_MEDIA_UPDATE:
                    // Media-session changes go through the delayed path, so bursts of session
                    // events collapse into one redraw.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;

                case ACTION_PLAY_PAUSE:
                    updateWithController(context, controller, appWidgetManager, appWidgetIds, widgetId, sizes);
                    break;

                case ACTION_NEXT:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // Redraws straight after the skip. The controller may still report the old
                        // track at this point.
                        pushViews(context, appWidgetManager, appWidgetIds, controller, true);
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;

                case ACTION_PREVIOUS:
                    if (controller != null) {
                        Log.d(TAG, "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        pushViews(context, appWidgetManager, appWidgetIds, controller, true);
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;

                case ACTION_VOLUME_UP:
                    // Adjusts the volume of the current stream and plays the system feedback
                    // sound.
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d(TAG, "Volume increased");
                    } else {
                        Log.w(TAG, "AudioManager is null");
                    }
                    break;

                case ACTION_VOLUME_DOWN:
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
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


    /**
     * Acts as the play/pause button. With no controller, or a stopped session, it opens the music
     * app instead. Playing pauses; any other state plays. The views are pushed to every widget
     * even when the state is null, in which case nothing is filled in.
     */
    public static void updateWithController(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, DiskSizeOptions sizes) {
        boolean fillInfo = false;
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
                fillInfo = true;
            }
        }
        pushViews(context, appWidgetManager, appWidgetIds, controller, fillInfo);
    }

    private static void pushViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, MediaController controller, boolean fillInfo) {
        for (int id : appWidgetIds) {
            DiskSizeOptions idSizes = new DiskSizeOptions(0, context, appWidgetManager.getAppWidgetOptions(id));
            RemoteViews views = createWidgetViews(context, id);
            setupButtons(context, views);
            applyLayoutSizes(views, idSizes);
            if (fillInfo) {
                updateMediaInfo(context, views, controller, idSizes, id);
            }
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * Light progress tick. It builds a blank layout and sends it with partiallyUpdateAppWidget, so
     * only the ring and bar change and other views keep their content.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int widgetId, int progress, DiskSizeOptions sizes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);

        RemoteViews views;
        if (usesMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_music_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_music);
        }
        // -1 means no value yet, so the first tick always draws.
        Integer lastProgress = progressByWidget.getOrDefault(widgetId, -1);
        // Redraws only when the integer percentage changed. For example, going from 42 to 42 sends
        // an empty partial update, while 42 to 43 redraws.
        if (progress != lastProgress && Math.abs(progress - lastProgress) >= 1) {
            progressByWidget.put(widgetId, progress);
            views.setProgressBar(R.id.progressBar, 100, progress, false);
            int color = getWidgetColor(context);
            Bitmap bitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, sizes.diskSize, color);
            if (bitmap != null && !bitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.imgDisk, bitmap);
            }
        }
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }
    /**
     * Guards against repeated launches. A second call within 5000 ms of the last successful launch
     * is ignored. lastLaunchTime advances only when startActivity did not throw, so a failed
     * launch can be retried at once.
     */
    public static void launchMusicApp(Context context, int widgetId) {
        long now = System.currentTimeMillis();
        if ((now - lastLaunchTime) < LAUNCH_COOLDOWN) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String selectedPackage = PrefsHelper.getPrefixedString("music_app_", widgetId, prefs, null);
        Intent intent;
        if (selectedPackage != null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(selectedPackage);
        } else {
            intent = PrefsHelper.createCategoryIntent(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = now;
                Log.d(TAG, "Launched music app: " + selectedPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Fills the title, artist, play icon, album art and progress from the controller. Missing
     * metadata or playback state falls back to the idle display.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller, DiskSizeOptions sizes, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();
        if (metadata == null || state == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showIdleState(views, context, sizes);
            return;
        }
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Missing title or artist shows a fixed placeholder text instead of an empty line.
        views.setTextViewText(R.id.tvMusicTitle, title != null ? title : "Unknown Title");
        views.setTextViewText(R.id.tvMusicArtist, artist != null ? artist : "Unknown Artist");
        Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.imgPlayPause, isPlaying ? R.drawable.squaresquiggle : R.drawable.play);
        Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));
        Bitmap artBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (artBitmap != null) {
            Bitmap resized = null;
            try {
                int w = artBitmap.getWidth();
                int h = artBitmap.getHeight();
                // Scales the art to fit inside a placeholderSize square while keeping its aspect
                // ratio. For example, 600x300 art with placeholderSize 150 gives rx 0.25 and ry
                // 0.5, so r is 0.25 and the result is 150x75.
                float rx = sizes.placeholderSize / (float) w;
                float ry = sizes.placeholderSize / (float) h;
                float r = Math.min(rx, ry);
                int nw = Math.round(w * r);
                int nh = Math.round(h * r);
                resized = Bitmap.createScaledBitmap(artBitmap, nw, nh, true);
            } catch (Exception e) {
                Log.e(TAG, "Error resizing bitmap", e);
            }
            if (resized != null && !resized.isRecycled()) {
                views.setImageViewBitmap(R.id.imgMusicCardPlaceHolder, resized);
            }
        } else {
            views.setImageViewResource(R.id.imgMusicCardPlaceHolder, R.drawable.nopreview);
        }
        int color = getWidgetColor(context);
        // Percentage of track played, using integer division on longs. For example, 50000 ms into
        // a 200000 ms track gives 25. A duration of 0, or a missing duration, gives 0 instead of
        // dividing by zero.
        long durationMs = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long positionMs = state.getPosition();
        int progressPercent = durationMs > 0 ? (int) (100 * positionMs / durationMs) : 0;
        views.setProgressBar(R.id.progressBar, 100, progressPercent, false);
        Bitmap bitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progressPercent, sizes.diskSize, color);
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.imgDisk, bitmap);
        }
        // Records the drawn value so the next updateProgress tick for this widget skips an
        // unchanged percentage.
        progressByWidget.put(widgetId, progressPercent);
        Log.d(TAG, "Updated progress for widget ID " + widgetId + ": " + progressPercent);
    }


    /**
     * Display for no session or no metadata: fixed text, an empty ring and bar, the play icon and
     * the no-preview art.
     */
    public static void showIdleState(RemoteViews views, Context context, DiskSizeOptions sizes) {
        views.setTextViewText(R.id.tvMusicTitle, "No music playing");
        views.setTextViewText(R.id.tvMusicArtist, "");
        views.setProgressBar(R.id.progressBar, 100, 0, false);
        int color = getWidgetColor(context);
        Bitmap bitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, sizes.diskSize, color);
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.imgDisk, bitmap);
        }
        views.setImageViewResource(R.id.imgPlayPause, R.drawable.play);
        views.setImageViewResource(R.id.imgMusicCardPlaceHolder, R.drawable.nopreview);
    }

    public static int getWidgetColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        // Keeps only the night bits of uiMode. Any value other than "night yes", including
        // undefined, uses the light color.
        int currentNightMode = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        if (usesMaterialYou) {
            return context.getColor(isDarkMode ? R.color.material_you_dark : R.color.material_you_light);
        } else {
            return context.getColor(isDarkMode ? R.color.teal_200 : R.color.purple_500);
        }
    }

    /**
     * Foreground service that listens for active media-session changes and asks the widget to
     * refresh through ACTION_MEDIA_UPDATE.
     */
    public static class MediaMonitorService extends Service {
        public static final int DEFAULT_ID = 0;
        private static final String TAG = "MusicDiskNewTest";
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle("Music Widget");
            builder.setContentText("Monitoring media playback");
            builder.setSmallIcon(R.drawable.music_disk);
            builder.setPriority(Notification.PRIORITY_LOW);
            // Goes to the foreground as soon as it is created, with notification id 1 on a
            // low-importance channel.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The listener is added only once per service instance; later start commands just
            // return START_STICKY.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 1);
                try {
                    sessionManager.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    // Sends one refresh right away, because the listener reports only later
                    // changes.
                    broadcastMediaUpdate();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    // Without notification-listener access, the service stops and asks not to be
                    // restarted.
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Removes the foreground notification as the service ends.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        public final void broadcastMediaUpdate() {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Broadcasts only when at least one session is active; an empty list sends nothing.
            List<MediaController> controllers = sessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicDisk.class);
                intent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(intent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

    }

    /**
     * Returns the first active session the system lists, or null when there is none, the manager
     * is missing, or listener access is denied.
     */
    public static MediaController findActiveController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    return controllers.get(0);
                }
                Log.d(TAG, "No active media controllers found");
            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media controller", e);
            }
        } else {
            Log.w(TAG, "MediaSessionManager is null");
        }
        return null;
    }
}
