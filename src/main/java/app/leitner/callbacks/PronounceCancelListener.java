/*
 * Cancel callback for the word review's pronunciation dialog, reaching the review activity's
 * recognizer.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * A cancelled pronunciation dialog stops the speech recogniser.
 */
public final class PronounceCancelListener implements DialogInterface.OnCancelListener {
    public final WordReviewActivity activity;

    public PronounceCancelListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel() drops the capture, so this attempt delivers no recognition result.
        activity.speechRecognizer.cancel();
    }
}
