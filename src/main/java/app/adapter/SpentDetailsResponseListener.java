/*
 * Handles the server's reply to a spending-detail revision sent from TokenSpentDetailsAdapter. The
 * reply is JSON text with status and msg. Status 200 shows msg and asks the activity to reload the
 * list with the getAllSpentTokens task, and status 404 shows a localized error dialog.
 */
package app.adapter;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.TokenSpentDetailsActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpentDetailsResponseListener implements com.android.volley.Response.Listener {
    public final TokenSpentDetailsAdapter adapter;
    public final Map params;

    public SpentDetailsResponseListener(TokenSpentDetailsAdapter adapter, HashMap params) {
        this.adapter = adapter;
        this.params = params;
    }

    @Override
    public final void onResponse(Object response) {
        String result = (String) response;
        if (params.get("task") == "reviseTokenSpentDetail") {
            // An empty reply is ignored, and statuses other than 200 and 404 do nothing. A reply
            // missing status or msg goes to the catch before either branch runs.
            if (!result.equals("")) {
                try {
                    int status = new JSONObject(result).getInt("status");
                    String message = new JSONObject(result).getString("msg");
                    if (status == 200) {
                        Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT).show();
                        TokenSpentDetailsActivity activity = adapter.activity;
                        activity.sendTaskRequest("getAllSpentTokens", activity.requestUrl);
                    }
                    if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(adapter.activity, R.string.dialog_login_failed_title),
                                BaseActivity.getLocalizedString(adapter.activity, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
