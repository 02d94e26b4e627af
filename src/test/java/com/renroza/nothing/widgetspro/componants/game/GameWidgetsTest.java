/*
 * Plays the game widgets (dice, spinner, both tic-tac-toe boards, snake with its control pad, and
 * the dino) by placing them in a WidgetHost, tapping their views and advancing the main looper's
 * clock so that frame handlers and delayed moves run. Results are read from the rendered views and
 * from the shared preferences and static fields where the widgets keep their game state. Static
 * fields outlive a single test, so setUp resets the ones the tests depend on; tests that act out a
 * new process clear handlers or boards themselves. Each test unlocks only the widgets it places,
 * and started services are matched by class to see which sound a tap asked for.
 */
package com.renroza.nothing.widgetspro.componants.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.DinoGameActivity;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.DiceSoundService;
import com.renroza.nothing.widgetspro.services.SoundService2;

import java.time.Duration;
import java.util.Arrays;

import listeners.ButtonClickListener3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The game widgets placed through their manifest receivers and played by taps, behind the unlock each test sets itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class GameWidgetsTest {
    private Application app;
    /**
     * One host per test: tap and every place call go through it, so widgets placed in the same
     * test get successive ids.
     */
    private WidgetHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new WidgetHost(app);
        // static game state lives as long as the process: each test starts a new game
        TicTacToeWidget.gameOver = false;
        TicTacToeWidget.computerThinking = false;
        TicTacToeWidget2.gameOver = false;
        // Clearing the ticker means no snake test begins with a ticker left over from an earlier
        // test.
        SnakeWidget.gameTicker = null;
    }

    /**
     * The key is the widget's simple class name as passed by each test, spelling included (e.g.
     * "SpinerWidget").
     */
    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    /**
     * Idles without moving the clock, so only work already due runs. It returns a freshly fetched
     * view because the update that follows a tap may have replaced the old one.
     */
    private View tap(int widgetId, int viewId) {
        host.view(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host.view(widgetId);
    }

    private void wait(int millis) {
        // idleFor advances the looper's fake clock by millis and runs everything due in that
        // window, so a 2000 ms roll finishes without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent startedService(Class<?> service) {
        // Takes started services off the queue in order and drops those of other classes until one
        // of the given class turns up, or returns null when the queue is empty. Each call consumes
        // what it reads, so a later call sees only services started afterwards.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void diceTapRollsWithItsSoundAndSettlesOnTheRolledFace() throws Exception {
        unlock("DiceWidget");
        int id = host.place(DiceWidget.class);
        tap(id, R.id.widget_container);

        assertEquals("ACTION_PLAY_DICE_ROLL_SOUND", startedService(DiceSoundService.class).getAction());
        SharedPreferences flags = app.getSharedPreferences("DiceWidget", 0);
        assertTrue(flags.getBoolean("isSpinning", false));
        tap(id, R.id.widget_container); // a tap while rolling is dropped
        // null: the first roll's sound intent was already consumed above, and the tap during the
        // roll started no new one.
        assertEquals(null, startedService(DiceSoundService.class));

        wait(2000);
        ImageView face = host.view(id).findViewById(R.id.dice_image);
        assertFalse(flags.getBoolean("isSpinning", true));
        // currentResult counts from 1, so a rolled 1 maps to resultFrames[0].
        assertEquals(DiceWidget.resultFrames[DiceWidget.currentResult - 1], Launcher.imageResource(face));
        // The roll animation has to end with the dice upright, not at its last spin angle.
        assertEquals(0f, face.getRotation(), 0f);
    }

    @Test
    public void spinnerTapSpinsThenStopsWhereTheLastFrameLeftIt() throws Exception {
        unlock("SpinerWidget");
        int id = host.place(SpinerWidget.class);
        tap(id, R.id.widget_container);
        assertEquals("ACTION_PLAY_SPIN_SOUND", startedService(SoundService2.class).getAction());

        // 9000 ms covers the whole spin, after which the saved isSpinning flag is false.
        wait(9000);
        View bottle = host.view(id).findViewById(R.id.spinner);
        assertFalse(app.getSharedPreferences("SpinerWidget", 0).getBoolean("isSpinning", true));
        assertEquals(SpinerWidget.spinAngle, bottle.getRotation(), 0.01f);
        // The click listener must still be bound after the spin, or the next tap would do nothing.
        assertTrue(host.view(id).findViewById(R.id.widget_container).hasOnClickListeners());
    }

    @Test
    public void ticTacToeTapsPlaceAnXAndTheComputerAnswers() throws Exception {
        unlock("TicTacToeWidget");
        int id = host.place(TicTacToeWidget.class);
        View board = tap(id, R.id.tap_start);
        assertEquals(View.VISIBLE, board.findViewById(R.id.tic_toe_bg).getVisibility());

        tap(id, R.id.btn0);
        // The player's X goes in static board, and computerThinking stays true until the
        // computer's delayed move runs.
        assertEquals('X', TicTacToeWidget.board[0]);
        assertTrue(TicTacToeWidget.computerThinking);
        // 1100 ms passes the computer's delay. The saved board is nine characters row by row, with
        // ' ' for an empty cell, so index 4 is the centre.
        wait(1100);
        assertFalse(TicTacToeWidget.computerThinking);
        assertEquals("X   O    ", app.getSharedPreferences("TicTacToePrefs", 0).getString("board", "")); // the centre first
    }

    @Test
    public void computerTakesItsWinBeforeBlockingAndTheLineIsRecorded() {
        // X holds 0 and 1 and could win at 2; O holds 3 and 4 and can win at 5. Taking 5 instead
        // of blocking 2 shows that a win is tried before a block.
        TicTacToeWidget.board = "XX OO    ".toCharArray();
        TicTacToeWidget.makeComputerMove();
        assertEquals('O', TicTacToeWidget.board[5]);
        assertEquals('O', TicTacToeWidget.checkWinner());
        // winningCells keeps the indices of the completed line, here the middle row.
        assertEquals("[3, 4, 5]", Arrays.toString(TicTacToeWidget.winningCells));

        // X holds 0 and 4 and threatens the diagonal 0-4-8; O has no winning move, so it must
        // block at 8.
        TicTacToeWidget.board = "X   X    ".toCharArray();
        TicTacToeWidget.makeComputerMove();
        assertEquals('O', TicTacToeWidget.board[8]); // blocks the diagonal
        // checkWinner returns ' ' when no line is complete.
        assertEquals(' ', TicTacToeWidget.checkWinner());
    }

    @Test
    public void aFullBoardIsADrawAndTheGameGoesBackToTapToStart() throws Exception {
        unlock("TicTacToeWidget");
        int id = host.place(TicTacToeWidget.class);
        tap(id, R.id.tap_start);
        // A full board with no line: rows XOX/XOO/OXX, columns XXO/OOX/XOX, and diagonals XOX and
        // XOO.
        TicTacToeWidget.board = "XOXXOOOXX".toCharArray();
        // A new instance is enough because the board and gameOver are static.
        new TicTacToeWidget().finishTurn(app);
        SharedPreferences prefs = app.getSharedPreferences("TicTacToePrefs", 0);
        assertTrue(TicTacToeWidget.gameOver);
        assertEquals("Game Draw!", prefs.getString("status", ""));

        // 2100 ms passes the delay before the game returns to its tap-to-start state and clears
        // gameOver.
        wait(2100);
        assertEquals("TAP_TO_START", prefs.getString("game_state", ""));
        assertFalse(TicTacToeWidget.gameOver);
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.tap_start).getVisibility());
    }

    @Test
    public void twoPlayerBoardTakesTurnsDetectsTheWinAndResets() throws Exception {
        unlock("TicTacToeWidget2");
        int id = host.place(TicTacToeWidget2.class);
        tap(id, R.id.tap_start);
        // Taps alternate starting with X, so X takes 0, 1, 2 and O takes 3, 4; X completes the top
        // row on its third move.
        for (int cell : new int[] {R.id.btn0, R.id.btn3, R.id.btn1, R.id.btn4, R.id.btn2}) {
            tap(id, cell);
        }
        SharedPreferences prefs = app.getSharedPreferences("TicTacToePrefs2", 0);
        assertEquals("XXXOO    ", prefs.getString("board2", ""));
        assertEquals("Player 1 Wins! (X)", prefs.getString("status2", ""));

        wait(2000); // the line flashes, then the game ends
        assertEquals("GAME_OVER", prefs.getString("game_state2", ""));
        assertEquals(R.drawable.winner_x, Launcher.imageResource(host.view(id).findViewById(R.id.forever)));
        // A further 2600 ms after GAME_OVER resets the state and empties the board to nine spaces.
        wait(2600);
        assertEquals("TAP_TO_START", prefs.getString("game_state2", ""));
        assertEquals("         ", prefs.getString("board2", ""));
    }

    @Test
    public void snakeStartsOnATapAndTheControlWidgetSteersIt() throws Exception {
        unlock("SnakeWidget");
        unlock("SnakeControlWidget");
        int game = host.place(SnakeWidget.class);
        int pad = host.place(SnakeControlWidget.class);
        tap(game, R.id.imageView); // TOGGLE starts the game and its ticker
        // loadState reads the game saved in preferences for this widget id; the head is the last
        // element of snake.
        ButtonClickListener3 state = SnakeWidget.loadState(app, game);
        assertTrue(state.started);
        int headX = state.snake.get(state.snake.size() - 1).x;

        wait(300); // the next tick (one more may fall on the boundary): the head moves right
        assertTrue(SnakeWidget.loadState(app, game).snake.get(4).x > headX);
        // The pad is a separate widget, but its tap changes the direction stored in the game's
        // saved state, which the next tick uses.
        tap(pad, R.id.btn_up);
        assertEquals("UP", SnakeWidget.loadState(app, game).direction);
        int headY = SnakeWidget.loadState(app, game).snake.get(4).y;
        wait(300);
        // y decreases upward, so moving up lowers the head's y.
        assertTrue(SnakeWidget.loadState(app, game).snake.get(4).y < headY); // and now up
    }

    @Test
    public void snakeRunningIntoItselfEndsTheGameAndKeepsTheHighScore() {
        SharedPreferences prefs = app.getSharedPreferences("SnakePrefs", 0);
        // head at (6,5) heading up into (6,4), which the body covers
        prefs.edit().putString("state_7", "5,4;6,4;7,4;7,5;7,6;6,6;5,6;5,5;6,5|0,0|UP|false|false|true").commit();
        // One GAME_UPDATE broadcast for widget id 7 runs a single tick directly, with no placed
        // widget and no ticker.
        new SnakeWidget().onReceive(app, new Intent(app, SnakeWidget.class).setAction("GAME_UPDATE").putExtra("appWidgetId", 7));
        assertTrue(SnakeWidget.loadState(app, 7).gameOver);
        // The finished game's score, 4, is kept as high_score.
        assertEquals(4, prefs.getInt("high_score", 0));

        prefs.edit().putString("state_7", "broken").commit();
        assertFalse(SnakeWidget.loadState(app, 7).started); // unreadable state is a new game
    }

    /** The launcher inflates each full update anew, as after its own restart: what the provider last sent in full is all it shows. */
    private void launcherInflatesEachUpdate() {
        ((ShadowWidgetHost) Shadow.extract(AppWidgetManager.getInstance(app))).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void diceAndSpinnerKeepTheirSquareSizeThroughARoll() throws Exception {
        unlock("DiceWidget");
        unlock("SpinerWidget");
        launcherInflatesEachUpdate();
        // Both widgets are placed at 250x110 dp, a size that is not square.
        int dice = host.place(DiceWidget.class, new int[] {250, 110});
        int spinner = host.place(SpinerWidget.class, new int[] {250, 110});
        // The code sets the container's width in pixels from the widget's size; a positive value
        // shows that it was applied.
        int side = host.view(dice).findViewById(R.id.widget_container).getLayoutParams().width;
        assertTrue(side > 0); // the square: min(250, 200) dp
        tap(dice, R.id.widget_container);
        tap(spinner, R.id.widget_container);
        // Because launcherInflatesEachUpdate is on, the width survives only if every full update
        // during the roll and spin sends the size again.
        wait(9000);
        assertEquals(side, host.view(dice).findViewById(R.id.widget_container).getLayoutParams().width);
        assertEquals(side, host.view(spinner).findViewById(R.id.widget_container).getLayoutParams().width);
    }

    @Test
    public void aRollCutShortByTheProcessEndingDoesNotBlockTheNextTap() throws Exception {
        unlock("DiceWidget");
        unlock("SpinerWidget");
        int dice = host.place(DiceWidget.class);
        int spinner = host.place(SpinerWidget.class);
        // the process ended mid-roll: the saved flags stay set, the frame handlers went with it
        app.getSharedPreferences("DiceWidget", 0).edit().putBoolean("isSpinning", true).commit();
        app.getSharedPreferences("SpinerWidget", 0).edit().putBoolean("isSpinning", true).commit();
        DiceWidget.handler = null;
        SpinerWidget.spinHandler = null;
        // The saved flags say a roll is running but no handler exists, so the taps must still
        // start a roll and its sound.
        tap(dice, R.id.widget_container);
        tap(spinner, R.id.widget_container);
        assertEquals("ACTION_PLAY_DICE_ROLL_SOUND", startedService(DiceSoundService.class).getAction());
        assertEquals("ACTION_PLAY_SPIN_SOUND", startedService(SoundService2.class).getAction());
    }

    @Test
    public void ticTacToeTapsPlayInANewProcessAndBothBoardsStayShownWhileTheLineFlashes() throws Exception {
        unlock("TicTacToeWidget");
        unlock("TicTacToeWidget2");
        launcherInflatesEachUpdate();
        int vsApp = host.place(TicTacToeWidget.class);
        int twoPlayers = host.place(TicTacToeWidget2.class);
        tap(vsApp, R.id.tap_start);
        TicTacToeWidget.board = new char[9]; // a new process has not read the saved board yet
        tap(vsApp, R.id.btn0);
        // The move is saved even though static board was empty when the tap arrived.
        assertEquals('X', app.getSharedPreferences("TicTacToePrefs", 0).getString("board", "").charAt(0));

        TicTacToeWidget.board = "XXXOO    ".toCharArray();
        // The vs-app board finishes on a top-row win, so its line flashes while the two-player
        // game below also ends in a win.
        new TicTacToeWidget().finishTurn(app);
        tap(twoPlayers, R.id.tap_start);
        for (int cell : new int[] {R.id.btn0, R.id.btn3, R.id.btn1, R.id.btn4, R.id.btn2}) {
            tap(twoPlayers, cell);
        }
        wait(300); // both winning lines are flashing
        assertEquals(View.VISIBLE, host.view(vsApp).findViewById(R.id.tic_toe_bg).getVisibility());
        assertEquals(View.VISIBLE, host.view(twoPlayers).findViewById(R.id.tic_toe_bg).getVisibility());
        assertEquals("Player 1 Wins! (X)", ((TextView) host.view(twoPlayers).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void aTapAfterGameOverStartsTheNextGameAtOnce() throws Exception {
        unlock("SnakeWidget");
        int game = host.place(SnakeWidget.class);
        // A new state object marked started and over; its toString writes the form loadState reads
        // back.
        ButtonClickListener3 over = new ButtonClickListener3();
        over.started = true;
        over.gameOver = true;
        app.getSharedPreferences("SnakePrefs", 0).edit().putString("state_" + game, over.toString()).commit();
        tap(game, R.id.imageView);
        // One tap must start the next game at once: the head moves right within the next 300 ms.
        int headX = SnakeWidget.loadState(app, game).snake.get(4).x;
        wait(300);
        assertTrue(SnakeWidget.loadState(app, game).snake.get(4).x > headX);
    }

    @Test
    public void twoSnakeBoardsSideBySideEachStartWithTheirOwnButton() throws Exception {
        unlock("SnakeWidget");
        int first = host.place(SnakeWidget.class);
        host.place(SnakeWidget.class); // the next id
        // The tap on the first board must start that board's game, not the one with the next id.
        tap(first, R.id.imageView);
        assertTrue(SnakeWidget.loadState(app, first).started);
    }

    @Test
    public void dinoOpensTheGameAndTheGameScreenLoadsTheBundledPage() throws Exception {
        unlock("ChromeDino");
        int id = host.place(ChromeDino.class);
        // Tapping the layout starts an activity for a web address instead of drawing the game in
        // the widget.
        tap(id, R.id.main_layout);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("https://chrome-dino-game.github.io/", open.getDataString());

        // The in-app screen loads the bundled index.html into its WebView with JavaScript enabled.
        DinoGameActivity activity = Robolectric.buildActivity(DinoGameActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Reading the asset shows it is packaged and contains a canvas element.
        assertTrue(new String(app.getAssets().open("index.html").readAllBytes()).contains("<canvas"));
    }
}
