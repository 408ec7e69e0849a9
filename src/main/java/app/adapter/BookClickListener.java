/*
 * Opens the Leitner review screen for the category at a fixed position in the adapter's list,
 * passing its id as parentCategoryId. The position is fixed when the listener is made, and the
 * category is looked up only on tap.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LeitnerReviewActivity;

/**
 * A book in the Leitner book list: reviews that book's due words.
 */
public final class BookClickListener implements View.OnClickListener {
    public final CategoryBookAdapter adapter;
    public final int position;

    public BookClickListener(CategoryBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, LeitnerReviewActivity.class);
        intent.putExtra("parentCategoryId", adapter.categories.get(position).id);
        adapter.activity.startActivity(intent);
    }
}
