/*
 * Opens BuyPackagesActivity for the package at a fixed row index, passing that package's id as the
 * parent_package_id extra.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

/**
 * Opens the package list of this row's sub-packages.
 */
public final class SeeChildrenClickListener implements View.OnClickListener {
    public final BuyPackageAdapter owner;
    public final int itemIndex;

    public SeeChildrenClickListener(BuyPackageAdapter owner, int itemIndex) {
        this.owner = owner;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, BuyPackagesActivity.class);
        // Concatenation turns the id into a String, so the screen receives a string extra; e.g. id
        // 12 is sent as "12".
        intent.putExtra("parent_package_id", "" + owner.packages.get(itemIndex).id);
        owner.activity.startActivity(intent);
    }
}
