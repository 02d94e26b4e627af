package listeners;

import android.content.Context;
import android.content.Intent;

import com.renroza.nothing.widgetspro.componants.game.SnakeWidget;

/**
 * SnakeWidget's game clock (kind 0): each tick sends GAME_UPDATE for the widget, which moves the
 * snake one cell, and posts the next tick. SnakeWidget removes it on pause and game over.
 */
public final class GameTicker implements Runnable {
    private static final long TICK_MS = 300;

    private final int appWidgetId;
    private final int kind;
    private final Context context;

    public GameTicker(int appWidgetId, int kind, Context context) {
        this.appWidgetId = appWidgetId;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        // The broadcast is explicit to SnakeWidget, so only that provider gets the tick; the id
        // extra says which game moves.
        Intent tick = new Intent(context, SnakeWidget.class).setAction("GAME_UPDATE").putExtra("appWidgetId", appWidgetId);
        context.sendBroadcast(tick);
        // The ticker re-posts itself every 300 ms until it is removed from uiHandler. Posting it
        // twice would make two chains and double the speed.
        SnakeWidget.uiHandler.postDelayed(this, TICK_MS);
    }
}
