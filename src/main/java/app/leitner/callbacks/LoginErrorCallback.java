/*
 * Handles a failed login request by dismissing LoginActivity's loading dialog before anything
 * else. For network errors only, it also toasts a generic message whose text is looked up through
 * the application context.
 */
package app.leitner.callbacks;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;

public final class LoginErrorCallback implements com.android.volley.Response.ErrorListener {
    public final LoginActivity activity;
    public LoginErrorCallback(final LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(final com.android.volley.VolleyError error) {
        final LoginActivity activity = this.activity;
        activity.loadingDialog.dismiss();
        // A toast appears only for errors of type NetworkError; other errors close the dialog silently.
        if (error instanceof com.android.volley.NetworkError) {
            Toast.makeText(activity, BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc), Toast.LENGTH_SHORT).show();
        }
    }
}
