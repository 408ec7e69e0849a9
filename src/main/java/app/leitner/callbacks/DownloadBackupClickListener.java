/*
 * Asks the user to confirm downloading a word backup. The accept button hands off to
 * BackupDownloadAcceptListener and the cancel button dismisses the dialog. The title is a custom
 * TextView with padding, colour and size. The message view is restyled after the dialog is shown.
 * Both are aligned by a gravity number read from a localized string resource.
 */
package app.leitner.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class DownloadBackupClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public DownloadBackupClickListener(BaseActivity baseActivity) {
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
        AlertDialog dialog = (new AlertDialog.Builder((Context) localVar)).create();

        String accept = BaseActivity.getLocalizedString(localVar, (int) R.string.btn_accept);
        String cancel = BaseActivity.getLocalizedString(localVar, (int) R.string.btn_cancel);
        String title = BaseActivity.getLocalizedString(localVar, (int) R.string.dialog_download_word_backup_title);
        String message = BaseActivity.getLocalizedString(localVar, (int) R.string.dialog_download_word_backup_desc);

        TextView title2 = new TextView(localVar);
        title2.setText(title);
        title2.setPadding(50, 50, 50, 50);
        title2.setTextColor(localVar.getResources().getColor(R.color.colorTextLight));
        // The left_right_dir resource must hold a decimal integer gravity value. Any other text
        // makes parseInt throw NumberFormatException, and then the dialog is never shown.
        title2.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(localVar, (int) R.string.left_right_dir)));
        title2.setTextSize(20.0F);
        dialog.setCustomTitle(title2);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, accept, new BackupDownloadAcceptListener(localVar));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, new DialogDismissListener());
        dialog.show();

        // The message TextView only exists once show() has built the dialog's views, so this
        // lookup and the restyling below must stay after show().
        View textMessageID = dialog.findViewById(android.R.id.message);
        TextView text_msg_view = (TextView) textMessageID;
        text_msg_view.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(localVar, (int) R.string.left_right_dir)));
        text_msg_view.setTextSize(12F);
    }
}
