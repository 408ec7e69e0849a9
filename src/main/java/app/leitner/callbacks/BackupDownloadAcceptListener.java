/*
 * On accepting the dialog, shows the get-backup spinner, disables the backup, get-backup and
 * logout layouts, then sends the backupGetUserWords task request to the activity's URL.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class BackupDownloadAcceptListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BackupDownloadAcceptListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity.getBackupProgress.setVisibility(View.VISIBLE);
        // The layouts are disabled before the request goes out, so they can't be tapped while it
        // is pending; this listener does not re-enable them.
        BaseActivity.backupLayout.setEnabled(false);
        BaseActivity.getBackupLayout.setEnabled(false);
        BaseActivity.logoutLayout.setEnabled(false);
        activity.sendTaskRequest("backupGetUserWords", activity.backupGetUserWordsUrl);
    }
}
