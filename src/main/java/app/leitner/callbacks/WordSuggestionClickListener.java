/*
 * A tap on a search suggestion stores the suggested word's id in the shared repository field,
 * clears the search box, hides the keyboard and shows a word-card bottom sheet.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.WordRepository;
import model.WordSuggestion;

public final class WordSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final BaseActivity activity;

    public WordSuggestionClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is cast to WordSuggestion, so any other item type throws
        // ClassCastException.
        WordRepository.selectedWordId = ((WordSuggestion) parent.getItemAtPosition(position)).id;
        activity.searchWordInput.setText("");
        BaseActivity.hideKeyboard(activity);
        new WordCardBottomSheet().show(activity.getSupportFragmentManager(), "addToCartBottomSheet");
    }
}
