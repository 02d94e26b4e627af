package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.activities.PhotoLoveActivity;
import com.renroza.nothing.widgetspro.activities.PhotoLoveActivityR;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;
import com.renroza.nothing.widgetspro.helper.CircularProgressCreator;

import java.util.concurrent.ConcurrentHashMap;

import androidx.concurrent.futures.ResolvableFuture;

import com.renroza.nothing.widgetspro.R;
/**
 * Runnable that carries out one of several widget jobs chosen by kind. Kinds 0 to 7 are polling
 * loops that refresh a music widget's progress about once a second until the running thread is
 * interrupted. Kind 8 and any higher value save a bitmap for a photo activity. The meaning of
 * owner, source, target and extra depends on kind, and each branch casts them to the types it
 * expects. Passing objects that don't match the kind fails with a ClassCastException when run()
 * starts.
 */
public final class WidgetUpdateTask2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object source;
    public final Object target;
    public final int id;
    public final Object extra;

    /**
     * Constructor for the polling kinds. Because it takes typed arguments, a wrong type fails at
     * the call site, not inside run(). The MediaController must belong to the session whose
     * progress the widget shows, and id must be one app widget id.
     */
    public WidgetUpdateTask2(AppWidgetProvider provider, MediaController controller, AppWidgetManager manager, int id, Context context, int kind) {
        this.kind = kind;
        this.owner = provider;
        this.source = controller;
        this.target = manager;
        this.id = id;
        this.extra = context;
    }

    /**
     * Untyped constructor. It is used by the photo kinds, where owner is the activity, source is a
     * Uri or null, target is an ImageView and extra is a ResolvableFuture. The caller must keep
     * these roles matched to kind.
     */
    public WidgetUpdateTask2(Object owner, Object source, int id, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
        this.id = id;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Fixes kind at 3, so a MusicLarge owner always reaches the branch that casts owner back to
     * MusicLarge.
     */
    public WidgetUpdateTask2(MusicLarge musicLarge, MediaController mediaController, Context context, AppWidgetManager appWidgetManager, int id) {
        this.kind = 3;
        this.owner = musicLarge;
        this.source = mediaController;
        this.extra = context;
        this.target = appWidgetManager;
        this.id = id;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once. Every branch then works with the same values for the
        // whole loop.
        Object source = this.source;
        Object extra = this.extra;
        Object owner = this.owner;
        Object target = this.target;
        int id = this.id;
        // Kind numbering here is not the same as in WidgetPlaybackCallback. For example, 4 means
        // MusicSimple here but MusicSimpleR there.
        switch (this.kind) {
            case 0: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicBarR2.mainHandler;
                try {
                    // The loop runs until the thread is interrupted. It only ends early if
                    // something it calls throws, so whoever starts this thread must interrupt it
                    // when the widget or session goes away.
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        // Progress is only pushed while the state is PlaybackState.STATE_PLAYING
                        // and metadata exists. When paused, stopped or without a session, the
                        // loop just sleeps and the widget keeps its last drawn value.
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            // The session reports the position at its last update time, so the
                            // live position is extrapolated. For example, position 60000 ms, speed
                            // 1.0 and 2500 ms since the update give 62500 ms. Speed 0 keeps the
                            // reported position, and speed 2.0 moves it twice as fast.
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            // Many players leave DURATION unset, which reads as 0. The guard below
                            // then keeps progress at 0 instead of dividing by zero.
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = 0;
                            if (duration > 0) {
                                // Multiplying before dividing keeps whole-percent precision. For
                                // example, 90000 * 100 / 180000 gives 50. Past the end of the
                                // track, extrapolation can push this above 100.
                                progress = (int) ((position * 100) / duration);
                            }
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                            new WidgetOptionsHelper(context, appWidgetOptions);
                            MusicBarR2.updateProgress(context, appWidgetManager, id, progress, position, duration);
                        }
                        // Sleeping here ties the refresh rate to one second. If interrupted during
                        // the sleep, control goes to the catch block.
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the code running this task can still see
                    // that the thread was asked to stop.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 1: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicDisk.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        // Same rules as kind 0: update only while playing, and progress is 0 when
                        // the duration is unknown.
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                            // DiskSizeOptions is built from the current widget options on every
                            // tick, so a resize takes effect within about a second. The first
                            // argument selects 0 for MusicDisk and 1 for MusicDiskR.
                            MusicDisk.updateProgress(context, appWidgetManager, id, progress, new DiskSizeOptions(0, context, appWidgetOptions));
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 2: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicDiskR.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                            MusicDiskR.updateProgress(context, appWidgetManager, id, progress, new DiskSizeOptions(1, context, appWidgetOptions));
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 3: {
                MediaController mediaController = (MediaController) source;
                Context context = (Context) extra;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Handler handler = MusicLarge.mainHandler;
                MusicLarge musicLarge = (MusicLarge) owner;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        // This kind does not compute a percentage. Once a second, while playing a
                        // track of known length, it asks MusicLarge to redraw just this widget id.
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            SystemClock.elapsedRealtime();
                            playbackState.getLastPositionUpdateTime();
                            playbackState.getPosition();
                            playbackState.getPlaybackSpeed();
                            if (metadata.getLong("android.media.metadata.DURATION") > 0) {
                                // The id is wrapped in a one-element array because scheduleUpdate
                                // takes the full id list that providers receive.
                                musicLarge.scheduleUpdate(context, appWidgetManager, new int[]{id}, false);
                            }
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 4: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicSimple.uiHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                            new WidgetSize(context, appWidgetOptions);
                            MusicSimple.updateProgress(context, appWidgetManager, id, progress, position, duration);
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 5: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicSimpleR.mainHandler;
                // Here the try sits inside the loop, but the behaviour matches the other kinds: an
                // interrupt during the sleep restores the flag and returns.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = 0;
                            if (duration > 0) {
                                progress = (int) ((position * 100) / duration);
                            }
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                            if (appWidgetOptions != null) {
                                int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
                                int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
                                appWidgetOptions.getInt("appWidgetMaxHeight");
                                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                int heightThreshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
                                int maxWidthForScaling = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
                                if (minHeight < heightThreshold) {
                                    Math.min(minWidth, maxWidthForScaling);
                                } else {
                                    Math.min(minWidth, minHeight);
                                }
                                float density = context.getResources().getDisplayMetrics().density;
                                float density2 = context.getResources().getDisplayMetrics().density;
                            }
                            // Applies a partial update, so only the progress-related views change
                            // and the rest of the widget layout is kept.
                            MusicSimpleR.partiallyUpdateProgress(context, appWidgetManager, id, progress, position, duration);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                return;
            }
            case 6: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicSmall.handler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                            // The last drawn percentage is kept per widget id in a shared map. The
                            // bitmap is rebuilt only when the whole-number percent changes, which
                            // for a four-minute track is about every 2.4 seconds.
                            ConcurrentHashMap widgetProgress = MusicSmall.widgetProgress;
                            // The default of -1 cannot equal any computed progress of 0 or more,
                            // so the first tick after a widget starts (or after its entry is
                            // removed) always draws.
                            Integer lastProgress = (Integer) widgetProgress.getOrDefault(id, -1);
                            if (progress != lastProgress.intValue() && Math.abs(progress - lastProgress.intValue()) >= 1) {
                                // The value is stored before drawing. If building or applying the
                                // views throws, this percentage is still treated as drawn.
                                widgetProgress.put(id, progress);
                                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                                // CoverBitmapHolder is built from the current options, so the size it
                                // provides reflects the widget's current size. The first argument
                                // selects 0 for MusicSmall and 1 for MusicSmallR.
                                CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(0, context, appWidgetOptions);
                                // The layout is chosen from the "material_you" preference each
                                // tick. It must match the layout the full update inflated, or the
                                // partial update targets the wrong view tree.
                                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false) ? R.layout.music_smallr_new_widget_material_you : R.layout.music_smallr_new_widget);
                                int themeColor = MusicSmall.getThemeColor(context);
                                Bitmap solidCircularProgressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, widgetMetrics.size, themeColor);
                                // A null or recycled bitmap is skipped rather than passed to
                                // RemoteViews. The partial update is still sent, but without the
                                // image it makes no visible change.
                                if (solidCircularProgressBitmap != null && !solidCircularProgressBitmap.isRecycled()) {
                                    remoteViews.setImageViewBitmap(R.id.circular_progress_bar, solidCircularProgressBitmap);
                                }
                                appWidgetManager.partiallyUpdateAppWidget(id, remoteViews);
                            }
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 7: {
                MediaController mediaController = (MediaController) source;
                AppWidgetManager appWidgetManager = (AppWidgetManager) target;
                Context context = (Context) extra;
                Handler handler = MusicSmallR.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        MediaMetadata metadata = mediaController.getMetadata();
                        if (!(playbackState == null || metadata == null || playbackState.getState() != PlaybackState.STATE_PLAYING)) {
                            long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = playbackState.getPosition() + (long) (playbackState.getPlaybackSpeed() * elapsed);
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                            ConcurrentHashMap widgetProgress = MusicSmallR.widgetProgress;
                            Integer lastProgress = (Integer) widgetProgress.getOrDefault(id, -1);
                            if (progress != lastProgress.intValue() && Math.abs(progress - lastProgress.intValue()) >= 1) {
                                // Same caching rule as kind 6, using MusicSmallR's own map, so the
                                // two providers never share progress entries.
                                widgetProgress.put(id, progress);
                                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
                                CoverBitmapHolder widgetMetrics = new CoverBitmapHolder(1, context, appWidgetOptions);
                                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false) ? R.layout.music_smallr_new_widget_material_you : R.layout.music_smallr_new_widget);
                                int themeColor = MusicSmallR.getThemeColor(context);
                                Bitmap solidCircularProgressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress, widgetMetrics.size, themeColor);
                                if (solidCircularProgressBitmap != null && !solidCircularProgressBitmap.isRecycled()) {
                                    remoteViews.setImageViewBitmap(R.id.circular_progress_bar, solidCircularProgressBitmap);
                                }
                                appWidgetManager.partiallyUpdateAppWidget(id, remoteViews);
                            }
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 8: {
                // Photo branch. It runs once with no loop, and id is passed through to
                // saveBitmapToFile.
                ImageView imageView = (ImageView) target;
                int flag = PhotoLoveActivity.defaultFlag;
                PhotoLoveActivity photoLoveActivity = (PhotoLoveActivity) owner;
                ResolvableFuture<String> savedPathFuture = (ResolvableFuture<String>) extra;
                Uri uri = (Uri) source;
                try {
                    // With a Uri, the full image is decoded from the content resolver. Without
                    // one, the bitmap currently shown in the ImageView is saved. Either way, the
                    // future receives whatever saveBitmapToFile returns.
                    savedPathFuture.set(uri != null ? photoLoveActivity.saveBitmapToFile(MediaStore.Images.Media.getBitmap(photoLoveActivity.getContentResolver(), uri), id) : photoLoveActivity.saveBitmapToFile(((BitmapDrawable) imageView.getDrawable()).getBitmap(), id));
                    return;
                } catch (Exception e) {
                    // Any failure, including an unreadable Uri or a drawable that is not a
                    // BitmapDrawable, is reported through setException instead of being thrown. Exactly
                    // one of set or setException is called.
                    savedPathFuture.setException(e);
                    return;
                }
            }
            // Every kind other than 0 to 8 lands here and is treated as the PhotoLoveActivityR
            // variant.
            default: {
                ImageView imageView = (ImageView) target;
                int flag = PhotoLoveActivityR.defaultFlag;
                PhotoLoveActivityR photoLoveActivityR = (PhotoLoveActivityR) owner;
                ResolvableFuture<String> savedPathFuture = (ResolvableFuture<String>) extra;
                Uri uri = (Uri) source;
                try {
                    savedPathFuture.set(uri != null ? photoLoveActivityR.saveBitmapToFile(MediaStore.Images.Media.getBitmap(photoLoveActivityR.getContentResolver(), uri), id) : photoLoveActivityR.saveBitmapToFile(((BitmapDrawable) imageView.getDrawable()).getBitmap(), id));
                    return;
                } catch (Exception e) {
                    savedPathFuture.setException(e);
                    return;
                }
            }
        }
    }
}
