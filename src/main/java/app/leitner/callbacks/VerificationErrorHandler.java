/*
 * Runs on any network error from the verification request. It shows a generic error toast, opens
 * the login screen and finishes the verification activity. The VolleyError is not inspected, so
 * every failure is handled the same way.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;

import android.content.Intent;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VerificationErrorHandler implements Response.ErrorListener {

    public final SubmitVerificationCodeActivity verificationActivity;

    public VerificationErrorHandler(SubmitVerificationCodeActivity submitVerificationCodeActivity) {
        this.verificationActivity = submitVerificationCodeActivity;
    }

    @Override
    public void onErrorResponse(VolleyError serverResponse) {
        Toast.makeText(appContext, getLocalizedString(appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        // The intent is built on the application context but started from the activity, so no
        // NEW_TASK flag is needed.
        Intent intent = new Intent(appContext, LoginActivity.class);
        verificationActivity.startActivity(intent);
        // finish() removes the verification screen, so going back from login does not return to
        // it.
        verificationActivity.finish();
    }
}
