package app.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * Keeps the typed answer of a fill-in question; any text counts as an answer.
 */
public final class AnswerWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The raw text is stored untrimmed. Only the check below trims it, so spaces alone do not
        // count as an answer.
        LearnEnglishTestActivity.fillText = s.toString();
        LearnEnglishTestActivity.setAnswerSelected(s.toString().trim().length() > 0);
    }
}
