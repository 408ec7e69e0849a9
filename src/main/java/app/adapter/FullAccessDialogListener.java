package app.adapter;

import android.app.AlertDialog;
import android.view.View;

import helpers.PackageHelper;
import model.PackageItem;

/**
 * "Buy" of the full-access offer: closes the offer and opens the payment of the full-access package (id 1).
 */
public final class FullAccessDialogListener implements View.OnClickListener {
    /**
     * Kept so the payment can be started from the adapter's activity.
     */
    public final BuyPackageAdapter owner;
    public final AlertDialog dialog;

    public FullAccessDialogListener(BuyPackageAdapter owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The offer closes before the payment opens.
        dialog.dismiss();
        // Package id 1 is the full-access package, looked up by id rather than by list position.
        PackageHelper.openPackage(owner.activity, PackageItem.packagesById.get(1));
    }
}
