package callbacks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;
import com.renroza.nothing.widgetspro.helper.CircularProgressCreator;

import java.util.concurrent.ConcurrentHashMap;

import app.widget.task.DiskSizeOptions;
import app.widget.task.WidgetSizeInfo;

/**
 * The progress thread of MusicBarR (kind 0) and MusicLarge2 (kind 4): about once a second, while
 * the session plays, it works out the percentage played (the reported position moved on by the
 * time since the session's last update) and, when the whole percentage changed, redraws only the
 * progress ring of the widget. It runs until its thread is interrupted.
 */
public final class MediaProgressTask implements Runnable {
    public final MediaController controller;
    public final int widgetId;
    public final AppWidgetManager manager;
    public final Context context;
    public final int kind;

    public MediaProgressTask(MediaController controller, int widgetId, AppWidgetManager manager, Context context, int kind) {
        this.controller = controller;
        this.widgetId = widgetId;
        this.manager = manager;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                PlaybackState state = controller.getPlaybackState();
                MediaMetadata metadata = controller.getMetadata();
                if (state != null && metadata != null && state.getState() == PlaybackState.STATE_PLAYING) {
                    // The state's position is only as fresh as its last update. Example: 30000 ms
                    // reported 2000 ms ago at speed 1.0 gives 32000 ms, and at speed 2.0 gives
                    // 34000 ms.
                    long elapsed = SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime();
                    long position = state.getPosition() + (long) (state.getPlaybackSpeed() * elapsed);
                    long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                    // A missing duration reads as 0 and shows 0%. Integer division floors: 32000
                    // of 200000 ms is 16%.
                    int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
                    // This map of the last drawn percentage per widget is shared with the
                    // provider. A widget not in it reads as -1, so the first pass always draws.
                    ConcurrentHashMap<Integer, Integer> widgetProgress = kind == 0 ? MusicBarR.widgetProgress : MusicLarge2.widgetProgress;
                    // Redrawing only on a whole-percent change bounds the work: a 200 s track
                    // redraws about every 2 s, not every second.
                    if (progress != widgetProgress.getOrDefault(widgetId, -1)) {
                        widgetProgress.put(widgetId, progress);
                        redraw(progress);
                    }
                }
                // The loop also sleeps while paused or without a session, so it keeps polling
                // until interrupted.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again for the code that owns the thread, since catching
            // the exception cleared it.
            Thread.currentThread().interrupt();
        }
    }

    private void redraw(int progress) {
        // The widget's current size options feed the stroke and ring size, so the ring follows a
        // resize.
        Bundle options = manager.getAppWidgetOptions(widgetId);
        boolean materialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        RemoteViews views;
        Bitmap ring;
        if (kind == 0) {
            views = new RemoteViews(context.getPackageName(), materialYou ? R.layout.music_bar_r_you : R.layout.music_bar_r);
            ring = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress,
                    new WidgetSizeInfo(1, context, options).strokeWidth, MusicBarR.getBackgroundColor(context));
        } else {
            views = new RemoteViews(context.getPackageName(), materialYou ? R.layout.music_large2_you : R.layout.music_large2);
            ring = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress,
                    new DiskSizeOptions(2, context, options).progressSize, MusicLarge2.getBackgroundColor(context));
        }
        // A null or recycled bitmap is not set; the partial update then carries no change.
        if (ring != null && !ring.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, ring);
        }
        // A partial update touches only the ring, leaving the title and other views of the last
        // full update in place.
        manager.partiallyUpdateAppWidget(widgetId, views);
    }
}
