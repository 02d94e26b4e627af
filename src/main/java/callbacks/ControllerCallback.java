package callbacks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;

/**
 * Follows the active session for MusicBarR (kind 0) and MusicLarge2 (kind 4): a new track or a new
 * play state schedules the widget's (debounced) redraw.
 */
public final class ControllerCallback extends MediaController.Callback {
    public final Object provider;
    public final Context context;
    public final AppWidgetManager manager;
    public final int[] widgetIds;
    public final int kind;

    public ControllerCallback(Object provider, Context context, AppWidgetManager manager, int[] widgetIds, int kind) {
        this.provider = provider;
        this.context = context;
        this.manager = manager;
        this.widgetIds = widgetIds;
        this.kind = kind;
    }

    /**
     * Kind 0 means MusicBarR; every other kind is treated as MusicLarge2. The provider must be an
     * instance of the matching class, or the cast throws.
     */
    private void schedule(String what) {
        if (kind == 0) {
            Log.d("MusicBarRNewTest", what + " changed, scheduling update");
            ((MusicBarR) provider).scheduleUpdate(context, manager, widgetIds, false);
        } else {
            Log.d("MusicLarge2NewTest", what + " changed, scheduling update");
            ((MusicLarge2) provider).scheduleUpdate(context, manager, widgetIds, false);
        }
    }

    /**
     * A track change and a play or pause each go through the same schedule call, so a burst of
     * both is left to scheduleUpdate to combine.
     */
    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        schedule("Metadata");
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        schedule("Playback state");
    }
}
