/*
 * One listener plays two dialog roles: a button click cancels the dialog, and any dismissal clears
 * BaseActivity's shared score-dialog-shown flag.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BaseActivity.scoreDialogShown = false;
    }
}
