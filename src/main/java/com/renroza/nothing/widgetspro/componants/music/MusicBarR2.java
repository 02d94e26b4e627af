package com.renroza.nothing.widgetspro.componants.music;

import widgetids.WidgetUtils;
import app.widget.task.WidgetUpdateTask2;
import app.widget.task.SessionsChangedListener;
import app.widget.task.WidgetOptionsHelper;
import app.widget.task.WidgetPlaybackCallback;
import app.widget.task.WidgetUpdateTask;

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

import androidx.core.app.NotificationCompat;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MusicBarR2 extends AppWidgetProvider {

    /**
     * All updates are posted to the main looper, so the widget task and the delayed-batch timer
     * run on the UI thread and not on the broadcast caller's thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in ms of the last successful music-app launch, shared by all widgets; launchMusicApp
     * uses it for its 5-second cooldown.
     */
    public static long lastLaunchTime = 0;

    /**
     * Guards pendingUpdate and updatePending, and the progress-thread swap in updateWidgets;
     * onReceive also holds it while handling every action.
     */
    public static final Object lock = new Object();
    public static WidgetUpdateTask pendingUpdate = null;
    /**
     * Set true whenever a task is scheduled; while true, further non-immediate requests are
     * dropped.
     */
    public static volatile boolean updatePending = false;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("MusicBarR2NewTest", "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));
        ServiceHelper.startServiceIfNotStarted(context, MusicBarR2.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);  // true for immediate update
    }




    /**
     * Coalesces widget refreshes into one pending task. An immediate request always replaces
     * whatever is pending and runs at the next looper turn. A delayed request is ignored while
     * another update is pending, so a burst of media-change broadcasts yields a single refresh.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d("MusicBarR2NewTest", "Update already pending, skipping");
                return;
            }

            // Cancel the previous task before replacing it, so at most one update task is ever
            // queued on the handler.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
            }

            // The task covers the id array given now; ids from a dropped or cancelled request are
            // only refreshed if this array includes them.
            pendingUpdate = new WidgetUpdateTask(this, context, appWidgetManager, appWidgetIds, 0);
            updatePending = true;

            if (immediate) {
                Log.d("MusicBarR2NewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicBarR2NewTest", "Scheduling delayed update");
                // Delayed path: media broadcasts arriving within 500 ms fold into this one task.
                mainHandler.postDelayed(pendingUpdate, 500); // Batch updates within 500ms
            }
        }
    }

    /**
     * Per-widget state keyed by appWidgetId. A thread is held weakly so the map alone does not
     * keep a finished thread alive.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> progressThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> callbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Last progress percentage (0-100) recorded for each widget; -1 is used as the "none yet"
     * default when reading.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();

    /**
     * Rebuilds and pushes the full layout for each id. With listener access granted it shows
     * controls, restarts the progress thread and re-registers the playback callback. Without
     * access it shows only the permission prompt.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicBarR2NewTest", "Performing update for widget ID: " + appWidgetId);


            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetOptionsHelper widgetHelper = new WidgetOptionsHelper(context, options);
            // Returns the locked layout when the widget is not purchased; the remaining calls
            // still run against that layout.
            RemoteViews remoteView = buildLayout(context, appWidgetId);


            applyLayoutSizes(remoteView, widgetHelper);


            // Media-session access depends on this app being an enabled notification listener. The
            // setting is one string listing the enabled components, so a substring match on the
            // package name is the check. A null setting counts as not granted.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            boolean isMusicPermissionGranted = (enabledListeners != null && enabledListeners.contains(context.getPackageName()));

            Log.d("MusicBarR2NewTest", "isMusicPermissionGranted: " + isMusicPermissionGranted + ", enabledListeners: " + enabledListeners);
            Log.d("MusicBarR2NewTest", "Permission status for widget ID " + appWidgetId + ": " + isMusicPermissionGranted);

            if (isMusicPermissionGranted) {
                remoteView.setViewVisibility(R.id.music_bar_container_widget, View.VISIBLE);
                remoteView.setViewVisibility(R.id.music_progress_left_boundary, View.VISIBLE);
                remoteView.setViewVisibility(R.id.album_art_container, View.VISIBLE);
                remoteView.setViewVisibility(R.id.music_progress_left, View.VISIBLE);
                remoteView.setViewVisibility(R.id.music_title, View.VISIBLE);
                remoteView.setViewVisibility(R.id.music_artist, View.VISIBLE);
                remoteView.setViewVisibility(R.id.vol_up_button, View.VISIBLE);
                remoteView.setViewVisibility(R.id.vol_down_button, View.VISIBLE);
                remoteView.setViewVisibility(R.id.previous_button, View.VISIBLE);
                remoteView.setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                remoteView.setViewVisibility(R.id.next_button, View.VISIBLE);
                remoteView.setViewVisibility(R.id.permission_prompt_text1, View.GONE);
                Log.d("MusicBarR2NewTest", "Showing music controls for widget ID: " + appWidgetId);

                setupButtons(context, remoteView);

                // MediaMonitorService keeps a session listener alive so track changes trigger
                // ACTION_MEDIA_UPDATE broadcasts even when no widget update is running.
                context.startForegroundService(new Intent(context, MediaMonitorService.class));
                Log.d("MusicBarR2NewTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // Only the first active session is used; with several players, the other sessions
                // are ignored.
                MediaController mediaController = findActiveController(context);
                if (mediaController != null) {
                    Log.d("MusicBarR2NewTest", "Media controller found, updating media info");

                    remoteView.setViewVisibility(R.id.music_title, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.music_artist, View.VISIBLE);

                    updateMediaInfo(context, remoteView, mediaController, widgetHelper, appWidgetId);

                    // Manage progress thread
                    synchronized (lock) {
                        WeakReference<Thread> existingThread = progressThreads.get(appWidgetId);
                        if (existingThread != null) {
                            Thread thread = existingThread.get();
                            if (thread != null && thread.isAlive()) {
                                thread.interrupt();
                            }
                            progressThreads.remove(appWidgetId);
                        }
                    }

                    // The new thread is started outside the lock; only the removal of the old one
                    // is synchronized.
                    Thread progressThread = new Thread(new WidgetUpdateTask2(this, mediaController, appWidgetManager, appWidgetId, context, 0));
                    progressThread.start();
                    progressThreads.put(appWidgetId, new WeakReference<>(progressThread));

                    // Manage callback
                    WidgetPlaybackCallback playbackCallback = new WidgetPlaybackCallback(this, context, appWidgetManager, appWidgetIds, 0);
                    MediaController.Callback existingCallback = callbacks.get(appWidgetId);
                    MediaController previousController = callbackControllers.get(appWidgetId);
                    // Unregister the previous callback first, so repeated updates do not pile up
                    // callbacks. It is removed from the controller it was registered on.
                    if (existingCallback != null) {
                        (previousController != null ? previousController : mediaController).unregisterCallback(existingCallback);
                    }
                    mediaController.registerCallback(playbackCallback);
                    callbacks.put(appWidgetId, playbackCallback);
                    callbackControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d("MusicBarR2NewTest", "No media controller found, resetting widget state");

                    // Controls stay visible with placeholder text and a play icon; tapping play
                    // with no session goes to launchMusicApp.
                    remoteView.setViewVisibility(R.id.music_title, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.music_artist, View.VISIBLE);

                    showEmptyState(remoteView);
                }
            } else {
                remoteView.setViewVisibility(R.id.permission_prompt_text1, View.VISIBLE);
                Log.d("MusicBarR2NewTest", "Showing permission prompt for widget ID: " + appWidgetId);

                Intent intent = MainActivity.createIntent(context, MusicBarR2.class.getName(), "NOTIFICATION_LISTENER");
                // Using appWidgetId as the request code gives each widget its own PendingIntent.
                // With a shared code, FLAG_UPDATE_CURRENT would make all widgets share one intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                remoteView.setOnClickPendingIntent(R.id.permission_prompt_text1, pendingIntent);
                Log.d("MusicBarR2NewTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }
            // Every branch pushes the full layout, which replaces whatever the host showed before,
            // including earlier partial updates.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            Log.d("MusicBarR2NewTest", "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Copies the sizes computed by WidgetOptionsHelper into the layout, all in dp. Start and top
     * margins of the progress bar are derived from content padding. For example, padding 20 gives
     * a start margin of 22 and a top margin of 18, since the int casts truncate. Button spacing 10
     * gives 13 dp on the outer sides of previous and next.
     */
    public static void applyLayoutSizes(RemoteViews view, WidgetOptionsHelper widgetHelper) {
        view.setViewLayoutHeight(R.id.music_bar_container_widget, widgetHelper.getFullWidgetCalculatedHeight(), TypedValue.COMPLEX_UNIT_DIP);
        float albumArtSize = widgetHelper.getAlbumArtSize();
        view.setViewLayoutWidth(R.id.album_art_container, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.album_art_container, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        float buttonSize = widgetHelper.getButtonSize();
        view.setViewLayoutWidth(R.id.music_icon, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.music_icon, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.music_progress_left, widgetHelper.getProgressBarLength(), TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.music_progress_left, widgetHelper.getProgressBarThickness(), TypedValue.COMPLEX_UNIT_DIP);
        int expandBy = (int) (widgetHelper.getContentPadding() * 1.1F);
        int shrinkBy = (int) (widgetHelper.getContentPadding() * 0.9F);
        view.setViewLayoutMargin(R.id.music_progress_left, RemoteViews.MARGIN_START, expandBy, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutMargin(R.id.music_progress_left, RemoteViews.MARGIN_TOP, shrinkBy, TypedValue.COMPLEX_UNIT_DIP);
        float buttonMarginBy = widgetHelper.getButtonSpacing() * 1.3F;
        view.setViewLayoutMargin(R.id.previous_button, RemoteViews.MARGIN_END, buttonMarginBy, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutMargin(R.id.next_button, RemoteViews.MARGIN_START, buttonMarginBy, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.previous_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.previous_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.next_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.next_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.play_pause_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.play_pause_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.vol_up_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.vol_up_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.vol_down_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.vol_down_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.album_art_background, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.album_art_background, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutWidth(R.id.album_art, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        view.setViewLayoutHeight(R.id.album_art, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Picks the layout from the default preferences. An unpurchased widget gets the locked layout
     * with a store link and nothing else. Otherwise it gets the Material You or plain layout, with
     * the whole bar opening the music app.
     */
    public static RemoteViews buildLayout(Context context, int appWidgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPurchased = sp.getBoolean("MusicBarR2", false);
        boolean isMaterialYouEnabled = sp.getBoolean("material_you", false);

        Log.d("MusicBarR2NewTest", "getAppropriateLayout: isLicensed=" + isPurchased + ", usesMaterialYou=" + isMaterialYouEnabled);

        RemoteViews remoteViews;

        if (!isPurchased) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_locked);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

            // Request code 0 is shared by all locked widgets; they all carry the same store
            // intent, so sharing is harmless.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.buy_widget_text, pendingIntent);

            Log.d("MusicBarR2NewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
            return remoteViews;
        }

        int layoutRes = isMaterialYouEnabled ? R.layout.musicbar_widget_material : R.layout.musicbar_widget_non_material;
        remoteViews = new RemoteViews(context.getPackageName(), layoutRes);
        // Per-widget app choice is stored under "music_app_<id>" in a separate preference file
        // from the purchase and theme flags.
        sp = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String preferredApp = sp.getString("music_app_" + appWidgetId, null);
        // getLaunchIntentForPackage returns null when the stored package has no launcher entry or
        // is not installed. With no stored choice, the system's music-category selector is used
        // instead.
        Intent launchIntent = preferredApp != null
                ? context.getPackageManager().getLaunchIntentForPackage(preferredApp)
                : Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);

        // If no launch intent is available, the bar is left without a click action instead of
        // failing.
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.music_bar_container_widget, pendingIntent);
            Log.d("MusicBarR2NewTest", "Music intent set for widget ID: " + appWidgetId + ", package: " + preferredApp);
        } else {
            Log.w("MusicBarR2NewTest", "No music intent available for widget ID: " + appWidgetId);
        }
        return remoteViews;
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUtils.releaseMediaWidgets(context, MediaMonitorService.class, progressThreads, callbacks, callbackControllers);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("MusicBarR2NewTest", "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        // Size or option changes bypass batching so the layout resizes at once.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);  // Immediate for config changes
    }



    /**
     * Placeholder shown when there is no controller, or when metadata or playback state is
     * missing. The title and artist views must be visible for this text to appear.
     */
    public static void showEmptyState(RemoteViews remoteView) {
        remoteView.setTextViewText(R.id.music_title, "No Music Playing");
        remoteView.setTextViewText(R.id.music_artist, "Tap to Play");
        remoteView.setImageViewResource(R.id.play_pause_button, R.drawable.ic_play_arrow);
        remoteView.setImageViewResource(R.id.album_art, R.drawable.music_player_02);
    }


    // Scales the bitmap to fit targetSize, keeping its aspect ratio
    private static Bitmap getSafeBitmap(Bitmap originalBitmap, int targetSize) {
        // Fits the bitmap inside a targetSize square. For example, 600x300 with a target of 150
        // gives scale 0.25 and a 150x75 result. Any failure, such as a zero target size, returns
        // null; the caller checks for that.
        try {
            int originalWidth = originalBitmap.getWidth();
            int originalHeight = originalBitmap.getHeight();
            float scale = Math.min((float) targetSize / originalWidth, (float) targetSize / originalHeight);
            int newWidth = Math.round(originalWidth * scale);
            int newHeight = Math.round(originalHeight * scale);
            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        } catch (Exception e) {
            Log.e("MusicBarR2NewTest", "Error resizing bitmap", e);
            return null;
        }
    }

    /**
     * All five buttons broadcast back to this provider, where onReceive dispatches on the action
     * string. The request codes 0-4 are fixed per button and shared by every widget instance, so
     * these intents are not widget-specific.
     */
    public static void setupButtons(Context context, RemoteViews remoteView) {
        Intent playIntent = new Intent(context, MusicBarR2.class);
        playIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        // These action strings must match the cases in onReceive exactly, or the taps are silently
        // ignored.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.play_pause_button, playPendingIntent);

        Intent nextIntent = new Intent(context, MusicBarR2.class);
        nextIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);

        Intent prevIntent = new Intent(context, MusicBarR2.class);
        prevIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.previous_button, prevPendingIntent);

// Volume Up
        Intent volumeUpIntent = new Intent(context, MusicBarR2.class);
        volumeUpIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");
        PendingIntent volumeUpPendingIntent = PendingIntent.getBroadcast(context, 3, volumeUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.vol_up_button, volumeUpPendingIntent);

// Volume Down
        Intent volumeDownIntent = new Intent(context, MusicBarR2.class);
        volumeDownIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");
        PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(context, 4, volumeDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.vol_down_button, volumeDownPendingIntent);
        Log.d("MusicBarR2NewTest", "Buttons set up with PendingIntents");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Call super first so the standard widget broadcasts still reach onUpdate and
        // onAppWidgetOptionsChanged; the custom actions then fall through to the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Broadcasts without an action carry nothing to dispatch.
        if (action == null) {
            Log.w("MusicBarR2NewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicBarR2NewTest", "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MusicBarR2.class));
        // Button intents carry no widget id, so actions act on the first placed instance. When
        // none is placed, -1 is used to read the options.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController mediaController = findActiveController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetOptionsHelper widgetHelper = new WidgetOptionsHelper(context, options);
        // The whole dispatch is serialized with scheduleUpdate and the progress-thread swap
        // through the shared lock.
        synchronized (lock) {

            switch (action) {
          case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, widgetHelper);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    if (mediaController != null) {
                        Log.d("MusicBarR2NewTest", "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        // The layout is rebuilt right after the skip request, so the shown
                        // metadata may still be that of the previous track. The playback callback
                        // or a later media update corrects it.
                        RemoteViews nextView = buildLayout(context, appWidgetIds[0]);

                        setupButtons(context, nextView);
                        applyLayoutSizes(nextView, widgetHelper);
                        updateMediaInfo(context, nextView, mediaController, widgetHelper, appWidgetIds[0]);
                        // One view built from the first widget's options is pushed to every
                        // instance.
                        appWidgetManager.updateAppWidget(appWidgetIds, nextView);
                    } else {
                        Log.w("MusicBarR2NewTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (mediaController != null) {
                        Log.d("MusicBarR2NewTest", "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        RemoteViews prevView = buildLayout(context, appWidgetIds[0]);

                        setupButtons(context, prevView);
                        applyLayoutSizes(prevView, widgetHelper);
                        updateMediaInfo(context, prevView, mediaController, widgetHelper, appWidgetIds[0]);
                        appWidgetManager.updateAppWidget(appWidgetIds, prevView);
                    } else {
                        Log.w("MusicBarR2NewTest", "No media controller for previous action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP":
                    AudioManager audioManagerUp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerUp != null) {
                        // FLAG_SHOW_UI shows the system volume panel. adjustVolume acts on the
                        // stream the system considers active.
                        audioManagerUp.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        Log.d("MusicBarR2NewTest", "Volume increased");
                    } else {
                        Log.w("MusicBarR2NewTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN":
                    AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManagerDown != null) {
                        audioManagerDown.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        Log.d("MusicBarR2NewTest", "Volume decreased");
                    } else {
                        Log.w("MusicBarR2NewTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    // Media-change broadcasts use the batched path so rapid session changes
                    // produce one refresh.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false); // Batch non-configuration updates
                    break;

            }
        }
    }

    /**
     * Returns the first active session visible to this app's notification listener, or null.
     * getActiveSessions throws SecurityException when the listener is not enabled; that case is
     * logged and treated like "no session".
     */
    public static MediaController findActiveController(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d("MusicBarR2NewTest", "Active media controller found");
                    return controllers.get(0);
                }
                Log.d("MusicBarR2NewTest", "No active media controllers found");
            } catch (SecurityException e) {
                Log.e("MusicBarR2NewTest", "Permission denied for media controller", e);
            }
        } else {
            Log.w("MusicBarR2NewTest", "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * Play/pause toggle. With no controller or a stopped session, it launches the music app
     * instead. Playing pauses; any other state, such as paused or buffering, calls play. With a
     * null playback state it does nothing but re-push the layout.
     */
    public static void handlePlayPause(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId, WidgetOptionsHelper widgetHelper) {
        RemoteViews updatedViews = buildLayout(context, appWidgetId);

        setupButtons(context, updatedViews);
        applyLayoutSizes(updatedViews, widgetHelper);
        // Method to handle play/pause action

        if (mediaController == null) {
            Log.d("MusicBarR2NewTest", "No media controller, launching music app");
            launchMusicApp(context, appWidgetId);
        } else {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicBarR2NewTest", "Media stopped, launching music app");
                    launchMusicApp(context, appWidgetId);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicBarR2NewTest", "Pausing media");
                    mediaController.getTransportControls().pause();

                } else {
                    Log.d("MusicBarR2NewTest", "Playing media");
                    mediaController.getTransportControls().play();

                }
                // The state is read right after the transport call, so the icon may show the state
                // from before the toggle until the playback callback fires.
                updateMediaInfo(context, updatedViews, mediaController, widgetHelper, appWidgetId);


            }
        }
        // Pushed even when no media info was set, so buttons and sizes are always reapplied.
        appWidgetManager.updateAppWidget(appWidgetIds, updatedViews);
    }
    /**
     * Opens the widget's preferred music app, or the system music selector. Launches are throttled
     * to one per 5000 ms across all widgets. The cooldown starts only after startActivity
     * succeeds, so a failed launch can be retried at once.
     */
    public static void launchMusicApp(Context context, int appWidgetId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicBarR2NewTest", "Music app launch prevented - cooldown period");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String preferredApp = sp.getString("music_app_" + appWidgetId, null);

        Intent launchIntent = preferredApp != null
                ? context.getPackageManager().getLaunchIntentForPackage(preferredApp)
                : Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);

        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
                lastLaunchTime = currentTime;
                Log.d("MusicBarR2NewTest", "Launched music app: " + preferredApp);
            } catch (Exception e) {
                Log.e("MusicBarR2NewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicBarR2NewTest", "No music app intent available");
        }
    }

    /**
     * Records the progress percentage for a widget and sends a partial update. The RemoteViews
     * here carries no view changes.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int progress, long position, long duration) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.music_bar_new);

        formatTime(position);
        formatTime(duration);

        Integer lastProgress = progressByWidget.getOrDefault(appWidgetId, -1);
        // With ints, a difference of at least 1 already implies inequality. For example, last 41
        // and now 42 stores 42, while 42 again stores nothing. The first call compares against the
        // default of -1.
        boolean shouldUpdateLeft = progress != lastProgress && Math.abs(progress - lastProgress) >= 1; // Update at least 1% progress



        if (shouldUpdateLeft) {
            progressByWidget.put(appWidgetId, progress);

        }

        // A partial update merges into the current layout instead of replacing it.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
    }

    // Formats a time as m:ss; the text is not used
    public static void formatTime(long timeMs) {
        long seconds = (timeMs / 1000) % 60;
        long minutes = (timeMs / 1000) / 60;
        String.format("%d:%02d", minutes, seconds);
    }


    /**
     * Fills title, artist, play/pause icon and album art from the controller. It requires both
     * metadata and playback state; if either is null, it falls back to the empty state.
     */
    public static void updateMediaInfo(Context context, RemoteViews remoteView, MediaController mediaController, WidgetOptionsHelper widgetHelper, int appWidgetId) {
        android.media.MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState playbackState = mediaController.getPlaybackState();
        if (metadata != null && playbackState != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            // The title is cut to 15 chars plus "...", so a 20-char title shows as 18 chars. The
            // artist limit is 25.
            if (title != null && title.length() > 15) {
                title = title.substring(0, 15) + "...";
            }
            if (artist != null && artist.length() > 25) {
                artist = artist.substring(0, 25) + "...";
            }
            remoteView.setTextViewText(R.id.music_title, title != null ? title : "No Music Playing");
            remoteView.setTextViewText(R.id.music_artist, artist != null ? artist : "Tap to Play");
            Log.d("MusicBarR2NewTest", "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
            remoteView.setImageViewResource(R.id.play_pause_button, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
            Log.d("MusicBarR2NewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                // Art is scaled to the full widget height in dp, which also bounds the bitmap size
                // sent through RemoteViews.
                int albumArtSize = widgetHelper.getFullWidgetCalculatedHeight();
                Bitmap resizedAlbumArt = getSafeBitmap(albumArt, albumArtSize);
                if (resizedAlbumArt != null && !resizedAlbumArt.isRecycled()) {
                    remoteView.setImageViewBitmap(R.id.album_art, resizedAlbumArt);
                }
            } else {
                // Without embedded art the default artwork is restored, so a previous track's
                // cover does not persist.
                remoteView.setImageViewResource(R.id.album_art, R.drawable.music_player_02);
            }

            boolean materialYouEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            int leftColor;
            if (materialYouEnabled) {
                leftColor = context.getColor(isDarkMode ? R.color.circle_dark_green_protected : R.color.circle_dark_red_protected);
            } else {
                leftColor = context.getColor(isDarkMode ? R.color.circle_dark_green : R.color.circle_dark_red);
            }
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = playbackState.getPosition();
            // Integer percentage. For example, position 90000 and duration 240000 gives 37,
            // truncated. A missing or zero duration gives 0. Position is the last reported value
            // and does not include time elapsed since then.
            int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
            formatTime(position);
            formatTime(duration);
            progressByWidget.put(appWidgetId, progress);
            Log.d("MusicBarR2NewTest", "Updated progress for widget ID " + appWidgetId + ": " + progress);
        } else {
            Log.d("MusicBarR2NewTest", "Metadata or playback state is null, resetting widget");
            showEmptyState(remoteView);
        }
    }

    /**
     * Foreground service that watches active media sessions. On start and on session changes, it
     * asks the widget to refresh through ACTION_MEDIA_UPDATE.
     */
    public static class MediaMonitorService extends Service {
        public SessionsChangedListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            // The channel must exist before startForeground uses its id; recreating an existing
            // channel is harmless.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            getSystemService(NotificationManager.class).createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_widget_service")
                    .setContentTitle("Music Widget")
                    .setContentText("Monitoring media playback")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            // Entering the foreground in onCreate keeps the service running while playback is
            // monitored; id 1 identifies this notification.
            startForeground(1, builder.build());
            Log.d("MusicBarR2NewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);

            // The listener is registered only once per service instance; later start commands
            // return without re-registering.
            if (sessionListener == null) {
                sessionListener = new SessionsChangedListener(this, 0);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(
                            sessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );
                    // Sends an initial refresh so the widget reflects sessions that were already
                    // active before the listener existed.
                    broadcastMediaUpdate();
                    Log.d("MusicBarR2NewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicBarR2NewTest", "Permission denied for media session listener", e);
                    // Without listener access the service cannot monitor anything, so it stops and
                    // asks not to be restarted.
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }

            // START_STICKY lets the system recreate the service after it is killed.
            return START_STICKY;
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
                // Removal failures are logged, and the field is cleared anyway so the service can
                // finish shutting down.
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicBarR2NewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicBarR2NewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicBarR2NewTest", "MediaMonitorService destroyed");
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sends the refresh broadcast only when at least one session is active. The explicit
         * component makes sure it reaches this provider and goes through the batched update path.
         */
        public final void broadcastMediaUpdate() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class)
            );
            if (!controllers.isEmpty()) {
                Intent broadcastIntent = new Intent(getApplicationContext(), MusicBarR2.class);
                broadcastIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(broadcastIntent);
                Log.d("MusicBarR2NewTest", "Sent media update broadcast");
                Log.d("MusicBarR2NewTest", "Active media session found, broadcasting update");

            }
        }
    }
}
