package listeners;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

/**
 * One snake game on SnakeWidget's 21x21 board: the snake from tail to head, the food, the heading
 * and the game's flags. toString gives the form SnakeWidget saves and loadState reads back:
 * "x,y;x,y;...|fx,fy|direction|gameOver|paused|started".
 */
public final class ButtonClickListener3 {
    private static final int BOARD = 21;
    private static final Random random = new Random();

    public final ArrayList<Point> snake = new ArrayList<>();
    public final Point food = new Point();
    public String direction = "RIGHT";
    public boolean gameOver;
    public boolean paused;
    public boolean started;

    public ButtonClickListener3() {
        // five segments in the middle row, heading right: the score is the length less five
        for (int x = 8; x < 13; x++) {
            // BOARD / 2 is 10, so the snake covers (8,10) to (12,10), with the head at (12,10) as
            // the last element.
            snake.add(new Point(x, BOARD / 2));
        }
        onFoodEaten();
    }

    /** Puts the food on a random cell that the snake does not cover. */
    public void onFoodEaten() {
        // This loops until a free cell comes up, so at least one of the 441 cells must be
        // uncovered.
        do {
            food.set(random.nextInt(BOARD), random.nextInt(BOARD));
        } while (snake.contains(food));
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < snake.size(); i++) {
            Point p = snake.get(i);
            // There is no separator before the first point, so the starting snake gives
            // "8,10;9,10;10,10;11,10;12,10".
            out.append(i == 0 ? "" : ";").append(p.x).append(',').append(p.y);
        }
        return out.append('|').append(food.x).append(',').append(food.y).append('|').append(direction)
                .append('|').append(gameOver).append('|').append(paused).append('|').append(started).toString();
    }
}
