package app.widget.task;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeout and retry count of a weather request, as the widgets give them
 * (new RetryPolicy(10000, 2)): Volley's default policy with its default backoff.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    public RetryPolicy(int initialTimeoutMs, int maxNumRetries) {
        // With multiplier 1, each retry doubles the timeout: 10 s, then 20 s, then 40 s.
        super(initialTimeoutMs, maxNumRetries, DEFAULT_BACKOFF_MULT);
    }
}
