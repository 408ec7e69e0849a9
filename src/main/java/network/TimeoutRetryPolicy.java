package network;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * A single attempt that waits timeoutMs for the reply; a failure is not retried.
 */
public final class TimeoutRetryPolicy implements RetryPolicy {
    public final int timeoutMs;

    public TimeoutRetryPolicy(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
