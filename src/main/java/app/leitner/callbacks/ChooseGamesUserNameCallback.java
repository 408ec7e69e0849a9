/*
 * Handles the server's reply to a user-name change started from ChooseGamesActivity. It parses the
 * JSON status, then either updates the shared BaseActivity.userName and the welcome text, or
 * reports a duplicate name or a failure. The request parameters given at construction decide
 * whether a reply is handled at all.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChooseGamesUserNameCallback implements com.android.volley.Response.Listener {
    public final ChooseGamesActivity activity;
    public final Map params;
    public ChooseGamesUserNameCallback(final ChooseGamesActivity activity, final HashMap params){
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(final Object o) {
        final String serverResponse = (String)o;
        // The task value is compared with the literal by reference (!=), not with equals, so
        // processing continues only when the map holds that same string object under "task".
        if (this.params.get("task") != "updateUserName") {
            return;
        }
        final ChooseGamesActivity activity = this.activity;
        activity.progressBar.setVisibility(View.INVISIBLE);
        // An empty body leaves the progress bar hidden and shows nothing else.
        if (!serverResponse.equals("")) {
            try {
                final JSONObject jsonObject = new JSONObject(serverResponse);
                final int int1 = jsonObject.getInt("status");
                if (int1 == 200) {
                    BaseActivity.userName = jsonObject.getString("user_name");
                    activity.userNameText.setText("Welcome " + BaseActivity.userName);
                    Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_user_name_changed_successfully), Toast.LENGTH_SHORT).show();
                }
                // 403 means the name is taken and 404 shows the generic failure dialog; any status
                // other than 200, 403 or 404 shows nothing.
                if (int1 == 403) {
                    Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_user_name_already_exists), Toast.LENGTH_SHORT).show();
                }
                else if (int1 == 404) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                }
            }
            catch (JSONException ex) {
                // This is also reached when the body is not JSON or lacks the status field, or the
                // user_name field on a 200 reply.
                BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                ex.printStackTrace();
            }
        }
    }
}
