package listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed background check is dropped; the next connection asks again. */
public final class ErrorListener implements Response.ErrorListener {
    /**
     * The error is neither logged nor retried here.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
