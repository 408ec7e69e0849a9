package app.leitner.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

// The number is bound to another device: the user signs in again with the number and a code.
public final class LoginFailedContinueListener implements DialogInterface.OnClickListener {
    public final SplashScreenActivity activity;

    public LoginFailedContinueListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // The splash screen is finished, so Back from the login screen does not return to it.
        activity.finish();
    }
}
