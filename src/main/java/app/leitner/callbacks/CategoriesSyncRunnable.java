/*
 * Reads the categories array of a server reply and builds a Category from each object. Each one
 * goes into the shared map, list and parent-to-children map, and then every cached category is
 * linked to its parent.
 */
package app.leitner.callbacks;

import model.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// The books and categories of the reply, keyed by one letter each, go into the category caches.
public final class CategoriesSyncRunnable implements Runnable {
    public final JSONObject response;

    public CategoriesSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray rows = response.optJSONArray("categories");
        // A missing categories array adds nothing; missing keys take the opt* defaults.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            Category c = new Category(o.optString("a"), o.optInt("b"), o.optString("c"), o.optInt("d"), o.optString("e"),
                    o.optString("f"), o.optInt("g"), o.optString("h"), o.optInt("i"), o.optInt("j"), o.optInt("z"), o.optInt("y"));
            c.isFree = o.optInt("isFree");
            c.accessLevel = o.optInt("accessLevel");
            synchronized (Category.class) {
                // A repeated id replaces its map entry but adds another entry to the list and to
                // its parent's children.
                Category.categoryMap.put(c.id, c);
                Category.categoryList.add(c);
                Category.subCategoryMap.computeIfAbsent(c.parentId, k -> new ArrayList<>()).add(c);
            }
        }
        // Parents are linked in a second pass over the whole list, so a child that comes before
        // its parent in the reply still finds it.
        synchronized (Category.class) {
            for (Category c : Category.categoryList) c.parent = Category.findById(c.parentId);
        }
    }
}
