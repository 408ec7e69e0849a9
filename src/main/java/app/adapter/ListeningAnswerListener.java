/*
 * Keeps, per question id, the id of the last choice checked for that question in the static
 * selectedAnswers map.
 */
package app.adapter;

import android.widget.CompoundButton;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import model.Choice;
import model.Question;

/**
 * Records the checked choice as the answer to its listening question.
 */
public final class ListeningAnswerListener implements CompoundButton.OnCheckedChangeListener {
    public final Question question;

    public ListeningAnswerListener(Question question) {
        this.question = question;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking writes nothing, and a later check replaces the entry. The button's tag must
        // be a Choice.
        if (isChecked)
            ListeningTestActivity.selectedAnswers.put(question.id, ((Choice) button.getTag()).id);
    }
}
