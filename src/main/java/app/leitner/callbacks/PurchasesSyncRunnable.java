/*
 * Runnable that matches each purchased package id against the response's packages and records
 * every matching package's category id as an owned book.
 */
package app.leitner.callbacks;

import model.BookRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

// The books of the packages the user bought.
public final class PurchasesSyncRunnable implements Runnable {
    public final JSONObject response;

    public PurchasesSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray bought = response.optJSONArray("purchasedPackageIds");
        JSONArray packages = response.optJSONArray("packages");
        // Nothing is added if either array is missing; the nested scan makes bought × packages
        // comparisons, e.g. 3 × 40 = 120.
        for (int i = 0; bought != null && packages != null && i < bought.length(); i++) {
            for (int j = 0; j < packages.length(); j++) {
                if (packages.optJSONObject(j).optInt("id") == bought.optInt(i)) {
                    BookRegistry.ownedBooks.add(packages.optJSONObject(j).optString("categoryId"));
                }
            }
        }
    }
}
