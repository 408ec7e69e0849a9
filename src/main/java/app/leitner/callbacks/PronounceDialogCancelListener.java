/*
 * Cancel callback for the English-lesson pronunciation dialog, acting on the activity's recognizer
 * and on its microphone button's background.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * Closing the pronounce dialog cancels the recognition and returns the microphone to rest.
 */
public final class PronounceDialogCancelListener implements DialogInterface.OnCancelListener {
    public final LearnEnglishTestActivity activity;

    public PronounceDialogCancelListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.recognizer.cancel();
        // Without this, the button would keep whatever background it had while the dialog was
        // open.
        activity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
    }
}
