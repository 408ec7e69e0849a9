/*
 * Starts a word backup from the plain backup button and shows backupProgress. logoutAfterBackup is
 * cleared, so, unlike with BackupAndLogoutListener, a finished backup does not log out.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class BackupClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BackupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseActivity.logoutAfterBackup = false;
        BaseActivity.backupProgress.setVisibility(View.VISIBLE);
        activity.backupUserWords();
    }
}
