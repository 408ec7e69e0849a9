package app.adapter;

import com.android.volley.Response;

import java.util.HashMap;

/**
 * The server's answer to a saved note; the note is already kept on the device, so nothing is left
 * to do.
 */
public final class NoteResponseListener implements Response.Listener<String> {
    /**
     * The params are not kept, and any reply body is dropped.
     */
    public NoteResponseListener(HashMap params) {
    }

    @Override
    public void onResponse(String response) {
    }
}
