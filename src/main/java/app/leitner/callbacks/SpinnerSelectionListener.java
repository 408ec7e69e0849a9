/*
 * Stores the chosen book's id on the high-scores screen, gives each tab fragment the score list
 * found under a key built from the tab index and the book, then refreshes the score text.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

/**
 * A book chosen in the high-scores spinner: every tab shows that book's scores.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final HighScoresActivity activity;

    public SpinnerSelectionListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String book = activity.selectedBookId = activity.books.get(position).id;
        for (int tab = 0; tab < HighScoresActivity.tabFragments.size(); tab++) {
            // Book "0" uses the bare tab index as the key. Any other book adds "-" and its id,
            // with no index for tab 0. Book "7" gives "-7" for tab 0 and "2-7" for tab 2.
            String key = book.equals("0") ? "" + tab : (tab == 0 ? "" : "" + tab) + "-" + book;
            HighScoresActivity.tabFragments.get(tab).setScores(activity.scoresByKey.get(key));
        }
        activity.updateScoreText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
