package app.widget.providers;

import java.util.function.ToLongFunction;

/**
 * Unboxes values that must be Long; anything else throws ClassCastException and null throws
 * NullPointerException.
 */
public final class LongValueExtractor implements ToLongFunction<Object> {
   @Override
   public final long applyAsLong(Object value) {
      return ((Long)value).longValue();
   }
}
