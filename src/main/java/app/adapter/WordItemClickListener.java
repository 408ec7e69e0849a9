/*
 * Opens the word cards of the list's category at the tapped word, after first recording the tapped
 * position in the static WordListActivity.scrollPosition.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.WordListActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * A word list row: the cards of the list's category, starting at the tapped word.
 */
public final class WordItemClickListener implements View.OnClickListener {
    public final WordListAdapter adapter;
    public final int position;

    public WordItemClickListener(WordListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        WordListActivity.scrollPosition = position;
        Intent intent = new Intent(adapter.activity, WordReviewActivity.class);
        // The category comes from the static currentCategoryId, not from the adapter. The word id
        // is sent as a String; e.g. id 7 is sent as "7".
        intent.putExtra("categoryId", WordListActivity.currentCategoryId);
        intent.putExtra("wordId", "" + adapter.words.get(position).getId());
        adapter.activity.startActivity(intent);
    }
}
