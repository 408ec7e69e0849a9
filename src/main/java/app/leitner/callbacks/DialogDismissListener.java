package app.leitner.callbacks;

import android.content.DialogInterface;

/**
 * The "no" / "cancel" button of a dialog: it only closes the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
