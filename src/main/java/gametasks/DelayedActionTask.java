package gametasks;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget2;

/**
 * TicTacToeWidget2's delayed steps: kind 0 ends the game after the winning line has flashed;
 * kind 1 clears the finished game and shows the tap-to-start screen again.
 */
public final class DelayedActionTask implements Runnable {
    private final TicTacToeWidget2 widget;
    private final Context context;
    private final int kind;

    public DelayedActionTask(TicTacToeWidget2 widget, Context context, int kind) {
        this.widget = widget;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            widget.endGame(context);
        } else {
            TicTacToeWidget2.resetGame(context);
            // This is written after resetGame, so the state is TAP_TO_START whatever resetGame
            // stored. apply() updates memory at once, so refreshWidget reads it.
            context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE).edit()
                    .putString("game_state2", "TAP_TO_START").apply();
            widget.refreshWidget(context);
        }
    }
}
