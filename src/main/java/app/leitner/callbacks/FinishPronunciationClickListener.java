/*
 * Click handler for the English-lesson test that uses the dialog stored on the activity itself,
 * not BaseActivity's static one.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * The pronounce dialog's "finish" button: stops listening and closes the dialog.
 */
public final class FinishPronunciationClickListener implements View.OnClickListener {
    public final LearnEnglishTestActivity activity;

    public FinishPronunciationClickListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // stopListening() still lets the recognizer return what it heard.
        activity.recognizer.stopListening();
        activity.dialog.dismiss();
    }
}
