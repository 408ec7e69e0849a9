/*
 * Sends the user to the website's download address for a product, with the product id and a
 * store-specific page as query values.
 */
package app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnodex.mehdi.leitner.G;

import helpers.PackageHelper;
import model.AppInfo;
import util.ExerciseTypes;

/**
 * Opens the product's download page (the store's page for the store build), the link shareApp sends.
 */
public final class ProductDownloadListener implements View.OnClickListener {
    public final OurProductAdapter owner;
    public final AppInfo product;

    public ProductDownloadListener(OurProductAdapter owner, AppInfo product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        // When PackageHelper.getStore() has ordinal 0, the product's store page field is used; any
        // other ordinal uses its direct download page.
        String page = ExerciseTypes.ordinal(PackageHelper.getStore()) == 0 ? product.bazaarDownloadPage : product.directDownloadPage;
        owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.websiteUrl + "/download?appId=" + product.id + "&link=" + page)));
    }
}
