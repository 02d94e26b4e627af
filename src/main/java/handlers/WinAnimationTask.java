package handlers;

import android.content.Context;
import android.os.Handler;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;

/**
 * Flashes TicTacToeWidget's winning line: the three cells are blanked and redrawn in turn, a few
 * times, ending with the marks shown.
 */
public final class WinAnimationTask implements Runnable {
    private static final int FLASHES = 6;
    private static final long FLASH_MS = 250;

    private final TicTacToeWidget widget;
    private final Context context;
    private final int[] cells;
    private final Handler handler;
    /**
     * Counts runs and is never reset, so a new task is needed for each win.
     */
    private int step;

    public WinAnimationTask(TicTacToeWidget widget, Context context, int[] cells, Handler handler) {
        this.widget = widget;
        this.context = context;
        this.cells = cells;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Steps 0 to 6 give seven runs. The cells are blanked on 0, 2 and 4 and shown on the rest,
        // so the line ends visible.
        boolean blank = step % 2 == 0 && step < FLASHES;
        TicTacToeWidget.updateBoardViews(widget, context, cells, blank);
        // The seventh run posts nothing more, so the animation stops after about 1.5 s without a
        // callback.
        if (step++ < FLASHES) {
            handler.postDelayed(this, FLASH_MS);
        }
    }
}
