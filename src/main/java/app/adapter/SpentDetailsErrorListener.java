/*
 * Reports any failed request for the token spending details with a short localized toast on the
 * adapter's activity. The error itself is not inspected.
 */
package app.adapter;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.TokenSpentDetailsActivity;

public final class SpentDetailsErrorListener implements com.android.volley.Response.ErrorListener {
    public final TokenSpentDetailsAdapter adapter;

    public SpentDetailsErrorListener(TokenSpentDetailsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        TokenSpentDetailsActivity activity = adapter.activity;
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
