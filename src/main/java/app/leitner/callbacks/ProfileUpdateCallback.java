/*
 * Handles the text reply of a Volley request made from the profile screen, choosing a branch by
 * the "task" entry of the request parameters it was built with. A username update hides its
 * progress view, then on status 200 stores the new name in BaseActivity.userName and refreshes the
 * welcome line. A token spend hides its own progress view and subtracts the spent amount from
 * BaseActivity.pendingResultCode. Other statuses lead to a toast or an error dialog, and a reply
 * that does not parse as JSON with an integer status ends in the same error dialog.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileUpdateCallback implements Response.Listener {
    public final ProfileActivity profileActivity;
    /**
     * Parameters of the request this listener answers; only the "task" entry is read, to pick
     * which branch runs.
     */
    public final Map requestParams;
    public ProfileUpdateCallback(ProfileActivity profileActivity, Map requestParams) {
        super();
        this.profileActivity = profileActivity;
        this.requestParams = requestParams;
    }

    @Override
    public final void onResponse(Object response) {
        // The listener is raw, so the reply arrives as Object and is cast here; a reply that is
        // not a String would throw ClassCastException.
        String responseText = (String) response;
        if (requestParams.get("task") == "updateUserName") {
            profileActivity.changeUserNameProgress.setVisibility(View.INVISIBLE);
            // An empty reply only hides the progress view, with no message to the user.
            if (!responseText.equals("")) {
                try {
                    JSONObject responseJSON = new JSONObject(responseText);
                    int status = responseJSON.getInt("status");
                    if (status == 200) {
                        BaseActivity.userName = responseJSON.getString("user_name");
                        profileActivity.userNameText.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.userName);
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_user_name_changed_successfully), Toast.LENGTH_SHORT).show();
                    }
                    // Checked separately from the 200 case; a status other than 200, 403 or 404
                    // shows nothing beyond the hidden progress view.
                    if (status == 403)
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_user_name_already_exists), Toast.LENGTH_SHORT).show();
                    else if (status == 404)
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title) ,BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc));
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(profileActivity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
        if (requestParams.get("task") == "spendTokens") {
            profileActivity.spendTokensProgress.setVisibility(View.GONE);
            if (!responseText.equals("")) {
                try {
                    JSONObject responseJSON = new JSONObject(responseText);
                    int status = responseJSON.getInt("status");
                    if (status == 200) {
                        int pendingTokens = responseJSON.getInt("spentTokens");
                        // The spent amount comes from the reply, not the request: with 50 held and
                        // spentTokens 20, the counter becomes 30 and is shown as text.
                        BaseActivity.pendingResultCode = BaseActivity.pendingResultCode - pendingTokens;
                        profileActivity.tokenCountText.setText(BaseActivity.pendingResultCode + "");
                        profileActivity.userNameText.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.userName);
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_successfully_spent_tokens_title), BaseActivity.getLocalizedString(G.appContext, R.string.dialog_successfully_spent_tokens_desc));
                    }
                    // Status 501 shows the invalid-amount toast and leaves the held count
                    // unchanged.
                    if (status == 501)
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_user_token_amount_not_valid), Toast.LENGTH_SHORT).show();
                    else if (status == 404)
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc));
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(profileActivity, R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}
