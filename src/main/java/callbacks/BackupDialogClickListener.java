/*
 * Confirming the backup dialog shows the shared backup progress view and starts a backup of the
 * user's words from the main screen.
 */
package callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

public final class BackupDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BackupDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static flag is reset before each backup, so a value left by an earlier run does not
        // carry into this one.
        BaseActivity.logoutAfterBackup = false;
        BaseActivity.backupProgress.setVisibility(View.VISIBLE);
        activity.backupUserWords();
    }
}
