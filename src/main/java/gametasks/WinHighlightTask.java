package gametasks;

import android.content.Context;
import android.os.Handler;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget2;

/**
 * Flashes TicTacToeWidget2's winning line a few times, ending with the marks shown, then runs the
 * callback it was handed.
 */
public final class WinHighlightTask implements Runnable {
    private static final int FLASHES = 6;
    private static final long FLASH_MS = 250;

    private final TicTacToeWidget2 widget;
    private final Context context;
    private final int[] cells;
    private final Handler handler;
    private final Runnable callback;
    /**
     * Counts runs and is never reset, so each animation needs a new task.
     */
    private int step;

    public WinHighlightTask(TicTacToeWidget2 widget, Context context, int[] cells, Handler handler, Runnable callback) {
        this.widget = widget;
        this.context = context;
        this.cells = cells;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Steps 0 to 6 give seven runs. The cells are blanked on 0, 2 and 4 and shown on 1, 3, 5
        // and 6, so the marks stay visible at the end.
        boolean blank = step % 2 == 0 && step < FLASHES;
        TicTacToeWidget2.updateCellBackgrounds(widget, context, cells, blank);
        // Six reposts of 250 ms each mean the callback runs about 1.5 s after the first run.
        if (step++ < FLASHES) {
            handler.postDelayed(this, FLASH_MS);
        } else if (callback != null) {
            callback.run();
        }
    }
}
