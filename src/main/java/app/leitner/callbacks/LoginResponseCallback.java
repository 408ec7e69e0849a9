/*
 * Handles LoginActivity's server replies for two tasks, login and checkReferrer, picked by the
 * task entry of the request parameters. Each branch cancels the loading dialog, then reads the
 * JSON status. A login reply either moves on to SubmitVerificationCodeActivity or shows one of
 * several error dialogs. A checkReferrer reply either calls requestLogin on the activity or asks
 * the user about an unknown referrer. A reply that cannot be parsed ends in a generic toast.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseCallback implements com.android.volley.Response.Listener {
    public final LoginActivity activity;
    public final Map params;
    public LoginResponseCallback(final LoginActivity activity, final HashMap params){
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(final Object o) {
        final String serverResponse = (String)o;
        // The task is matched with equals, and the map must hold a task entry, or this call
        // throws.
        if (((String)this.params.get("task")).equals("login")) {
            final LoginActivity activity = this.activity;
            activity.loadingDialog.cancel();
            // An empty body only closes the loading dialog.
            if (!serverResponse.equals("")) {
                try {
                    final int int1 = new JSONObject(serverResponse).getInt("status");
                    if (int1 == 200) {
                        // commit() writes synchronously, so the number is saved before the
                        // verification screen opens.
                        BaseActivity.prefsEditor.putString("RefMobileNumber", activity.mobileNumber);
                        BaseActivity.prefsEditor.commit();
                        final Intent intent = new Intent(activity, SubmitVerificationCodeActivity.class);
                        intent.putExtra("operation", "login");
                        // The mobile number is sent under the extra named password.
                        intent.putExtra("password", activity.mobileNumber);
                        activity.startActivity(intent);
                    }
                    // For 433, the minutes field is read as an int, turned into a string and
                    // inserted into the wait message, which showErrorDialog then displays.
                    if (int1 == 433) {
                        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.setTitle(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title));
                        final String string = activity.getString(R.string.dialog_login_failed_wait_for_minutes, "" + new JSONObject(serverResponse).getInt("minutes"));
                        dialog.setMessage(string);
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title), string);
                    }
                    // For 490, the dialog's single confirm button is handled by a
                    // LoginConfirmListener built with this activity.
                    if (int1 == 490) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setTitle(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title));
                        alertDialog.setMessage(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_mobile_with_wrong_mac_address_desc));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(G.appContext, R.string.btn_confirm), new LoginConfirmListener(activity));
                        alertDialog.show();
                    }
                    // 450 reports that the SMS could not be sent.
                    if (int1 == 450) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_send_sms_failed_title), BaseActivity.getLocalizedString(G.appContext, R.string.dialog_send_sms_failed_desc));
                    }
                    // 401 follows the same path as 200: the number is saved and the verification
                    // screen opens.
                    if (int1 == 401) {
                        BaseActivity.prefsEditor.putString("RefMobileNumber", activity.mobileNumber);
                        BaseActivity.prefsEditor.commit();
                        final Intent intent2 = new Intent(activity, SubmitVerificationCodeActivity.class);
                        intent2.putExtra("operation", "login");
                        intent2.putExtra("password", activity.mobileNumber);
                        activity.startActivity(intent2);
                    }
                    // 403 shows the same description string as 490, but in showErrorDialog and
                    // without the confirm handler.
                    if (int1 == 403) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.appContext, R.string.dialog_mobile_with_wrong_mac_address_desc));
                    }
                }
                catch (JSONException ex) {
                    // This is also reached when status is missing, or when minutes is missing on a
                    // 433 reply.
                    ex.printStackTrace();
                    Toast.makeText(activity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (((String)this.params.get("task")).equals("checkReferrer")) {
            final LoginActivity activity2 = this.activity;
            activity2.loadingDialog.cancel();
            if (!serverResponse.equals("")) {
                try {
                    final int int2 = new JSONObject(serverResponse).getInt("status");
                    // 200 and 401 toast before calling requestLogin, while 201 calls it without a
                    // message.
                    if (int2 == 200) {
                        Toast.makeText(activity2, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.activity_login_referrer_registered_success), Toast.LENGTH_SHORT).show();
                        activity2.requestLogin();
                    }
                    if (int2 == 201) {
                        activity2.requestLogin();
                    }
                    // For 404, confirm goes to a ReferrerConfirmListener built with the activity,
                    // and cancel goes to a ReferrerCancelListener built with the dialog itself.
                    if (int2 == 404) {
                        final AlertDialog alertDialog2 = new AlertDialog.Builder(activity2).create();
                        alertDialog2.setTitle(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_referrer_does_not_exist_title));
                        alertDialog2.setMessage(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_referrer_does_not_exist_desc));
                        alertDialog2.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(G.appContext, R.string.btn_confirm), new ReferrerConfirmListener(activity2));
                        alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(G.appContext, R.string.btn_cancel), new ReferrerCancelListener(alertDialog2));
                        alertDialog2.show();
                    }
                    if (int2 == 401) {
                        Toast.makeText(activity2, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.activity_login_already_registered), Toast.LENGTH_SHORT).show();
                        activity2.requestLogin();
                    }
                }
                catch (JSONException ex2) {
                    ex2.printStackTrace();
                    Toast.makeText(activity2, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
