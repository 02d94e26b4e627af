package app.widget.providers;

/**
 * Flags only percent values strictly above 85.
 */
public final class ThresholdState {
   public final int percent;
   public final boolean overThreshold;

   public ThresholdState(int percent) {
      this.percent = percent;
      this.overThreshold = percent > 85;
   }
}
