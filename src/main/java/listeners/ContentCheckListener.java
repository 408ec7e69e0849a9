/*
 * Adapts a Volley string response for the new-content check into a call to
 * ConnectivityReceiver.handleResponse, passing the receiver that started the request.
 */
package listeners;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Utils.ConnectivityReceiver;

import java.util.HashMap;

/** Hands the reply of checkNewContentAvailable to the receiver that asked. */
public final class ContentCheckListener implements Response.Listener<String> {
    public final ConnectivityReceiver receiver;

    public ContentCheckListener(ConnectivityReceiver receiver, HashMap<String, String> params) {
        this.receiver = receiver;
    }

    @Override
    public final void onResponse(String response) {
        // The raw response string is handed on unparsed, together with the stored receiver.
        ConnectivityReceiver.handleResponse(receiver, response);
    }
}
