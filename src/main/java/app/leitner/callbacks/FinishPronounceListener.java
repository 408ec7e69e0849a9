/*
 * Click handler for the word review's pronunciation dialog, acting on the review activity's
 * recognizer and on BaseActivity's static dialog.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * The pronunciation dialog's finish button: stops listening and closes the dialog.
 */
public final class FinishPronounceListener implements View.OnClickListener {
    public final WordReviewActivity activity;

    public FinishPronounceListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // stopListening() ends capture but still lets the recognizer deliver its result, unlike
        // cancel().
        activity.speechRecognizer.stopListening();
        BaseActivity.alertDialog.dismiss();
    }
}
