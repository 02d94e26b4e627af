package app.util;

public abstract class ThreadLocalSlots {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        // Four empty thread-local slots are built here; the array is local, so nothing outside
        // this block can reach them.
        ThreadLocal[] threadLocalArr = new ThreadLocal[4];
        for (int i = 0; i < 4; i++) {
            threadLocalArr[i] = new ThreadLocal<>();
        }
    }
}
