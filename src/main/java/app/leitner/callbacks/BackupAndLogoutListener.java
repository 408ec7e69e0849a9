package app.leitner.callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

// "Back up" in the logout dialog: the words are backed up, and a successful backup logs out.
public final class BackupAndLogoutListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BackupAndLogoutListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before backupUserWords so a successful backup logs out; BackupClickListener sets it
        // false.
        BaseActivity.logoutAfterBackup = true;
        BaseActivity.logoutProgress.setVisibility(View.VISIBLE);
        activity.backupUserWords();
    }
}
