/*
 * Turns pronunciation tests off both for this run, through the static AppSettings flag, and for
 * later runs, through the saved preference. It then closes the dialog and submits the answer.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import util.AppSettings;

/**
 * Can't-speak mode for good: pronunciation questions are skipped and the setting is saved off.
 */
public final class AlwaysDisabledClickListener implements View.OnClickListener {
    public final LearnEnglishTestActivity activity;
    public final AlertDialog dialog;

    public AlwaysDisabledClickListener(LearnEnglishTestActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppSettings.pronunciationTestsEnabled = false;
        // commit() writes synchronously, so the setting is stored before the answer is submitted.
        BaseActivity.prefsEditor.putBoolean("RefEnablePronunciationTests", false).commit();
        dialog.dismiss();
        activity.submitAnswer(true);
    }
}
