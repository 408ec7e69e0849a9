/*
 * Cancel callback for the pronunciation test's dialog, reaching that activity's speech recognizer
 * through the stored reference.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * Cancelling the pronounce dialog stops listening without a result.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PronunciationTestActivity activity;

    public DialogCancelListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel() throws the capture away, unlike stopListening(), so no result is delivered.
        activity.speechRecognizer.cancel();
    }
}
