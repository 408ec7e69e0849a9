/*
 * Closes the review-mode dialog and opens the word list of a category whose id is fixed when the
 * listener is made. The id goes in as parentCategoryId, while SmartModeClickListener passes the
 * same kind of id to WordReviewActivity under categoryId.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.WordListActivity;

/**
 * "List mode" in the review-mode dialog: the category's word list.
 */
public final class ListModeClickListener implements View.OnClickListener {
    public final CategoryListType2Adapter adapter;
    public final String categoryId;
    public final AlertDialog dialog;

    public ListModeClickListener(CategoryListType2Adapter adapter, String categoryId, AlertDialog dialog) {
        this.adapter = adapter;
        this.categoryId = categoryId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(adapter.activity, WordListActivity.class);
        intent.putExtra("parentCategoryId", categoryId);
        adapter.activity.startActivity(intent);
    }
}
