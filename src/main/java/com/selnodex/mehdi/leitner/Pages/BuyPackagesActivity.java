/*
 * Lists purchasable packages, either one package named by its id or all children of a parent
 * package. When a single package of type 2 is requested, the package with id 1 is listed with it.
 * The list is rebuilt from the static PackageItem tables on every resume, then sorted by id.
 * Purchase results go to PackageHelper.helper, which receives a ResultCallback that shows a
 * success toast. Back navigation either closes the screen or reopens it one level up using the
 * selected package's parent id.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BuyPackageAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;

import helpers.PackageHelper;

import model.PackageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuyPackagesActivity extends BaseActivity {

    /**
     * Static and refreshed from getLanguageCode on every resume, so it holds the language of the
     * most recently resumed instance.
     */
    public static String language = "en";
    /**
     * Both ids default to 0. A zero packageId selects the children mode, and a zero
     * parentPackageId lists packages whose parentId is 0.
     */
    public int packageId = 0;
    public int parentPackageId = 0;
    public ArrayList<PackageItem> packages = new ArrayList<>();
    public PackageItem selectedPackage;
    public RecyclerView recyclerView;
    public BuyPackageAdapter adapter;

    @Override
    public void refreshDownloadedMedia() {
        super.refreshDownloadedMedia();
        adapter.refresh();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Every result is passed to the helper, which decides by request code whether it belongs
        // to a purchase.
        PackageHelper.helper.handleResult(requestCode, resultCode, result, new ResultCallback());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, BuyPackagesActivity.class);
        // selectedPackage is set only in single-package mode. A top-level package or the children
        // mode simply closes. Otherwise this screen is reopened listing the siblings under
        // selectedPackage.parentId.
        if (selectedPackage == null || selectedPackage.parentFlag == 0) {
            finish();
        } else {
            intent.putExtra("parent_package_id", "" + selectedPackage.parentId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_packages);
        Intent intent = getIntent();
        if (intent.hasExtra("parent_package_id")) {
            // Ids arrive as strings and are parsed here; a non-numeric extra throws
            // NumberFormatException.
            parentPackageId = Integer.parseInt(intent.getStringExtra("parent_package_id"));
        }
        if (intent.hasExtra("package_id")) {
            packageId = Integer.parseInt(intent.getStringExtra("package_id"));
        }
        buyPackagesLayout.setVisibility(View.GONE);

        TextView basePackagePrice = findViewById(R.id.txt_basePackagePrice);
        basePackagePrice.setText(getLocalizedString(this, R.string.activity_buy_package_base_package_desc));
    }

    @Override
    public void onResume() {
        super.onResume();
        language = getLanguageCode();
        // Cleared first so that resuming again does not append a second copy of the single
        // package.
        packages.clear();
        if (packageId != 0) {
            selectedPackage = (PackageItem) PackageItem.packagesById.get(packageId);
            packages.add(selectedPackage);
            // A type 2 package is shown together with the package with id 1.
            if (selectedPackage.packageType == 2) {
                PackageItem basePackage = (PackageItem) PackageItem.packagesById.get(1);
                packages.add(basePackage);
            }
        } else {
            ArrayList<PackageItem> clone = new ArrayList<>();
            clone.addAll(PackageItem.allPackages);
            ArrayList<PackageItem> children = new ArrayList<>();
            for (PackageItem item : clone) {
                // Packages are kept only when their parentId equals parentPackageId, and packages
                // then points to this new list.
                if (item.parentId == parentPackageId) {
                    children.add(item);
                }
            }
            packages = children;
        }
        // With nothing to show, the screen is closed.
        if (packages.size() == 0) {
            finish();
        }
        // Sorting by id ascending puts the package with id 1 first whenever it is listed.
        Collections.sort(packages, new PackageComparator());
        recyclerView = findViewById(R.id.recycler_buyPackage);
        // A new adapter is built on every resume so that it shows the list just rebuilt.
        adapter = new BuyPackageAdapter(this, packages);
        adapter.init();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    public final class ResultCallback implements Runnable {
        @Override
        public void run() {
            Toast.makeText(BuyPackagesActivity.this, getLocalizedString(BuyPackagesActivity.this, R.string.activity_buy_package_successful), Toast.LENGTH_SHORT).show();
        }
    }

    public static final class PackageComparator implements Comparator<PackageItem> {
        @Override
        public int compare(PackageItem a, PackageItem b) {
            // Integer.compare orders by id without the overflow that subtracting two ints could
            // cause.
            return Integer.compare(a.id, b.id);
        }
    }
}
