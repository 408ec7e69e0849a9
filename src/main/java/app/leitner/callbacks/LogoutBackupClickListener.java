/*
 * Before logout, shows a dialog offering to back up the user's data first. The neutral button
 * passes the activity to BackupAndLogoutListener, and the negative button dismisses through
 * DialogDismissListener. All texts are localized through BaseActivity.getLocalizedString.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.AppConfig;

public final class LogoutBackupClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public LogoutBackupClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        BaseActivity localVar = this.activity;
        AppConfig word = BaseActivity.appConfig;
        AlertDialog dialog = new AlertDialog.Builder(localVar).create();
        dialog.setTitle(BaseActivity.getLocalizedString(localVar, R.string.dialog_logging_out_back_up_data_title));
        dialog.setMessage(BaseActivity.getLocalizedString(localVar, R.string.dialog_logging_out_back_up_data_desc));
        // This dialog offers no way to log out without the backup step; the only onward path is
        // through BackupAndLogoutListener.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(localVar, R.string.btn_back_up), new BackupAndLogoutListener(localVar));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(localVar, R.string.btn_cancel), new DialogDismissListener());
        dialog.show();

    }
}
