/*
 * Continue button of a splash-screen dialog. It moves on by calling the splash screen's static
 * openNextScreen with the activity given at construction.
 */
package callbacks;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

public final class ContinueButtonListener implements DialogInterface.OnClickListener {
    public final SplashScreenActivity activity;

    public ContinueButtonListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SplashScreenActivity.openNextScreen(activity);
    }
}
