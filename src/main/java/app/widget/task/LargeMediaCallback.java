package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicLarge;

/**
 * Refreshes one widget instance whenever the watched media controller reports new metadata or
 * playback state.
 */
public final class LargeMediaCallback extends MediaController.Callback {

    public final MusicLarge musicLarge;

    public final int appWidgetId;

    public final AppWidgetManager appWidgetManager;

    public final Context context;

    public LargeMediaCallback(MusicLarge musicLarge, Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.musicLarge = musicLarge;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override // android.media.session.MediaController.Callback
    public final void onMetadataChanged(MediaMetadata mediaMetadata) {
        Log.d("MusicLargeNewasdasdTest", "Metadata changed, scheduling update");
        // Passes a one-element array so only this callback's widget is updated; false is passed
        // through unchanged to scheduleUpdate.
        this.musicLarge.scheduleUpdate(this.context, this.appWidgetManager, new int[]{this.appWidgetId}, false);
    }

    @Override // android.media.session.MediaController.Callback
    public final void onPlaybackStateChanged(PlaybackState playbackState) {
        Log.d("MusicLargeNewasdasdTest", "Playback state changed, scheduling update");
        // Playback changes take the same path as metadata changes, so both events cost a full
        // update.
        this.musicLarge.scheduleUpdate(this.context, this.appWidgetManager, new int[]{this.appWidgetId}, false);
    }
}
