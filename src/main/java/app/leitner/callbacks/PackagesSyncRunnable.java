/*
 * Runnable that turns each entry of the response's packages array into a PackageItem and registers
 * it in three shared collections: the full list, a map by id and a map by category id.
 */
package app.leitner.callbacks;

import model.PackageItem;

import org.json.JSONArray;
import org.json.JSONObject;

// The packages on sale.
public final class PackagesSyncRunnable implements Runnable {
    public final JSONObject response;

    public PackagesSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray rows = response.optJSONArray("packages");
        // A missing array gives zero iterations; missing fields fall back to 0, an empty string or
        // false.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            PackageItem p = new PackageItem();
            p.id = o.optInt("id");
            p.packageId = o.optInt("packageId");
            p.parentId = o.optInt("parentId");
            p.packageType = o.optInt("packageType");
            p.parentFlag = o.optInt("parentFlag");
            p.accessLevel = o.optInt("accessLevel");
            p.price = o.optInt("price");
            p.coinPrice = o.optInt("coinPrice");
            p.discountPercent = o.optInt("discountPercent");
            p.buyerCount = o.optInt("buyerCount");
            p.referrerCount = o.optInt("referrerCount");
            p.imageFile = o.optString("imageFile");
            p.title = o.optString("title");
            p.description = o.optString("description");
            p.hideLayout = o.optBoolean("hideLayout");
            // All three collections change together under the class lock, so a reader holding that
            // lock sees them in step.
            synchronized (PackageItem.class) {
                PackageItem.allPackages.add(p);
                PackageItem.packagesById.put(p.id, p);
                // A later package with the same categoryId replaces the earlier one here, while
                // allPackages keeps both.
                PackageItem.packages.put(o.optString("categoryId"), p);
            }
        }
    }
}
