package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A request whose reply string goes to the listener. With a params map it is a POST that sends
 * the map as form fields; without one it is a GET. The login token, once there is one, goes in
 * the Authorization header.
 */
public class PostRequest extends StringRequest {
    public Map<String, String> params;

    /**
     * POST with params as form fields; with a null or empty map, Volley sends no body.
     */
    public PostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                       Map<String, String> params) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    /**
     * GET: params stays null, so getParams adds no fields.
     */
    public PostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Read when the request is sent, so a token set after the request was built is still used.
        String token = BaseActivity.loginToken;
        // With no token or an empty one, the header is left out. Otherwise the token goes as it
        // is, with no scheme prefix.
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", token);
        }
        return headers;
    }
}
