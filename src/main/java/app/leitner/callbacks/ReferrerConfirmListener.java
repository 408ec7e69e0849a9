package app.leitner.callbacks;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.LoginActivity;

// The referrer code is unknown: the user signs in without it.
public final class ReferrerConfirmListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public ReferrerConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The sign-in request goes ahead after the user agreed to continue without the referrer.
        activity.requestLogin();
    }
}
