package com.renroza.nothing.widgetspro.host;

import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMessageQueue;

/**
 * Test isolation: before each test sets up its application, lets the Volley threads of earlier
 * tests finish what they were fetching (Robolectric hands an explicit update broadcast to every
 * widget, so a weather widget may fetch during any test), then drops what they posted to the main
 * looper, which would otherwise run before the new application exists.
 */
public final class StaleMessageCleaner implements TestEnvironmentLifecyclePlugin {
    /**
     * This is the upper bound on the wait. When it runs out, the queue is reset even if a
     * dispatcher is still fetching.
     */
    private static final long WAIT_MS = 5000;

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + WAIT_MS;
        // The loop polls every 20 ms, so 5000 ms allows about 250 checks.
        while (System.currentTimeMillis() < end && volleyBusy()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends, but the main queue is still
                // reset below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        Looper main = Looper.getMainLooper();
        // There may be no main looper yet, and then there is no queue to clear.
        if (main != null) {
            ((ShadowMessageQueue) Shadow.extract(main.getQueue())).reset();
        }
    }

    /** A dispatcher thread is busy unless it waits in its queue's take(). */
    private static boolean volleyBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live Volley dispatcher threads count; any other thread never keeps the wait
            // going.
            if ((thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) && thread.isAlive()) {
                boolean waiting = false;
                for (StackTraceElement frame : thread.getStackTrace()) {
                    // A frame named take anywhere in the stack counts as idle. Any other state,
                    // including a blocking network call, counts as busy.
                    if ("take".equals(frame.getMethodName())) {
                        waiting = true;
                        break;
                    }
                }
                if (!waiting) {
                    return true;
                }
            }
        }
        return false;
    }
}
