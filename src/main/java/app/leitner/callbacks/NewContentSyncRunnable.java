package app.leitner.callbacks;

import model.Category;

import org.json.JSONArray;
import org.json.JSONObject;

// The ids of the newly published books and categories, which the home screen lists once.
public final class NewContentSyncRunnable implements Runnable {
    public final JSONObject response;

    public NewContentSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray rows = response.optJSONArray("newlyPublishedBookCategories");
        // A missing array adds nothing. A row without an "a" field adds an empty string.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            Category.newContentIds.add(rows.optJSONObject(i).optString("a"));
        }
    }
}
