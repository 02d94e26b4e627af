/*
 * Holds a single static method, attach, which accepts an Activity and returns without reading or
 * changing it.
 */
package inject.activity;

import android.app.Activity;

/**
 * Hook MainActivity runs before super.onResume. It has no body and nothing
 * else names it, so it attaches nothing.
 */
public final class ActivityHook {
    private ActivityHook() {
    }

    public static void attach(Activity activity) {
    }
}
