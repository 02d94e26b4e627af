package patch.process;

import android.app.Activity;

/**
 * Hook MainActivity runs before super.onResume. The first commit holds no body for it and nothing
 * else names it, so it does nothing.
 */
public final class ProcessHook {
    private ProcessHook() {
    }

    /**
     * The body is empty; calling it has no effect on the activity.
     */
    public static void process(Activity activity) {
    }
}
