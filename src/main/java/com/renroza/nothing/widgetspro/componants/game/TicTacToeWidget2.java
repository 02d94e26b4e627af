package com.renroza.nothing.widgetspro.componants.game;

import tasks.RefreshTask;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import java.util.Arrays;

import gametasks.DelayedActionTask;
import gametasks.WinHighlightTask;

import widgetids.WidgetUtils;

public class TicTacToeWidget2 extends AppWidgetProvider {
    /**
     * board is static, so it is shared by every instance and every receiver call. renderWidget and
     * the play handler replace it with the stored string, so its length follows whatever was saved
     * under "board2".
     */
    public static char[] board = new char[9]; // Global board state (spaces for empty, X or O)
    public static boolean gameOver;
    public static int[] winningLine = new int[3];
    public static RefreshTask refreshTask;
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static PowerManager.WakeLock wakeLock;


    /**
     * When highlight is true, the winning cells are blanked. When it is false, they are redrawn
     * from the current board, so alternating calls make them flash.
     */
    public static void updateCellBackgrounds(TicTacToeWidget2 ticTacToeWidget2, Context context, int[] winningLine, boolean highlight) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget2.class);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetUnlicensed = preferences.getBoolean("TicTacToeWidget2", false);
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);

        for (int widgetId : appWidgetIds) {
            int layoutId = getLayoutId(isWidgetUnlicensed, isMaterialYouEnabled);

            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

            // Only the three winning positions are touched, and every widget instance gets the
            // same change.
            for (int position : winningLine) {
                String buttonIdString = PaintFactory.concat(position, "btn");
                int buttonResId = context.getResources().getIdentifier(buttonIdString, "id", context.getPackageName());

                if (buttonResId != 0) {
                    if (highlight) {
                        // Clear the cell background while highlighting
                        views.setInt(buttonResId, "setBackgroundResource", R.drawable.transparent);
                    } else {
                        // Restore the cell's mark
                        int backgroundRes = R.drawable.transparent;
                        if (board[position] == 'X') {
                            backgroundRes = R.drawable.x_tic;
                        } else if (board[position] == 'O') {
                            backgroundRes = R.drawable.tic_round;
                        }
                        views.setInt(buttonResId, "setBackgroundResource", backgroundRes);
                    }
                }
            }

            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        }
    }


    /**
     * If the preference flag is false, which is the default, the material_you_for_2 layout is
     * always used and the Material You setting is ignored.
     */
    private static int getLayoutId(boolean isWidgetUnlicensed, boolean isMaterialYouEnabled) {
        int layoutId;
        if (!isWidgetUnlicensed) {
            layoutId = R.layout.material_you_for_2;
        } else if (isMaterialYouEnabled) {
            layoutId = R.layout.tic_tac_toe_widget_you;
        } else {
            layoutId = R.layout.tic_tac_toe_widget;
        }
        return layoutId;
    }


    // Reset game state
    public static void resetGame(Context context) {
        // resetGame does not change game_state2, so callers set it themselves.
        Arrays.fill(board, ' '); // Clear the board with spaces (empty)
        gameOver = false;

        // Update SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This writes nine spaces, which matches the default used when "board2" is missing.
        editor.putString("board2", new String(board));
        editor.putString("status2", ""); // Clear status
        editor.putString("current_player2", "X"); // Reset current player to X
        editor.apply();
    }


    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);

        // Retrieve the current game state and update the views accordingly
        String gameState = sharedPreferences.getString("game_state2", "TAP_TO_START"); // Default is 'TAP_TO_START'
        // The default is nine spaces, one per cell, so an unset board still indexes 0 to 8.
        String boardString = sharedPreferences.getString("board2", "         "); // Default empty board
        board = boardString.toCharArray(); // Convert stored board string into char array

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetUnlicensed = preferences.getBoolean("TicTacToeWidget2", false);
        int widthThreshold = preferences.getInt("widget_min_height_threshold", 145); // Default threshold 145
        int fixedWidget = preferences.getInt("widget_max_width_for_scaling", 200); // Default maximum width 200

        // This condition matches getLayoutId, so the highlight path and full renders inflate the
        // same layout.
        if (!isWidgetUnlicensed) {
            // Unlicensed: tapping opens the store page
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean materialYouEnabled = preferences.getBoolean("material_you", false);
            if (materialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.tic_tac_toe_widget_you);
                Log.d("TicTacToe2", "Material You layout");
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.tic_tac_toe_widget);
                Log.d("TicTacToe2", "Standard layout");
            }
        }


        // If the options are null, the cell and board sizes from the layout are kept.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The board is kept square.
            int size;
            // Below the height threshold, cap the size by the maximum width instead of the height
            if (minHeight < widthThreshold) {
                // For example, with minWidth 250 and minHeight 120 against the default threshold
                // of 145, size becomes min(250, 200) = 200.
                size = Math.min(minWidth, fixedWidget);
            } else size = Math.min(minWidth, minHeight);


            // Each cell gets one third of the board's side, slightly under 33.33% so three cells
            // never overflow it. For example, a size of 150 dp gives cells of about 49.99 dp.
            float cellSize = (float) (size * 33.3293 / 100);
            for (int i = 0; i < 9; i++) {
                String cellIdString = PaintFactory.concat(i, "btn");
                int cellResId = context.getResources().getIdentifier(cellIdString, "id", context.getPackageName());
                if (cellResId != 0) {
                    views.setViewLayoutHeight(cellResId, cellSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutWidth(cellResId, cellSize, TypedValue.COMPLEX_UNIT_DIP);
                }
            }
            views.setViewLayoutHeight(R.id.tick_toe, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.tick_toe, size, TypedValue.COMPLEX_UNIT_DIP);
        }


        // Any stored state other than TAP_TO_START or GAME_OVER, including PLAYING, falls through
        // to the in-progress branch.
        if ("TAP_TO_START".equals(gameState)) {
            // Game is in "Tap to Start" state
            views.setViewVisibility(R.id.tap_start, View.VISIBLE);
            views.setViewVisibility(R.id.tic_toe_bg, View.GONE);
            views.setViewVisibility(R.id.tvStatus, View.GONE);
            views.setViewVisibility(R.id.forever, View.GONE);
            // Set up the start button
            Intent startIntent = WidgetUtils.createActionIntent(context, TicTacToeWidget2.class, "START_GAME_ACTION_2");
            // Request code 100 keeps the start intent apart from the cell intents at 200 to 208.
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, 100, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.tap_start, startPendingIntent);

        }
        // After game over, show the winner image over the board
        else if ("GAME_OVER".equals(gameState)) {
            // Show "Game Over" screen and winner info
            views.setViewVisibility(R.id.tap_start, View.GONE);
            views.setViewVisibility(R.id.tic_toe_bg, View.VISIBLE); // Show the game board
            views.setViewVisibility(R.id.tvStatus, View.GONE); // Hide the status text

            // Get the winner's name from SharedPreferences
            String winner = sharedPreferences.getString("status2", ""); // Default is empty if no winner

            // Check who the winner is and show the corresponding image
            if (winner.equals("Player 1 Wins! (X)")) {
                // Show Player 1 Wins image (X wins)
                views.setImageViewResource(R.id.forever, R.drawable.winner_x); // Set image for X win
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else if (winner.equals("Player 2 Wins! (O)")) {
                // Show Player 2 Wins image (O wins)
                views.setImageViewResource(R.id.forever, R.drawable.winner_o); // Set image for O win
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else if (winner.equals("Game Draw!")) {
                // Show Draw image
                views.setImageViewResource(R.id.forever, R.drawable.draw); // Set image for Draw
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else {
                // Hide the image if there is no result
                views.setViewVisibility(R.id.forever, View.GONE);
            }

        } else {
            // The game is in progress, show the game board
            views.setViewVisibility(R.id.tap_start, View.GONE);
            views.setViewVisibility(R.id.tic_toe_bg, View.VISIBLE);

            // Display current player and status
            String currentPlayer = sharedPreferences.getString("current_player2", "X");
            String statusMessage = sharedPreferences.getString("status2", "");
            // A stored status message, such as a win or a draw, takes precedence over the turn
            // prompt.
            if (!TextUtils.isEmpty(statusMessage)) {
                views.setViewVisibility(R.id.tvStatus, View.VISIBLE);
                views.setTextViewText(R.id.tvStatus, statusMessage);
            } else {
                String playerMessage = currentPlayer.equals("X") ? "Player 1's Turn (X)" : "Player 2's Turn (O)";
                views.setViewVisibility(R.id.tvStatus, View.VISIBLE);
                views.setTextViewText(R.id.tvStatus, playerMessage);
            }

            // Update board cells with current state
            for (int i = 0; i < 9; i++) {
                String cellIdString = PaintFactory.concat(i, "btn");
                int cellResId = context.getResources().getIdentifier(cellIdString, "id", context.getPackageName());

                if (cellResId != 0) {
                    // Set the background based on the cell's value
                    if (board[i] == 'X') {
                        views.setInt(cellResId, "setBackgroundResource", R.drawable.x_tic);
                    } else if (board[i] == 'O') {
                        views.setInt(cellResId, "setBackgroundResource", R.drawable.tic_round);
                    } else {
                        views.setInt(cellResId, "setBackgroundResource", R.drawable.transparent);
                    }

                    // Marks are drawn only as backgrounds, so any cell text is cleared.
                    views.setTextViewText(cellResId, ""); // Leave text empty

                    // Set up the click handler for each cell
                    Intent playIntent = new Intent(context, TicTacToeWidget2.class);
                    playIntent.setAction("PLAY_ACTION_2");
                    playIntent.putExtra("position", i);
                    // Each cell uses its own request code (200 to 208) because the nine intents
                    // differ only in their extras, which PendingIntent matching ignores. With one
                    // shared code, FLAG_UPDATE_CURRENT would leave every cell reporting the last
                    // position.
                    PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 200 + i, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(cellResId, playPendingIntent);
                }
            }
            // If there was a winner or game is over, show their corresponding image
            String winner = sharedPreferences.getString("status2", ""); // Default is empty if no winner
            if (winner.equals("Player 1 Wins! (X)")) {
                // Show Player 1 Wins image (X wins)
                views.setImageViewResource(R.id.forever, R.drawable.winner_x); // Set image for X win
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else if (winner.equals("Player 2 Wins! (O)")) {
                // Show Player 2 Wins image (O wins)
                views.setImageViewResource(R.id.forever, R.drawable.winner_o); // Set image for O win
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else if (winner.equals("Game Draw!")) {
                // Show Draw image
                views.setImageViewResource(R.id.forever, R.drawable.draw); // Set image for Draw
                views.setViewVisibility(R.id.forever, View.VISIBLE); // Show the image
            } else {
                // Hide the image if there is no result
                views.setViewVisibility(R.id.forever, View.GONE);
            }
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);

        // Reset the game state to "Tap to Start" when the widget is first added
        SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("game_state2", "TAP_TO_START"); // Set initial state to 'TAP_TO_START'
        editor.apply();

        // Create the WakeLock when the widget is enabled
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created here only and is never acquired in this class. The later
        // release calls check isHeld first.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TicTacToe2:GameWakeLock");

        // Schedule the first refresh
        scheduleRefresh(context);
    }


    /**
     * Any pending refresh is removed first, so at most one RefreshTask is queued from this class.
     * Each call restarts the one-second delay.
     */
    public final void scheduleRefresh(Context context) {
        // Cancel any existing refresh task
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

        // Create a new handler if necessary
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Schedule the refresh task
        refreshTask = new RefreshTask(this, context, 6, false);
        handler.postDelayed(refreshTask, 1000); // Delay of 1 second
    }


    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Releasing the lock and cancelling the refresh when the last widget is removed stops work
        // for a widget that no longer exists.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }


    public final void endGame(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release(); // Release WakeLock immediately when the game ends
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("game_state2", "GAME_OVER");
        editor.apply();

        // game_state2 is applied before the refresh, so the re-render reads GAME_OVER.
        refreshWidget(context); // Refresh widget immediately when game ends

        Handler handler = new Handler(Looper.getMainLooper());
        Runnable resetGameRunnable = new DelayedActionTask(this, context, 1);
        // The game-over screen stays up for 2.5 seconds before the delayed task runs.
        handler.postDelayed(resetGameRunnable, 2500); // 2.5 seconds delay
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // resetGame clears the board and status first, then the state switches to PLAYING so the
        // next render shows the board instead of the start screen.
        if ("START_GAME_ACTION_2".equals(intent.getAction())) {
            // Start a new game
            resetGame(context); // Reset the board and game state
            SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("game_state2", "PLAYING");  // Change the game state to PLAYING
            editor.putString("current_player2", "X");  // Set the first player to X
            editor.apply();


            SharedPreferences sh = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
            SharedPreferences.Editor timeEditor = sh.edit();
            // The action time is stamped on game start and on every accepted move.
            timeEditor.putLong("last_action_time2", System.currentTimeMillis());
            timeEditor.apply();


            scheduleRefresh(context); // Schedule the first refresh
            refreshWidget(context); // Refresh the widget to show the starting position
        } else if ("PLAY_ACTION_2".equals(intent.getAction())) {
            int position = intent.getIntExtra("position", -1);

            // A missing "position" extra yields -1 and is ignored, and once gameOver is set every
            // tap is dropped until resetGame clears the flag.
            if (position != -1 && !gameOver) {
                // Retrieve the current game state (board) from SharedPreferences
                SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
                String boardString = sharedPreferences.getString("board2", "         ");
                board = boardString.toCharArray(); // Convert board string to char array

                // The board is reloaded from preferences before the check, so a tap on an occupied
                // cell does nothing and a player cannot overwrite a mark.
                if (board[position] == ' ') { // Check if the position is free
                    String currentPlayer = sharedPreferences.getString("current_player2", "X");
                    board[position] = currentPlayer.charAt(0); // Set the player's mark


                    // Update the board in SharedPreferences
                    SharedPreferences sh = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sh.edit();
                    editor.putString("board2", new String(board));
                    editor.apply();

                    SharedPreferences timePrefs = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
                    SharedPreferences.Editor timeEditor = timePrefs.edit();
                    timeEditor.putLong("last_action_time2", System.currentTimeMillis());
                    timeEditor.apply();


                    // Each accepted move restarts the refresh timer.
                    scheduleRefresh(context); // Restart the refresh timer

                    char winner = ' '; // Default to no winner
                    // Check rows, then columns, then diagonals for a winner
                    for (int i = 0; i < 3; i++) {
                        // Check rows
                        if (board[i * 3] != ' ' && board[i * 3] == board[i * 3 + 1] && board[i * 3] == board[i * 3 + 2]) {
                            winner = board[i * 3];
                            winningLine = new int[]{i * 3, i * 3 + 1, i * 3 + 2};
                            break;
                        }
                    }
                    if (winner == ' ') {
                        for (int i = 0; i < 3; i++) {
                            // Check columns
                            if (board[i] != ' ' && board[i] == board[i + 3] && board[i] == board[i + 6]) {
                                winner = board[i];
                                winningLine = new int[]{i, i + 3, i + 6};
                                break;
                            }
                        }
                    }

                    // Check diagonals
                    if (winner == ' ') {
                        if (board[0] != ' ' && board[0] == board[4] && board[0] == board[8]) {
                            winner = board[0];
                            winningLine = new int[]{0, 4, 8};
                        } else if (board[2] != ' ' && board[2] == board[4] && board[2] == board[6]) {
                            winner = board[2];
                            winningLine = new int[]{2, 4, 6};
                        }
                    }

                    // If there's a winner, update the game state
                    SharedPreferences statusPrefs = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
                    SharedPreferences.Editor statusEditor = statusPrefs.edit();

                    // The draw check runs only when no line was found, so a move that fills the
                    // board and also completes a line counts as a win.
                    if (winner == ' ') {
                        // Check for draw (no winner and board is full)
                        boolean draw = true;
                        for (char cell : board) {
                            if (cell == ' ') {
                                draw = false;
                                break;
                            }
                        }
                        if (draw) {
                            gameOver = true;
                            statusEditor.putString("status2", "Game Draw!");
                            statusEditor.apply();

                            // gameOver is set and the draw status is written before endGame, so
                            // the re-render it triggers shows the draw image.
                            endGame(context); // End the game immediately
                        } else {
                            statusEditor.putString("status2", ""); // No winner yet
                            statusEditor.apply();
                        }
                    } else {
                        gameOver = true;
                        // These status strings must match renderWidget character for character, or
                        // the result image stays hidden.
                        String statusMessage = winner == 'X' ? "Player 1 Wins! (X)" : "Player 2 Wins! (O)";
                        statusEditor.putString("status2", statusMessage);
                        statusEditor.apply();


                        // A win first runs the highlight task on the main looper and hands it a
                        // DelayedActionTask to run as its callback. A draw goes through endGame
                        // instead.
                        int[] flashingCells = TicTacToeWidget2.winningLine;
                        Runnable callback = new DelayedActionTask(this, context, 0);
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new WinHighlightTask(this, context, flashingCells, mainHandler, callback));
                    }

                    // The turn only passes when the game continues, so after a win current_player2
                    // still names the winner.
                    if (!gameOver) {
                        // Toggle between X and O if the game is not over
                        String nextPlayer = currentPlayer.charAt(0) == 'X' ? "O" : "X";
                        SharedPreferences playerPrefs = context.getSharedPreferences("TicTacToePrefs2", Context.MODE_PRIVATE);
                        SharedPreferences.Editor playerEditor = playerPrefs.edit();
                        playerEditor.putString("current_player2", nextPlayer);
                        playerEditor.apply();

                    }

                    // Update the widget's UI
                    refreshWidget(context);
                }
            }
        }
    }


    /**
     * This re-renders every instance through onUpdate, so all placed widgets show the same game.
     */
    public final void refreshWidget(Context context) {
        // Update the widget to display the new game state (X or O)
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TicTacToeWidget2.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tic_toe_bg);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, TicTacToeWidget2.class, ThemeCheckerService.class);

        // Loop through each widget instance and update its content
        for (int appWidgetId : appWidgetIds) {
            // Get the options bundle for the widget
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Render the widget
            renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Render the widget with updated size options
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

}
