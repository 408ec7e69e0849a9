/*
 * Dialog confirm handler that stores the entered mobile number in preferences, then opens the
 * verification-code screen with the change-mobile operation.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

// The number is bound to another device: the code moves the account to this device.
public final class LoginConfirmListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public LoginConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity.prefsEditor.putString("RefMobileNumber", activity.mobileNumber);
        // commit() writes synchronously, so the number is saved before the next screen starts.
        BaseActivity.prefsEditor.commit();
        Intent intent = new Intent(activity, SubmitVerificationCodeActivity.class);
        intent.putExtra("operation", "changeMobile");
        // The mobile number travels under the "password" extra key.
        intent.putExtra("password", activity.mobileNumber);
        activity.startActivity(intent);
    }
}
