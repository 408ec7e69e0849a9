package app.leitner.callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import util.AppSettings;

/**
 * Can't-speak mode until the app is opened again: pronunciation questions are skipped now, and the
 * saved setting, read at the next start, stays on.
 */
public final class EnableOnReopenClickListener implements View.OnClickListener {
    public final LearnEnglishTestActivity activity;
    public final AlertDialog dialog;

    public EnableOnReopenClickListener(LearnEnglishTestActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the in-memory flag changes; nothing is written to preferences, so the next start
        // reads the stored setting again.
        AppSettings.pronunciationTestsEnabled = false;
        dialog.dismiss();
        activity.submitAnswer(true);
    }
}
