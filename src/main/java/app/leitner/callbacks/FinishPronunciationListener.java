package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * The pronounce dialog's finish button: stops listening, so the recogniser hands over what it
 * heard, and closes the dialog.
 */
public final class FinishPronunciationListener implements View.OnClickListener {
    public final PronunciationTestActivity activity;

    public FinishPronunciationListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.speechRecognizer.stopListening();
        // Closes through the shared static BaseActivity.alertDialog, so that field must hold this
        // dialog at click time.
        BaseActivity.alertDialog.dismiss();
    }
}
