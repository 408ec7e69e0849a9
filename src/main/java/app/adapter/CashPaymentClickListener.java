package app.adapter;

import android.view.View;

import helpers.PackageHelper;

/**
 * The "pay cash" card of the payment-mode dialog: closes the dialog and opens the payment page of the package.
 */
public final class CashPaymentClickListener implements View.OnClickListener {
    public final BuyPackageAdapter owner;
    public final int itemIndex;

    public CashPaymentClickListener(BuyPackageAdapter owner, int itemIndex) {
        this.owner = owner;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first. Then itemIndex, fixed at construction, picks the package
        // from owner.packages.
        owner.loadingDialog.dismiss();
        PackageHelper.openPackage(owner.activity, owner.packages.get(itemIndex));
    }
}
