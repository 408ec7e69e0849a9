package app.leitner.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import model.Category;
import model.PackageItem;

/**
 * Offers the packages that unlock a book the user has not bought: with a category, the package that
 * holds that book (or its nearest parent), as LearnCategoryAdapter.showPackageOrNotice finds it;
 * otherwise the package list.
 */
public final class PurchaseBookClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final Category category;

    public PurchaseBookClickListener(Object owner) {
        this(owner, null);
    }

    public PurchaseBookClickListener(Object owner, Category category) {
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        open(view.getContext(), category);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        open(((Dialog) dialog).getContext(), category);
    }

    private static void open(Context context, Category category) {
        // NEW_TASK lets the screen start from a view's or dialog's context, even when that context
        // is not an activity.
        Intent intent = new Intent(context, BuyPackagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageItem packageToOpen = null;
        // Walks up the parents until one has a package. For example, if only the grandparent has
        // one, the grandparent's package opens.
        for (Category item = category; item != null && packageToOpen == null; item = item.parent) {
            packageToOpen = PackageItem.packages.get(item.id);
        }
        // With no category, or no package found, the screen opens without package_id.
        if (packageToOpen != null) {
            intent.putExtra("package_id", "" + packageToOpen.id);
        }
        context.startActivity(intent);
    }
}
