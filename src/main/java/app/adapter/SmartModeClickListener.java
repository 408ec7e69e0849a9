/*
 * Closes the review-mode dialog and opens WordReviewActivity for a category under the categoryId
 * extra. Unlike ListModeClickListener, it sends no parentCategoryId. Unlike WordItemClickListener,
 * it sends no wordId either, so no starting word is given.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * "Smart mode" in the review-mode dialog: cards of the category's words not yet in the Leitner box.
 */
public final class SmartModeClickListener implements View.OnClickListener {
    public final CategoryListType2Adapter adapter;
    public final String categoryId;
    public final AlertDialog dialog;

    public SmartModeClickListener(CategoryListType2Adapter adapter, String categoryId, AlertDialog dialog) {
        this.adapter = adapter;
        this.categoryId = categoryId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(adapter.activity, WordReviewActivity.class);
        intent.putExtra("categoryId", categoryId);
        adapter.activity.startActivity(intent);
    }
}
