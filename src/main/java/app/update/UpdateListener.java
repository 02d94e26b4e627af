package app.update;

/**
 * Receives update notifications; updateCount passes a count, update carries no argument.
 */
public interface UpdateListener {

    void updateCount(int count);

    void update();
}
