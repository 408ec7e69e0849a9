/*
 * Handles the server's reply to a verification-code submission. The body is parsed as JSON, and
 * its "status" field selects the outcome. Status 200 saves the code in preferences and passes the
 * parsed object to the activity's login handling. Status 404 shows a wrong-code dialog, and 401
 * reports an expired code and closes the screen. Other tasks, an empty body and any other status
 * do nothing, and a parse failure closes the loading dialog and shows an error toast.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.prefsEditor;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.showErrorDialog;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class VerificationCodeResponseHandler implements Response.Listener {

    public final SubmitVerificationCodeActivity verificationActivity;
    public final Map taskParams;

    public VerificationCodeResponseHandler(SubmitVerificationCodeActivity submitVerificationCodeActivity, HashMap taskParams) {
        this.verificationActivity = submitVerificationCodeActivity;
        this.taskParams = taskParams;
    }

    @Override
    public void onResponse(Object resp) {
        // The cast requires the request to deliver its body as a String. Any other type throws
        // ClassCastException.
        final String response = (String) resp;

        if(taskParams.get("task") == "submitVerificationCode") {
            if (!response.equals("")) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A body without an integer "status" field throws JSONException, which the
                    // catch below handles like malformed JSON.
                    int status = res.getInt("status");

                    if(status == 200) {
                        // commit() writes the code synchronously, so it is stored before the login
                        // handling runs.
                        prefsEditor.putString("RefVerificationCode", verificationActivity.verificationCode);
                        prefsEditor.commit();

                        // On a mobile change the toast is shown first, and the same login handling
                        // follows.
                        if(verificationActivity.operation.equals("changeMobile")) {
                            Toast.makeText(verificationActivity, getLocalizedString(appContext, R.string.toast_mac_address_updated), Toast.LENGTH_SHORT).show();
                        }

                        verificationActivity.handleLoginResponse(res);
                    }

                    // The three status checks are separate ifs on one value, so at most one of
                    // them runs.
                    if(status == 404) {
                        showErrorDialog(getLocalizedString(appContext, R.string.dialog_submit_wrong_code_title),
                                "\n" + getLocalizedString(appContext, R.string.dialog_submit_wrong_code_desc));

                        // After the wrong-code dialog only the loading dialog closes, and the
                        // screen stays open.
                        verificationActivity.loadingDialog.cancel();
                    }

                    if(status == 401) {
                        verificationActivity.loadingDialog.cancel();

                        Toast.makeText(verificationActivity, getLocalizedString(appContext, R.string.toast_code_expired), Toast.LENGTH_SHORT).show();

                        // An expired code closes the screen after the toast, and the loading
                        // dialog is cancelled first.
                        verificationActivity.finish();
                    }

                } catch (JSONException e) {
                    verificationActivity.loadingDialog.cancel();
                    Toast.makeText(verificationActivity, getLocalizedString(appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }
    }
}
