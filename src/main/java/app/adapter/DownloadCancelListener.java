/*
 * Only cancels the dialog it is attached to; the adapter and item given to the constructor are not
 * kept.
 */
package app.adapter;

import android.content.DialogInterface;

import model.ReadingItem;

/**
 * Declines the listening download: closes the dialog.
 */
public final class DownloadCancelListener implements DialogInterface.OnClickListener {
    public DownloadCancelListener(CategoryAdapter adapter, ReadingItem item) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
