/*
 * Handles a tap on one pill in a word-matching test. All selection state lives on the shared
 * LearnTestPagerAdapter, so each pill's listener sees the previous tap. The first tap highlights a
 * pill, and tapping the same pill again clears the highlight. A tap at a different position
 * compares the two pills' tags: a match strikes both through, disables them, records a correct
 * result for the column and counts one word off pendingWords; a mismatch records a wrong result
 * and plays a sound.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PillClickListener implements View.OnClickListener {
    public final LearnTestPagerAdapter state;
    public final int position;
    public final int column;
    public final List pendingWords;

    public PillClickListener(LearnTestPagerAdapter state, int position, int column, ArrayList pendingWords, HashMap answerHolder, HashMap missed) {
        this.state = state;
        this.position = position;
        this.column = column;
        this.pendingWords = pendingWords;
    }

    @Override
    public final void onClick(View view) {
        state.currentView = (TextView) view;
        state.selectedIndex = position;
        TextView v = state.currentView;
        int col = column;
        List wordsInRow = pendingWords;
        v.setBackgroundResource(R.drawable.bg_round_pill_selected);
        state.currentView.setTextColor(Color.WHITE);
        // Tapping the selected pill again resets it to neutral, and answered keeps it from
        // becoming lastSelectedView again at the end.
        if (state.currentView == state.lastSelectedView) {
            state.answered = true;
            state.currentView.setBackgroundResource(R.drawable.bg_round_pill_neutral);
            state.currentView.setTextColor(state.activity.getResources().getColor(R.color.colorTextLight));
            state.lastSelectedView = null;
        }
        // A tap at the same position as the previous tap resets both pills' text to neutral and
        // checks no pair.
        if (state.pendingIndex == state.selectedIndex && state.lastSelectedView != null) {
            state.lastSelectedView.setBackgroundResource(R.drawable.bg_round_pill_neutral);
            state.lastSelectedView.setTextColor(state.activity.getResources().getColor(R.color.colorTextLight));
            state.currentView.setTextColor(state.activity.getResources().getColor(R.color.colorTextLight));
        }
        if (state.pendingIndex != state.selectedIndex && state.lastSelectedView != null) {
            // two pills with the same tag form a matching pair
            if (state.currentView.getTag().toString().equals(state.lastSelectedView.getTag().toString())) {
                state.lastSelectedView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                state.currentView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                state.currentView.setOnClickListener(null);
                state.lastSelectedView.setOnClickListener(null);
                state.currentView.setBackground(null);
                state.lastSelectedView.setBackground(null);
                state.markResult(col, true);
                // pendingWords works as a counter: each match removes one entry, whatever word was
                // matched. With three words, the third match empties the list and flags the answer
                // as selected.
                wordsInRow.remove(0);
                if (wordsInRow.size() == 0) {
                    LearnEnglishTestActivity.setAnswerSelected(true);
                }
            } else {
                state.markResult(col, false);
                MediaPlayer player = MediaPlayer.create(state.activity, R.raw.wrong);
                // SoundCompletionListener is attached before start so it is notified when the clip
                // ends.
                player.setOnCompletionListener(new listeners.SoundCompletionListener());
                player.start();
            }
        }
        if (!state.answered) {
            state.lastSelectedView = state.currentView;
        }
        // pendingIndex carries this tap's position into the next tap, and answered is reset so it
        // affects only this one tap.
        state.pendingIndex = state.selectedIndex;

        state.answered = false;
    }
}
