package callbacks;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnodex.mehdi.leitner.G;

import kotlin.Unit;

/**
 * A failed request of the store test screen; show() puts the test screen's messages in a toast.
 */
public final class RequestErrorHandler implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Uses the app context, so no screen reference is needed.
        show(G.appContext, "Request failed: " + error);
    }

    /**
     * Returns Unit so store callbacks, written as Kotlin functions, can return it directly.
     */
    public static Unit show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
