package com.renroza.nothing.widgetspro.componants.game;

import tasks.PendingTask;

import handlers.EditorActionListener;
import handlers.WinAnimationTask;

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

import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.renroza.nothing.widgetspro.R;
public class TicTacToeWidget extends AppWidgetProvider {

    /**
     * Shared by every widget instance in the process. Cells are indexed 0..8 row by row and hold
     * 'X' for the player, 'O' for the computer, or ' ' when empty.
     */
    public static char[] board = new char[9];
    public static boolean gameOver = false;
    public static boolean computerThinking = false;
    public static PowerManager.WakeLock wakeLock;
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static PendingTask pendingTask;
    /**
     * Holds the three cells of the last line found by checkWinner. That method assigns a new array
     * each time rather than filling this one.
     */
    public static int[] winningCells = new int[3];

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Every write in this class goes to the same "TicTacToePrefs" file. updateWidget rebuilds
        // the board and status from it, so anything not written there is not shown.
        SharedPreferences prefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("game_state", "TAP_TO_START");
        editor.apply();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TicTacToe:GameWakeLock");
        scheduleNextStep(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("START_GAME_ACTION".equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
            // This value is read before it is flipped below, so it decides who opens this game.
            // The stored value then swaps the opener for the next game.
            boolean isPlayerFirst = prefs.getBoolean("is_player_first", true);
            resetBoard(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("game_state", "PLAYING");
            editor.putBoolean("is_player_first", !isPlayerFirst);
            editor.apply();
            // When the player does not open, the computer moves at once. The board is saved right
            // after so the first refresh shows its mark.
            if (!isPlayerFirst) {
                makeComputerMove();
                saveBoard(context);
            }
            SharedPreferences.Editor timeEditor = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
            timeEditor.putLong("last_action_time", System.currentTimeMillis());
            timeEditor.apply();
            scheduleNextStep(context);
            refreshAllWidgets(context);
        } else if ("PLAY_ACTION".equals(intent.getAction())) {
            int intExtra = intent.getIntExtra("position", -1);
            // A new process starts with an unloaded board, so the stored game is read back first.
            if (board[0] == '\0') {
                SharedPreferences playPrefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
                board = playPrefs.getString("board", "         ").toCharArray();
                gameOver = !TextUtils.isEmpty(playPrefs.getString("status", ""));
            }
            // -1 means the intent had no position extra. Taps are ignored once the game is over,
            // while the computer's move is pending, or on a cell that is already taken.
            if (intExtra != -1 && !gameOver && !computerThinking && board[intExtra] == ' ') {
                SharedPreferences.Editor timeEditor = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
                timeEditor.putLong("last_action_time", System.currentTimeMillis());
                timeEditor.apply();
                scheduleNextStep(context);
                // The mark is placed before finishTurn so the win and draw check sees it. The
                // board is saved after, so gameOver is already set when the computer's reply is
                // considered.
                board[intExtra] = 'X';
                finishTurn(context);
                saveBoard(context);
                refreshAllWidgets(context);

                if (!gameOver) {
                    // This stays true until the delayed task runs. Until then, further taps fail
                    // the guard above.
                    computerThinking = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new EditorActionListener(this, context, 0), 1000);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        ServiceHelper.startServiceIfNotStarted(context, TicTacToeWidget.class, ThemeCheckerService.class);
        for (int i : iArr) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }

    /**
     * Only one PendingTask is kept queued. Any earlier one is removed first, so repeated calls
     * restart the one-second delay instead of stacking tasks.
     */
    public final void scheduleNextStep(Context context) {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        pendingTask = new PendingTask(1, this, context);
        handler.postDelayed(pendingTask, 1000);
    }

    public final void scheduleDelayedRefresh(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new EditorActionListener(this, context, 1), 2000);
    }

    public final void finishTurn(Context context) {
        char checkWinner = checkWinner();
        SharedPreferences prefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (checkWinner != ' ') {
            // This keeps the array from this check. Later checkWinner calls, including the probes
            // in findWinningMove, replace the field but leave this array as it is.
            int[] winningLine = winningCells;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new WinAnimationTask(this, context, winningLine, handler));

            // Only 'X' counts as the player, so any other winner is reported as a loss.
            // updateWidget matches these exact strings to pick the result image.
            String winText = (checkWinner == 'X') ? "You Win! :)" : "You Lose! :(";
            editor.putString("status", winText);
            gameOver = true;
            scheduleDelayedRefresh(context);
        } else {
            // The board counts as a draw only when there is no winner and no empty cell is left.
            boolean isDraw = true;
            for (char c : board) {
                if (c == ' ') {
                    isDraw = false;
                    break;
                }
            }

            if (isDraw) {
                editor.putString("status", "Game Draw!");
                gameOver = true;
                scheduleDelayedRefresh(context);
            } else {
                // An empty status hides the status text in updateWidget.
                editor.putString("status", "");
            }
        }
        editor.apply();
    }

    // Win if possible, else block the player, else take the centre, then a random corner, then a random side.
    public static void makeComputerMove() {
        // When the board is full every step finds nothing, and the method returns without changing
        // the board.
        int pos = findWinningMove('O');
        if (pos != -1) {
            board[pos] = 'O';
            return;
        }

        // Finding a winning cell for 'X' and taking it with 'O' blocks the player's next win.
        pos = findWinningMove('X');
        if (pos != -1) {
            board[pos] = 'O';
            return;
        }

        if (board[4] == ' ') {
            board[4] = 'O';
            return;
        }

        List<Integer> availableCorners = Arrays.asList(0, 2, 6, 8);
        java.util.ArrayList<Integer> emptyCorners = new java.util.ArrayList<>();

        for (Integer i : availableCorners) {
            if (board[i] == ' ') {
                emptyCorners.add(i);
            }
        }

        if (!emptyCorners.isEmpty()) {
            // The pick among the empty corners is random, so the same position can get different
            // replies.
            int selectedIndex = new Random().nextInt(emptyCorners.size());
            board[(int) emptyCorners.get(selectedIndex)] = 'O';
            return;
        }

        List<Integer> availableSides = Arrays.asList(1, 3, 5, 7);
        java.util.ArrayList<Integer> emptySides = new java.util.ArrayList<>();

        for (Integer i : availableSides) {
            if (board[i] == ' ') {
                emptySides.add(i);
            }
        }

        if (!emptySides.isEmpty()) {
            int selectedIndex = new Random().nextInt(emptySides.size());
            board[(int) emptySides.get(selectedIndex)] = 'O';
        }
    }

    /**
     * Rows are checked first, then columns, then the two diagonals. The first complete line found
     * is the one returned and recorded in winningCells.
     */
    public static char checkWinner() {
        for (int i = 0; i < 3; i++) {
            // Row i starts at cell i*3. For example, row 2 covers cells 6, 7 and 8.
            int offset = i * 3;
            if (board[offset] != ' ' && board[offset] == board[offset + 1] && board[offset] == board[offset + 2]) {
                winningCells = new int[]{offset, offset + 1, offset + 2};
                return board[offset];
            }
        }

        for (int i = 0; i < 3; i++) {
            // Column i covers cells i, i+3 and i+6. For example, column 1 covers cells 1, 4 and 7.
            if (board[i] != ' ' && board[i] == board[i + 3] && board[i] == board[i + 6]) {
                winningCells = new int[]{i, i + 3, i + 6};
                return board[i];
            }
        }

        if (board[0] != ' ' && board[0] == board[4] && board[0] == board[8]) {
            winningCells = new int[]{0, 4, 8};
            return board[0];
        }

        if (board[2] != ' ' && board[2] == board[4] && board[2] == board[6]) {
            winningCells = new int[]{2, 4, 6};
            return board[2];
        }

        return ' ';
    }

    /**
     * Each empty cell is filled for the test and then put back to ' ' on both paths. As a side
     * effect, winningCells may be overwritten by the probes.
     */
    public static int findWinningMove(char player) {
        for (int i = 0; i < 9; i++) {
            if (board[i] == ' ') {
                board[i] = player;
                if (checkWinner() == player) {
                    board[i] = ' ';
                    return i;
                }
                board[i] = ' ';
            }
        }
        return -1;
    }

    public static void resetBoard(Context context) {
        // The board is cleared both in memory and in the stored string. Otherwise the next
        // updateWidget would reload the old board.
        Arrays.fill(board, ' ');
        gameOver = false;
        computerThinking = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        editor.putString("board", new String(board));
        editor.putString("status", "");
        editor.apply();
    }

    public static void saveBoard(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        editor.putString("board", new String(board));
        editor.apply();
    }

    public final void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TicTacToeWidget.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tic_toe_bg);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static void updateBoardViews(TicTacToeWidget ticTacToeWidget, Context context, int[] highlightedIndices, boolean animateHighlight) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasWidgetLayoutAcquired = prefs.getBoolean("TicTacToeWidget", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        for (int appWidgetId : widgetIds) {
            // The layout choice follows the same rules as in updateWidget, so this partial update
            // targets the same layout.
            int layoutId = hasWidgetLayoutAcquired ? (isMaterialYou ? R.layout.tic_tac_toe_widget_you : R.layout.tic_tac_toe_widget) : R.layout.material_you_for_2;
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

            for (int position : highlightedIndices) {
                String resourceName = WidgetUtils.getButtonIdName(position, "btn");
                int buttonId = context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
                // Positions whose button id cannot be resolved are skipped.
                if (buttonId != 0) {
                    int background = R.drawable.transparent;

                    // While animating, every highlighted cell gets the empty-cell background.
                    // Otherwise each cell is restored to the background for its current mark.
                    if (animateHighlight) {
                        views.setInt(buttonId, "setBackgroundResource", R.drawable.transparent);
                    } else {
                        if (board[position] == 'X') {
                            background = R.drawable.x_tic;
                        } else if (board[position] == 'O') {
                            background = R.drawable.tic_round;
                        }
                        views.setInt(buttonId, "setBackgroundResource", background);
                    }
                }
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
        String gameState = prefs.getString("game_state", "TAP_TO_START");
        String boardState = prefs.getString("board", "         ");
        // The in-memory board is replaced on every update from the stored string. The default of
        // nine spaces gives an empty board when nothing was saved.
        board = boardState.toCharArray();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasWidget = sharedPreferences.getBoolean("TicTacToeWidget", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews remoteViews;
        if (!hasWidget) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.tic_tac_toe_widget_you);
                Log.d("AA JOJEsada", "YOU");
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.tic_tac_toe_widget);
                Log.d("AA JOJEsada", "NO YOU");
            }
        }

        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            int effectiveCellSize;
            // On short widgets the height is ignored, and the width is capped instead. For
            // example, minHeight 120 (below 145) with minWidth 250 gives min(250, 200) = 200.
            if (minHeight < minHeightThreshold) {
                effectiveCellSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                effectiveCellSize = Math.min(minWidth, minHeight);
            }

            // Each button is about a third of the effective size. For example, 300 × 33.3293 / 100
            // ≈ 99.99.
            float buttonDimension = (float) ((effectiveCellSize * 33.3293d) / 100.0d);
            remoteViews.setViewLayoutHeight(R.id.btn0, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn0, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn1, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn1, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn2, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn2, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn3, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn3, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn4, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn4, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn5, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn5, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn6, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn6, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn7, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn7, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn8, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn8, buttonDimension, TypedValue.COMPLEX_UNIT_DIP);

            // The grid takes the full effective size, so three buttons of about a third each fill
            // it.
            float gridDimension = effectiveCellSize;
            remoteViews.setViewLayoutHeight(R.id.tick_toe, gridDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.tick_toe, gridDimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        if (gameState.equals("TAP_TO_START")) {
            remoteViews.setViewVisibility(R.id.tap_start, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tic_toe_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.tvStatus, View.GONE);
            remoteViews.setViewVisibility(R.id.forever, View.GONE);

            remoteViews.setOnClickPendingIntent(R.id.tap_start, PendingIntent.getBroadcast(context, 0, intents.WidgetIntents.createActionIntent(context, TicTacToeWidget.class, "START_GAME_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            remoteViews.setViewVisibility(R.id.tap_start, View.GONE);
            remoteViews.setViewVisibility(R.id.tic_toe_bg, View.VISIBLE);

            String status = prefs.getString("status", "");
            // The status view is hidden when the status is empty and shown otherwise.
            remoteViews.setViewVisibility(R.id.tvStatus, TextUtils.isEmpty(status) ? 8 : 0);
            remoteViews.setTextViewText(R.id.tvStatus, status);

            for (int i = 0; i < 9; i++) {
                String resourceName = WidgetUtils.getButtonIdName(i, "btn");
                int buttonId = context.getResources().getIdentifier(resourceName, "id", context.getPackageName());

                if (board[i] == 'X') {
                    remoteViews.setInt(buttonId, "setBackgroundResource", R.drawable.x_tic);
                } else if (board[i] == 'O') {
                    remoteViews.setInt(buttonId, "setBackgroundResource", R.drawable.tic_round);
                } else {
                    remoteViews.setInt(buttonId, "setBackgroundResource", R.drawable.transparent);
                }

                remoteViews.setTextViewText(buttonId, "");
                Intent intent = new Intent(context, TicTacToeWidget.class);
                intent.setAction("PLAY_ACTION");
                intent.putExtra("position", i);
                // Each cell uses its index as the request code. Intents that differ only in their
                // extras would otherwise resolve to the same PendingIntent and all report one
                // position.
                remoteViews.setOnClickPendingIntent(buttonId, PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            // gameOver is the in-memory flag, not stored state. The result image is chosen from
            // the saved status string and stays unchanged if none of the three strings match.
            if (gameOver) {
                String gameStatus = prefs.getString("status", "");
                if (gameStatus.equals("You Win! :)")) {
                    remoteViews.setImageViewResource(R.id.forever, R.drawable.winner_x);
                } else if (gameStatus.equals("You Lose! :(")) {
                    remoteViews.setImageViewResource(R.id.forever, R.drawable.lose);
                } else if (gameStatus.equals("Game Draw!")) {
                    remoteViews.setImageViewResource(R.id.forever, R.drawable.draw);
                }

                remoteViews.setViewVisibility(R.id.forever, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.forever, View.GONE);
            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

}
