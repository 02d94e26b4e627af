package app.widget.providers;

/**
 * Over threshold means strictly above 85 percent, so exactly 85 is not flagged.
 */
public final class LongThresholdState {
   public final long bytes;
   public final int percent;
   public final boolean overThreshold;

   // every variant stores the values the same way
   public LongThresholdState(long bytes, int percent, int variant) {
      this.bytes = bytes;
      this.percent = percent;
      this.overThreshold = percent > 85;
   }
}
