/*
 * On each tap, passes the bound product and the owning adapter's activity to AppInfo.shareApp; it
 * keeps no other state.
 */
package app.adapter;

import android.view.View;

import model.AppInfo;

/**
 * Shares the product with the user's referral code.
 */
public final class ProductShareListener implements View.OnClickListener {
    public final OurProductAdapter owner;
    public final AppInfo product;

    public ProductShareListener(OurProductAdapter owner, AppInfo product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        AppInfo.shareApp(product, owner.activity);
    }
}
