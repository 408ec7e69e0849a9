package app.leitner.callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Shows a prompt sending the user to the update page, using the stored updateDescription text as the
 * message.
 */
public final class UpdatePageClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public UpdatePageClickListener(BaseActivity baseActivity) {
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
        String message = BaseActivity.updateDescription;
        AlertDialog dialog = new AlertDialog.Builder(localVar).create();
        dialog.setTitle(BaseActivity.getLocalizedString(localVar, R.string.dialog_go_to_update_page_title));
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(localVar, R.string.btn_update), new UpdateConfirmListener(localVar));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(localVar, R.string.btn_cancel), new DialogDismissListener());
        dialog.show();
    }
}
