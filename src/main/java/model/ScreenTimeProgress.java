package model;

/**
 * Today's screen time and its share (0-100) of the daily limit.
 */
public final class ScreenTimeProgress {
    /**
     * A whole-number percent; for example, 45 minutes against a 90-minute limit gives 50.
     */
    public final int progress;
    public final long screenTime;

    public ScreenTimeProgress(int progress, long screenTime) {
        this.progress = progress;
        this.screenTime = screenTime;
    }
}
