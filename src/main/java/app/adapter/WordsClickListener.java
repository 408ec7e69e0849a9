/*
 * Opens the word list of the category at a fixed row, passing its id as parentCategoryId.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

/**
 * A category row's "words" button: the category's word list.
 */
public final class WordsClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final int position;

    public WordsClickListener(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // DownloadConfirmListener also reads this static position to pick the unit whose sound
        // clips it downloads, so it must index adapter.items.
        CategoryListType2Activity.selectedPosition = position;
        Intent intent = new Intent(adapter.activity, WordListActivity.class);
        intent.putExtra("parentCategoryId", adapter.items.get(position).id);
        adapter.activity.startActivity(intent);
    }
}
