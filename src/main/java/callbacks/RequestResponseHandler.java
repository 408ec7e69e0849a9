/*
 * Parses the reply as JSON. Status 200 shows the dynamicPriceToken, any other status shows its
 * code, and text that is not JSON or lacks a key shows "Bad reply".
 */
package callbacks;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Pages.TestActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the test screen's price-token request: shows the token.
 */
public final class RequestResponseHandler implements Response.Listener<String> {
    public final TestActivity activity;
    public final HashMap<String, String> params;

    public RequestResponseHandler(TestActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // getInt and getString throw JSONException on a missing or mistyped key. The catch
            // turns that into the same message as unparsable text.
            RequestErrorHandler.show(activity, reply.getInt("status") == 200 ? "Price token: " + reply.getString("dynamicPriceToken") : "Status " + reply.getInt("status"));
        } catch (JSONException e) {
            RequestErrorHandler.show(activity, "Bad reply");
        }
    }
}
