package tasks;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget2;

/**
 * The delayed refresh that TicTacToeWidget2 keeps queued once (kind 6): when it runs, every placed
 * two-player board is redrawn from the saved game.
 */
public final class RefreshTask implements Runnable {
    private final Object target;
    private final Context context;
    private final int kind;
    private final boolean flag;

    public RefreshTask(Object target, Context context, int kind, boolean flag) {
        this.target = target;
        this.context = context;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Only kind 6 does anything; then target must be a TicTacToeWidget2, and context is the
        // one refreshWidget redraws with.
        if (kind == 6) {
            ((TicTacToeWidget2) target).refreshWidget(context);
        }
    }
}
