/*
 * Handles a failed network request from the profile screen, choosing the reaction from the "task"
 * entry of the request's parameter map. For the user-name update and for the token spend, it hides
 * the matching progress view and shows an error dialog. Any other task value leaves the screen
 * unchanged. The VolleyError itself is never read.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.showErrorDialog;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ProfileTaskFailureListener implements Response.ErrorListener {

    public final ProfileActivity profileActivity;
    public final Map taskParams;

    public ProfileTaskFailureListener(ProfileActivity profileActivity, Map taskParams) {
        this.profileActivity = profileActivity;
        this.taskParams = taskParams;
    }

    @Override
    public void onErrorResponse(VolleyError serverResponse) {
        // The two checks are separate ifs, but a single task value can satisfy at most one of
        // them.
        if(taskParams.get("task") == "updateUserName") {
            profileActivity.changeUserNameProgress.setVisibility(View.INVISIBLE);

            // The title uses the login-failed string, and the body uses the generic
            // something-went-wrong text that both branches share.
            showErrorDialog(getLocalizedString(appContext, R.string.dialog_login_failed_title),
                    getLocalizedString(appContext, R.string.dialog_something_went_wrong_desc));
        }

        if(taskParams.get("task") == "spendTokens") {
            // Hiding the progress view first means the spinner is no longer running behind the
            // dialog.
            profileActivity.spendTokensProgress.setVisibility(View.INVISIBLE);

            showErrorDialog(getLocalizedString(appContext, R.string.dialog_successfully_spent_tokens_failed_title),
                    getLocalizedString(appContext, R.string.dialog_something_went_wrong_desc));
        }
    }
}
