package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;

/**
 * MediaController callback shared by several music widget providers. Metadata and playback state
 * changes both lead to a full scheduleUpdate for every id in widgetIds, and kind selects which
 * provider type the provider field is cast to.
 */
public final class WidgetPlaybackCallback extends MediaController.Callback {
    public final int kind;
    public final AppWidgetProvider provider;
    public final Context context;
    public final AppWidgetManager manager;
    public final int[] widgetIds;

    /**
     * The provider must be an instance of the class that kind selects below, or the first callback
     * throws a ClassCastException. widgetIds is stored as given, not copied, so later changes by
     * the caller show up here.
     */
    public WidgetPlaybackCallback(AppWidgetProvider provider, Context context, AppWidgetManager manager, int[] widgetIds, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.context = context;
        this.manager = manager;
        this.widgetIds = widgetIds;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata mediaMetadata) {
        // Both handlers ignore the argument they receive and always redraw from scratch, so a null
        // value still triggers an update.
        int i = 1;
        int[] widgetIds = this.widgetIds;
        AppWidgetManager manager = this.manager;
        Context context = this.context;
        AppWidgetProvider provider = this.provider;
        // Kinds map as 0 MusicBarR2, 1 MusicDisk, 2 MusicDiskR, 3 MusicSimple, 4 MusicSimpleR, 5
        // MusicSmall, and every other value MusicSmallR. This numbering differs from
        // WidgetUpdateTask2.
        switch (this.kind) {
            case 0: {
                Log.d("MusicBarR2NewTest", "Metadata changed, scheduling update");
                Handler handler = MusicBarR2.mainHandler;
                ((MusicBarR2) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 1: {
                Log.d("MusicDiskNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicDisk.mainHandler;
                ((MusicDisk) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 2: {
                // This uses the same log tag as kind 1, so MusicDisk and MusicDiskR lines cannot
                // be told apart by tag.
                Log.d("MusicDiskNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicDiskR.mainHandler;
                ((MusicDiskR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 3: {
                Log.d("MusicSimpleNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicSimple.uiHandler;
                ((MusicSimple) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 4: {
                Log.d("MusicSimpleNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicSimpleR.mainHandler;
                ((MusicSimpleR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 5: {
                Log.d("MusicSmallNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicSmall.handler;
                ((MusicSmall) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            // Any kind above 5 is treated as MusicSmallR.
            default: {
                Log.d("MusicSmallRNewTest", "Metadata changed, scheduling update");
                Handler handler = MusicSmallR.mainHandler;
                ((MusicSmallR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState playbackState) {
        int[] widgetIds = this.widgetIds;
        AppWidgetManager manager = this.manager;
        Context context = this.context;
        AppWidgetProvider provider = this.provider;
        // Same kind-to-provider mapping as onMetadataChanged. Both switches must be changed
        // together when a provider is added.
        switch (this.kind) {
            case 0: {
                Log.d("MusicBarR2NewTest", "Playback state changed, scheduling update");
                Handler handler = MusicBarR2.mainHandler;
                ((MusicBarR2) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 1: {
                Log.d("MusicDiskNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicDisk.mainHandler;
                ((MusicDisk) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 2: {
                Log.d("MusicDiskNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicDiskR.mainHandler;
                ((MusicDiskR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 3: {
                Log.d("MusicSimpleNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicSimple.uiHandler;
                ((MusicSimple) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 4: {
                Log.d("MusicSimpleNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicSimpleR.mainHandler;
                ((MusicSimpleR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            case 5: {
                Log.d("MusicSmallNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicSmall.handler;
                ((MusicSmall) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
            default: {
                Log.d("MusicSmallRNewTest", "Playback state changed, scheduling update");
                Handler handler = MusicSmallR.mainHandler;
                ((MusicSmallR) provider).scheduleUpdate(context, manager, widgetIds, false);
                return;
            }
        }
    }
}
