package app.util;

public abstract class Duration implements Comparable {
    public static final int ZERO = 0;
    public static final long MAX = Long.MAX_VALUE;
    public static final long MIN = -9223372036854775805L;

    static {
        // Reading this field forces ThreadLocalSlots to initialise before Duration finishes its
        // own static setup.
        int defaultIndex = ThreadLocalSlots.DEFAULT_INDEX;
    }
}
