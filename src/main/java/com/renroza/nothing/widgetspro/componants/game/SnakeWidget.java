package com.renroza.nothing.widgetspro.componants.game;

import listeners.GameTicker;
import listeners.ButtonClickListener3;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.ArrayList;

public class SnakeWidget extends AppWidgetProvider {
    public static final Handler uiHandler = new Handler();
    public static GameTicker gameTicker;

    public static PendingIntent createActionIntent(Context context, String action, int appWidgetId, int requestCode) {
        Intent intent = new Intent(context, SnakeWidget.class);
        intent.setAction("MOVE_ACTION");
        intent.putExtra("action", action);
        intent.putExtra("appWidgetId", appWidgetId);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The controller widget reads this flag from the WidgetSnake file, which is kept apart
        // from the game data in SnakePrefs.
        SharedPreferences.Editor widgetEditor = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE).edit();
        widgetEditor.putBoolean("CONTROLLER_WIDGET_ENABLED_SnakeGame", true);
        widgetEditor.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        SharedPreferences.Editor widgetEditor = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE).edit();
        widgetEditor.putBoolean("CONTROLLER_WIDGET_ENABLED_SnakeGame", false);
        widgetEditor.apply();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int activeWidgetId = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE).getInt("ACTIVE_SNAKE_WIDGET_ID", -1);
        updateWidgetViews(appWidgetId, context, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Deleting the active widget clears the active id too, so that controller widgets do not
        // keep sending moves to a widget that no longer exists.
        int activeWidgetId = prefs.getInt("ACTIVE_SNAKE_WIDGET_ID", -1);
        for (int appWidgetId : appWidgetIds) {
            editor.remove("state_" + appWidgetId);
            if (appWidgetId == activeWidgetId) {
                editor.remove("ACTIVE_SNAKE_WIDGET_ID");
            }
        }
        editor.apply();
        // The controller widgets are rebuilt after a delete so that they pick up the changed
        // active widget.
        refreshControllerWidgets(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            String direction = intent.getStringExtra("Direction");
            String className = intent.getStringExtra("ClassName");
            Log.d("DIRECTION_HERE", "Received Direction: " + direction);
        }

        String action = intent.getAction();
        if (action == null) return;

        int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);


        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("active_widget_id", appWidgetId)
                    .apply();
        }


        ButtonClickListener3 state = loadState(context, appWidgetId);

        if ("MOVE_ACTION".equals(intent.getAction())) {
            String actionType = intent.getStringExtra("action");
            if ("TOGGLE".equals(actionType)) {
                // TOGGLE moves through three states. After game over it starts a new game at once,
                // before the first start it starts the game, and while running it pauses or
                // resumes. Pausing cancels the pending tick, and resuming posts a new one.
                if (state.gameOver) {
                    // A fresh state is marked as started when it is created here, so that the
                    // snake moves straight after a restart.
                    state = new ButtonClickListener3();
                    state.started = true;
                    scheduleGameTick(context, appWidgetId);
                } else if (!state.started) {
                    state.started = true;
                    scheduleGameTick(context, appWidgetId);
                } else {
                    state.paused = !state.paused;
                    if (state.paused) {
                        if (gameTicker != null) uiHandler.removeCallbacks(gameTicker);
                    } else {
                        scheduleGameTick(context, appWidgetId);
                    }
                }
            } else {
                if (!state.gameOver && state.started && !state.paused) {
                    switch (actionType) {
                        case "LEFT":
                            // A turn straight back into the current heading is ignored, since the
                            // new head would land on the segment behind it. Turns are applied only
                            // while a game is running, not paused and not over.
                            if (!state.direction.equals("RIGHT")) state.direction = "LEFT";
                            break;

                        case "RIGHT":
                            if (!state.direction.equals("LEFT")) state.direction = "RIGHT";
                            break;

                        case "UP":
                            Log.d("checkvalsss", "action");
                            if (!state.direction.equals("DOWN")) {
                                state.direction = "UP";
                            }
                            break;
                        case "DOWN":
                            if (!state.direction.equals("UP")) state.direction = "DOWN";
                            break;
                    }
                }
            }

        } else if ("GAME_UPDATE".equals(intent.getAction())) {
            if (!state.gameOver && state.started && !state.paused) {
                ArrayList<Point> snake = state.snake;
                Point head = snake.get(snake.size() - 1);
                Point newHead = new Point(head);
                // The 21x21 board wraps around at its edges
                switch (state.direction) {
                    case "UP":
                        // Adding 21 before the modulo keeps the result non-negative, because
                        // Java's % keeps the sign of the dividend. With y = 0, moving up gives (0
                        // - 1 + 21) % 21 = 20.
                        newHead = new Point(head.x, (head.y - 1 + 21) % 21);
                        break;
                    case "DOWN":
                        newHead = new Point(head.x, (head.y + 1) % 21);
                        break;
                    case "LEFT":
                        newHead = new Point((head.x - 1 + 21) % 21, head.y);
                        break;
                    case "RIGHT":
                        newHead = new Point((head.x + 1) % 21, head.y);
                        break;
                }
                boolean hitSelf = false;
                // The first and last segments are skipped in the self-collision check. The last one is
                // the current head, and the tail is removed later in the same tick unless food is
                // eaten, so moving onto the tail's old cell does not end the game.
                for (int i = 1; i < snake.size() - 1; i++) {
                    Point p = snake.get(i);
                    if (newHead.x == p.x && newHead.y == p.y) {
                        hitSelf = true;
                        break;
                    }
                }
                if (hitSelf) {
                    state.gameOver = true;
                } else {
                    // The head is added before the food test so that eating grows the snake by
                    // one. Otherwise the oldest segment is dropped and the length stays the same.
                    snake.add(newHead);
                    if (newHead.x == state.food.x && newHead.y == state.food.y) {
                        state.onFoodEaten();
                    } else {
                        snake.remove(0);
                    }
                }
                if (state.gameOver) {
                    if (gameTicker != null) uiHandler.removeCallbacks(gameTicker);
                    // The score is the length minus 5, which assumes a new state starts with five
                    // segments. A snake of 12 therefore scores 7.
                    int score = snake.size() - 5;
                    int highScore = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE).getInt("high_score", 0);
                    if (score > highScore) context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE).edit().putInt("high_score", score).apply();
                }
            }
        }

        // The state is saved and the view redrawn for every broadcast that gets this far,
        // including update broadcasts. When the broadcast has no widget id, this writes to state_
        // with INVALID_APPWIDGET_ID.
        SharedPreferences prefs = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE);
        String stateString = state.toString();
        prefs.edit().putString("state_" + appWidgetId, stateString).apply();
        updateWidgetViews(appWidgetId, context, null);
    }

    /**
     * The saved format is "x,y;x,y;...|fx,fy|direction|gameOver|paused|started", with the snake
     * listed from tail to head. Any parse error, or fewer than six fields, gives a fresh default
     * state, so saved state that cannot be read resets the game instead of crashing.
     */
    public static ButtonClickListener3 loadState(Context context, int appWidgetId) {
        String stateString = PrefsHelper.getIndexedString("state_", appWidgetId, context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE), "");
        ButtonClickListener3 state = new ButtonClickListener3();
        if (stateString == null || stateString.isEmpty()) {
            return state;
        }
        try {
            String[] parts = stateString.split("\\|");
            if (parts.length < 6) return state;
            state.snake.clear();
            // An empty first field leaves the snake with no segments. The drawing code checks for
            // an empty snake before it reads the head.
            if (!parts[0].isEmpty()) {
                String[] pointStrs = parts[0].split(";");
                for (String pair : pointStrs) {
                    String[] coords = pair.split(",");
                    state.snake.add(new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
                }
            }
            String[] foodCoords = parts[1].split(",");
            state.food.set(Integer.parseInt(foodCoords[0]), Integer.parseInt(foodCoords[1]));
            state.direction = parts[2];
            state.gameOver = Boolean.parseBoolean(parts[3]);
            state.paused = Boolean.parseBoolean(parts[4]);
            state.started = Boolean.parseBoolean(parts[5]);
        } catch (Exception e) {
            Log.e("SnakeWidget", "Error parsing state: " + stateString, e);
            return new ButtonClickListener3();
        }
        return state;
    }

    /**
     * There is only one shared ticker. Scheduling a tick cancels the previous one, even one
     * belonging to another widget, so only the most recently started widget is animated.
     */
    public static void scheduleGameTick(Context context, int appWidgetId) {
        if (gameTicker != null) {
            uiHandler.removeCallbacks(gameTicker);
        }
        // The ticker is posted with no delay. Any further ticks come from GameTicker itself.
        gameTicker = new GameTicker(appWidgetId, 0, context);
        uiHandler.post(gameTicker);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SnakeWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each id is written in turn, so the last widget in the array becomes the active one.
            context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE).edit().putInt("ACTIVE_SNAKE_WIDGET_ID", appWidgetId).apply();
            updateWidgetViews(appWidgetId, context, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        refreshControllerWidgets(context);
    }


    public static void refreshControllerWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, SnakeControlWidget.class);
        if (ids.length > 0) {
            Intent controlUpdateIntent = new Intent(context, SnakeControlWidget.class);
            controlUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            controlUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(controlUpdateIntent);
        }
    }

    public static void updateWidgetViews(int appWidgetId, Context context, Bundle newOptions) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = prefs.getBoolean("SnakeWidget", false);
        int thresholdHeightDp = prefs.getInt("widget_min_height_threshold", 145);
        int fallbackMaxWidthDp = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When the SnakeWidget preference is off, the basic layout is shown and tapping the
        // container opens the store listing. The game button handlers are still attached further
        // down.
        if (!isActive) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_game_snake);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.snakecontainer, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_snake_material);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_snake);
        }

        if (newOptions != null) {
            int minWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float scaleDp;
            // Widgets shorter than the threshold are sized from their width, capped at the
            // fallback maximum. Taller widgets use the smaller of width and height, so the board
            // stays square.
            if (minHeightDp < thresholdHeightDp) {
                scaleDp = Math.min(minWidthDp, fallbackMaxWidthDp);
            } else {
                scaleDp = Math.min(minWidthDp, minHeightDp);
            }

            views.setViewLayoutHeight(R.id.play, scaleDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.play, scaleDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.imageView, scaleDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imageView, scaleDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        ButtonClickListener3 state = loadState(context, appWidgetId);
        int highScore = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE).getInt("high_score", 0);

        // Each widget gets request codes base..base+4 so its five PendingIntents stay distinct,
        // because FLAG_UPDATE_CURRENT would otherwise overwrite the extras of an intent that
        // shares a code. For example, widget 7 uses codes 35 to 39, and widget 8 starts at 40, so
        // no code is shared between neighbouring widgets.
        int base = appWidgetId * 5;
        Log.d("WidgetBsssasa", "Current Direction in buildViews: " + state.direction);
        views.setOnClickPendingIntent(R.id.buttonLeft, createActionIntent(context, "LEFT", appWidgetId, base));
        views.setOnClickPendingIntent(R.id.buttonRight, createActionIntent(context, "RIGHT", appWidgetId, base + 1));
        views.setOnClickPendingIntent(R.id.buttonUp, createActionIntent(context, "UP", appWidgetId, base + 2));
        views.setOnClickPendingIntent(R.id.buttonDown, createActionIntent(context, "DOWN", appWidgetId, base + 3));
        views.setOnClickPendingIntent(R.id.imageView, createActionIntent(context, "TOGGLE", appWidgetId, base + 4));

        // The board is 630 px, which is 21 cells of 30 px each. It matches the wrap-around size
        // used in the game update.
        Bitmap bitmap = Bitmap.createBitmap(630, 630, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        android.content.SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // uiMode & 48 keeps only the night-mode bits, and 32 means night mode is on.
        int isDark = (context.getResources().getConfiguration().uiMode & 48) == 32 ? 1 : 0;

        boolean useMaterialYou = globalPrefs.getBoolean("material_you", false);
        int primaryColor = context.getColor(useMaterialYou ? (isDark != 0 ? R.color.game_dark_surface : R.color.game_grid_text) : (isDark != 0 ? R.color.game_grid_text_dark : R.color.game_grid_text_light));
        int secondaryColor = context.getColor(useMaterialYou ? (isDark != 0 ? R.color.game_dark_white : R.color.game_light_surface) : (isDark != 0 ? R.color.game_light_black : R.color.game_light_white));

        Paint paint = new Paint();
        paint.setColor(state.gameOver ? secondaryColor : (state.paused ? Color.TRANSPARENT : primaryColor));
        // This loop draws every segment except the head, which is drawn on its own below. While
        // paused the snake and food are drawn transparent, so only the text shows.
        for (int i = 0; i < state.snake.size() - 1; i++) {
            Point p = state.snake.get(i);
            canvas.drawRoundRect(p.x * 30, p.y * 30, (p.x + 1) * 30, (p.y + 1) * 30, 50, 50, paint);
        }
        if (!state.snake.isEmpty()) {
            Point head = state.snake.get(state.snake.size() - 1);
            Paint headPaint = new Paint();
            headPaint.setColor(state.gameOver ? secondaryColor : (state.paused ? Color.TRANSPARENT : primaryColor));
            canvas.drawRoundRect(head.x * 30, head.y * 30, (head.x + 1) * 30, (head.y + 1) * 30, 50, 50, headPaint);
        }
        Paint foodPaint = new Paint();
        foodPaint.setColor((state.gameOver || state.paused) ? Color.TRANSPARENT : secondaryColor);
        canvas.drawRoundRect(state.food.x * 30, state.food.y * 30, (state.food.x + 1) * 30, (state.food.y + 1) * 30, 50, 50, foodPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(primaryColor);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (state.gameOver) {
            int finalScore = state.snake.size() - 5;
            Typeface ndot = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");

            Paint gameOverPaint = new Paint();
            gameOverPaint.setColor(primaryColor);
            gameOverPaint.setTypeface(ndot);
            gameOverPaint.setTextSize(50);
            gameOverPaint.setTextAlign(Paint.Align.CENTER);

            // The title reads "HIGH SCORE" whenever the final score equals the saved best, and
            // that includes a tie with an earlier best.
            String title = (finalScore == highScore) ? "HIGH SCORE" : "YOUR SCORE";
            String scoreText = String.valueOf((finalScore == highScore) ? highScore : finalScore);

            canvas.drawText(title, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, gameOverPaint);
            canvas.drawText(scoreText, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + 70, gameOverPaint);
            canvas.drawText("TAP TO RESTART", bitmap.getWidth() / 2f, bitmap.getHeight() - 80, gameOverPaint);

        } else if (!state.started) {
            Typeface ndot = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");

            Paint instructionPaint = new Paint();
            instructionPaint.setColor(primaryColor);
            instructionPaint.setTypeface(ndot);
            instructionPaint.setTextAlign(Paint.Align.LEFT);

            float y = bitmap.getHeight() / 6f;

            Drawable crown = context.getResources().getDrawable(R.drawable.ic_crown);
            crown.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

            int iconWidth = 70;  // Width in pixels
            int iconHeight = 70; // Height in pixels

            String scoreText = String.valueOf(highScore);
            int gap = 30;

            int centerX = (bitmap.getWidth() / 2);

            // Set large text size for big score
            instructionPaint.setTextSize(55);
            float textWidth = instructionPaint.measureText(scoreText);

            // Total width: icon + gap + text
            float totalWidth = iconWidth + gap + textWidth;

            // Center the icon and score horizontally
            float startX = centerX - (totalWidth / 2);

            // Draw icon (vertically centered on y)
            crown.setBounds(
                    (int) startX,
                    (int) (y - iconHeight / 2),
                    (int) (startX + iconWidth),
                    (int) (y + iconHeight / 2)
            );
            crown.draw(canvas);

            // Draw score next to crown
            canvas.drawText(scoreText, startX + iconWidth + gap, y + 23, instructionPaint);

            // Draw "TAP TO PLAY" below
            instructionPaint.setTextAlign(Paint.Align.CENTER);
            instructionPaint.setTextSize(50);

            canvas.drawText("TAP TO PLAY", bitmap.getWidth() / 2f, bitmap.getHeight() - 80, instructionPaint);

        } else if (state.paused) {
            Typeface ndot = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");

            Paint pausePaint = new Paint();
            pausePaint.setColor(primaryColor);
            pausePaint.setTypeface(ndot);
            pausePaint.setTextSize(50);
            pausePaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText("GAME PAUSED", bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, pausePaint);
            canvas.drawText("TAP TO RESUME", bitmap.getWidth() / 2f, bitmap.getHeight() - 80, pausePaint);
        }

        views.setImageViewBitmap(R.id.imageView, bitmap);

        int snakeLength = state.snake.size();

        // Apply updates to the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
