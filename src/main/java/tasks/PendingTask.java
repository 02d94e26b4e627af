package tasks;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;

/**
 * The delayed refresh that TicTacToeWidget keeps queued once (kind 1): when it runs, every placed
 * board is redrawn from the saved game.
 */
public final class PendingTask implements Runnable {
    private final int kind;
    private final Object target;
    private final Context context;

    public PendingTask(int kind, Object target, Context context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        // Any kind but 1 makes run do nothing; with kind 1, target must be a TicTacToeWidget or
        // the cast throws.
        if (kind == 1) {
            ((TicTacToeWidget) target).refreshAllWidgets(context);
        }
    }
}
