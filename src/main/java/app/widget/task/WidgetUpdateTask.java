package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;

/**
 * One Runnable type serves several scheduled tasks; taskId picks the task and fixes the runtime
 * types of target and the three arguments, so a mismatched pair fails with ClassCastException in
 * run().
 */
public final class WidgetUpdateTask implements Runnable {
    // Selects which task run() performs; the meaning of the arguments depends on it
    public final int taskId;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public WidgetUpdateTask(Object target, Object firstArg, Object secondArg, Object thirdArg, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Runs a scheduled MusicSimple update under its class lock, then always clears the pending
     * flag and pending task.
     */
    private final void updateSimple() {
        MusicSimple musicSimple = (MusicSimple) this.target;
        Context context = (Context) this.firstArg;
        AppWidgetManager appWidgetManager = (AppWidgetManager) this.secondArg;
        int[] widgetIds = (int[]) this.thirdArg;
        Handler handler = MusicSimple.uiHandler;
        musicSimple.getClass();
        synchronized (MusicSimple.lock) {
            try {
                try {
                    // Exceptions are logged rather than rethrown so the finally block still resets
                    // the pending state and the handler thread survives.
                    musicSimple.performUpdate(context, appWidgetManager, widgetIds);
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "Error in scheduled update", e);
                }
            } finally {
                // Clearing these inside the lock lets the next scheduled update be queued; without
                // it a failed update would block all later ones.
                MusicSimple.updatePending = false;
                MusicSimple.pendingUpdate = null;
            }
        }
    }

    /**
     * Same pattern as updateSimple for MusicSimpleR, sharing its log tag.
     */
    private final void updateSimpleR() {
        MusicSimpleR musicSimpleR = (MusicSimpleR) this.target;
        Context context = (Context) this.firstArg;
        AppWidgetManager appWidgetManager = (AppWidgetManager) this.secondArg;
        int[] widgetIds = (int[]) this.thirdArg;
        Handler handler = MusicSimpleR.mainHandler;
        musicSimpleR.getClass();
        synchronized (MusicSimpleR.lock) {
            try {
                try {
                    musicSimpleR.performUpdate(context, appWidgetManager, widgetIds);
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "Error in scheduled update", e);
                }
            } finally {
                MusicSimpleR.updatePending = false;
                MusicSimpleR.pendingUpdate = null;
            }
        }
    }

    /**
     * Same pattern as updateSimple for MusicSmall.
     */
    private final void updateSmall() {
        MusicSmall musicSmall = (MusicSmall) this.target;
        Context context = (Context) this.firstArg;
        AppWidgetManager appWidgetManager = (AppWidgetManager) this.secondArg;
        int[] widgetIds = (int[]) this.thirdArg;
        Handler handler = MusicSmall.handler;
        musicSmall.getClass();
        synchronized (MusicSmall.lock) {
            try {
                try {
                    musicSmall.performUpdate(context, appWidgetManager, widgetIds);
                } catch (Exception e) {
                    Log.e("MusicSmallNewTest", "Error in scheduled update", e);
                }
            } finally {
                MusicSmall.updatePending = false;
                MusicSmall.pendingUpdate = null;
            }
        }
    }

    /**
     * Same pattern for MusicSmallR, but it locks updateLock.
     */
    private final void updateSmallR() {
        MusicSmallR musicSmallR = (MusicSmallR) this.target;
        Context context = (Context) this.firstArg;
        AppWidgetManager appWidgetManager = (AppWidgetManager) this.secondArg;
        int[] widgetIds = (int[]) this.thirdArg;
        Handler handler = MusicSmallR.mainHandler;
        musicSmallR.getClass();
        synchronized (MusicSmallR.updateLock) {
            try {
                try {
                    musicSmallR.performUpdate(context, appWidgetManager, widgetIds);
                } catch (Exception e) {
                    Log.e("MusicSmallRNewTest", "Error in scheduled update", e);
                }
            } finally {
                MusicSmallR.updatePending = false;
                MusicSmallR.pendingUpdate = null;
            }
        }
    }

    /**
     * Task ids 0 to 7 each run one music widget update.
     */
    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Task 0 expects a MusicBarR2 target, then Context, AppWidgetManager and the
                // widget id array.
                MusicBarR2 musicBarR2 = (MusicBarR2) this.target;
                Context context = (Context) this.firstArg;
                AppWidgetManager appWidgetManager = (AppWidgetManager) this.secondArg;
                int[] widgetIds = (int[]) this.thirdArg;
                Handler handler = MusicBarR2.mainHandler;
                musicBarR2.getClass();
                synchronized (MusicBarR2.lock) {
                    try {
                        try {
                            musicBarR2.updateWidgets(context, appWidgetManager, widgetIds);
                        } catch (Exception e) {
                            Log.e("MusicBarR2NewTest", "Error in scheduled update", e);
                        }
                    } finally {
                        MusicBarR2.updatePending = false;
                        MusicBarR2.pendingUpdate = null;
                    }
                }
                return;
            case 1:
                MusicDisk musicDisk = (MusicDisk) this.target;
                Context context2 = (Context) this.firstArg;
                AppWidgetManager appWidgetManager2 = (AppWidgetManager) this.secondArg;
                int[] widgetIds2 = (int[]) this.thirdArg;
                Handler handler2 = MusicDisk.mainHandler;
                musicDisk.getClass();
                synchronized (MusicDisk.lock) {
                    try {
                        try {
                            musicDisk.performUpdate(context2, appWidgetManager2, widgetIds2);
                        } catch (Exception e) {
                            Log.e("MusicDiskNewTest", "Error in scheduled update", e);
                        }
                        // Returning inside the try still runs finally, so the pending state is
                        // reset before run() exits and there is no fall-through into case 2.
                        return;
                    } finally {
                        MusicDisk.updatePending = false;
                        MusicDisk.pendingUpdate = null;
                    }
                }
            case 2:
                MusicDiskR musicDiskR = (MusicDiskR) this.target;
                Context context3 = (Context) this.firstArg;
                AppWidgetManager appWidgetManager3 = (AppWidgetManager) this.secondArg;
                int[] widgetIds3 = (int[]) this.thirdArg;
                Handler handler3 = MusicDiskR.mainHandler;
                musicDiskR.getClass();
                synchronized (MusicDiskR.lock) {
                    try {
                        try {
                            musicDiskR.updateWidgets(context3, appWidgetManager3, widgetIds3);
                        } catch (Exception e) {
                            // This case logs under the MusicDisk tag although it updates
                            // MusicDiskR.
                            Log.e("MusicDiskNewTest", "Error in scheduled update", e);
                        }
                        // Same early return as case 1; finally resets MusicDiskR pending state
                        // first.
                        return;
                    } finally {
                        MusicDiskR.updatePending = false;
                        MusicDiskR.pendingUpdate = null;
                    }
                }
            case 3:
                MusicLarge musicLarge = (MusicLarge) this.target;
                Context context4 = (Context) this.firstArg;
                AppWidgetManager appWidgetManager4 = (AppWidgetManager) this.secondArg;
                int[] widgetIds4 = (int[]) this.thirdArg;
                Handler handler4 = MusicLarge.mainHandler;
                musicLarge.getClass();
                // MusicLarge uses updateLock rather than lock, so other code touching its pending
                // state must hold the same monitor.
                synchronized (MusicLarge.updateLock) {
                    try {
                        try {
                            musicLarge.performUpdate(context4, appWidgetManager4, widgetIds4);
                        } catch (Exception e) {
                            Log.e("MusicLargeNewasdasdTest", "Error in scheduled update", e);
                        }
                        return;
                    } finally {
                        MusicLarge.updatePending = false;
                        MusicLarge.pendingUpdate = null;
                    }
                }
            case 4:
                updateSimple();
                return;
            case 5:
                updateSimpleR();
                return;
            case 6:
                updateSmall();
                return;
            case 7:
                updateSmallR();
                return;
            default:
                // No caller uses another id: the ids of this task are 0 to 7.
                return;
        }
    }
}
