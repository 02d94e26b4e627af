package callbacks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;

/**
 * The scheduled redraw of MusicBarR (kind 0) and MusicLarge2 (kind 5): runs the widget's update
 * under its lock, then always clears its pending flag and task so the next schedule can queue.
 */
public final class PendingUpdateTask implements Runnable {
    public final Object provider;
    public final Context context;
    public final AppWidgetManager manager;
    public final int[] widgetIds;
    public final int kind;

    public PendingUpdateTask(Object provider, Context context, AppWidgetManager manager, int[] widgetIds, int kind) {
        this.provider = provider;
        this.context = context;
        this.manager = manager;
        this.widgetIds = widgetIds;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 means MusicBarR; every other kind is handled as MusicLarge2.
        if (kind == 0) {
            // The provider's lock is held, so this redraw does not overlap other code that takes
            // the same lock.
            synchronized (MusicBarR.updateLock) {
                try {
                    ((MusicBarR) provider).updateWidgets(context, manager, widgetIds);
                } catch (Exception e) {
                    // The failure is logged and swallowed, so it does not escape to the thread
                    // that runs the task.
                    Log.e("MusicBarRNewTest", "Error in scheduled update", e);
                } finally {
                    // The flags are cleared even when the update throws. Otherwise the pending
                    // flag would stay set after a failure.
                    MusicBarR.updatePending = false;
                    MusicBarR.pendingUpdate = null;
                }
            }
            return;
        }
        synchronized (MusicLarge2.lock) {
            try {
                ((MusicLarge2) provider).performUpdate(context, manager, widgetIds);
            } catch (Exception e) {
                Log.e("MusicLarge2NewTest", "Error in scheduled update", e);
            } finally {
                MusicLarge2.updatePending = false;
                MusicLarge2.pendingUpdate = null;
            }
        }
    }
}
