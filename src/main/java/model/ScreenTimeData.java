package model;

/**
 * Today's screen time in milliseconds.
 */
public final class ScreenTimeData {
    /**
     * In milliseconds; for example, 5400000 is 1 hour 30 minutes.
     */
    public final long totalMillis;

    public ScreenTimeData(long totalMillis) {
        this.totalMillis = totalMillis;
    }
}
