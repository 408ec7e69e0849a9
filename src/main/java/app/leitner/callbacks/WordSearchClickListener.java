/*
 * Handles a tap on a word in the word-search game. It freezes the game clock by setting
 * WordSearchActivity.scoreHidden, normalizes the word's text and looks it up in the default Realm.
 * If that fails, it tries a y-ending for words containing "ies", or strips a listed suffix. A
 * positive SelectedWord.matchCount opens WordCardBottomSheet; otherwise, or on any exception in
 * the lookup, a no-match toast appears.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import io.realm.Case;
import io.realm.RealmQuery;
import model.Category;
import model.SelectedWord;
import model.Word;

public final class WordSearchClickListener implements View.OnClickListener {
    public final WordSearchActivity activity;
    public final Word word;
    public WordSearchClickListener(final WordSearchActivity activity, final Word word){
        this.activity = activity;
        this.word = word;
    }

    @Override
    public final void onClick(final View view) {
        final WordSearchActivity activity = this.activity;
        final String answer = this.word.getText();
        // In mode 2, taps are ignored except for the Category.WORD role.
        if (BaseActivity.wordSearchMode == 2 && BaseActivity.userRole != Category.WORD) {
            return;
        }
        WordSearchActivity.scoreHidden = true;
        // The count from wordIds is the starting value; any Realm match below overwrites it with
        // that word's frequency.
        SelectedWord.matchCount = (Integer) WordSearchActivity.wordIds.get(answer);
        // For example, "Cities2!" becomes "cities".
        final String word = answer.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
        final io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        try {
            final RealmQuery query = realm.where(Word.class);
            query.equalTo("word", word, Case.SENSITIVE);
            final Word match = (Word) query.findFirst();
            if (match != null) {
                SelectedWord.matchCount = match.getFrequency();
            }
            else if (!word.contains("ies")) {
                // Try again without a known suffix
                for (int j = 0; j < BaseActivity.wordSuffixes.length; ++j) {
                    // A suffix found anywhere in the word is cut from its end by length, and the
                    // first cut form found in Realm wins. For example, if wordSuffixes held "s",
                    // "cats" would become "cat".
                    if (word.contains(BaseActivity.wordSuffixes[j])) {
                        final String word2 = word.substring(0, word.length() - BaseActivity.wordSuffixes[j].length());
                        final RealmQuery equalTo = realm.where(Word.class);
                        equalTo.equalTo("word", word2, Case.SENSITIVE);
                        final Word match2 = (Word) equalTo.findFirst();
                        if (match2 != null) {
                            SelectedWord.matchCount = match2.getFrequency();
                            break;
                        }
                    }
                }
            }
            else {
                // For example, "cities" becomes "city". If no such word exists, findFirst returns
                // null and the catch shows the toast.
                final String word3 = word.substring(0, word.length() - 3) + "y";
                final RealmQuery equalTo2 = realm.where(Word.class);
                equalTo2.equalTo("word", word3, Case.SENSITIVE);
                SelectedWord.matchCount = ((Word)equalTo2.findFirst()).getFrequency();
            }
            if (SelectedWord.matchCount > 0) {
                final WordCardBottomSheet wordCardBottomSheet = new WordCardBottomSheet();
                wordCardBottomSheet.show(activity.getSupportFragmentManager(), "wordSearchBottomSheet");
            }
            else {
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
        }
    }
}
