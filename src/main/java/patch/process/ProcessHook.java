/*
 * Holds a single static method, process, which accepts an Activity and returns without reading or
 * changing it.
 */
package patch.process;

import android.app.Activity;

/**
 * Hook MainActivity runs before super.onResume. It has no body and nothing
 * else names it, so it does nothing.
 */
public final class ProcessHook {
    private ProcessHook() {
    }

    public static void process(Activity activity) {
    }
}
