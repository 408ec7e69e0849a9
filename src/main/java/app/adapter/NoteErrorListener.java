package app.adapter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

/**
 * A note that could not reach the server: tells the user.
 */
public final class NoteErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Uses the application context, so the toast needs no activity still on screen.
        Toast.makeText(G.appContext, G.appContext.getString(R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
