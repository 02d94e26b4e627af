/*
 * A Runnable that carries out one delayed tic-tac-toe step against the widget's static board and
 * flags, then redraws every widget. Which step runs depends only on kind. The reset path also
 * writes TAP_TO_START as the game state in TicTacToePrefs.
 */
package handlers;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;

/**
 * TicTacToeWidget's delayed steps: kind 0 plays the computer's reply to the player's move; kind 1
 * ends a finished game and shows the tap-to-start screen again.
 */
public final class EditorActionListener implements Runnable {
    private final TicTacToeWidget widget;
    private final Context context;
    private final int kind;

    public EditorActionListener(TicTacToeWidget widget, Context context, int kind) {
        this.widget = widget;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only 0 is tested, so 1 and any other value take the reset path.
        if (kind == 0) {
            TicTacToeWidget.makeComputerMove();
            widget.finishTurn(context);
            TicTacToeWidget.saveBoard(context);
            // The thinking flag is cleared last, after the move has been applied, the turn
            // finished and the board saved.
            TicTacToeWidget.computerThinking = false;
        } else {
            TicTacToeWidget.resetBoard(context);
            context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit().putString("game_state", "TAP_TO_START").apply();
        }
        widget.refreshAllWidgets(context);
    }
}
