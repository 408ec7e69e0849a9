/*
 * Dialog button handler that dismisses the dialog given at construction, which need not be the
 * dialog that was clicked.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ReferrerCancelListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public ReferrerCancelListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface clicked, int which) {
        dialog.dismiss();
    }
}
