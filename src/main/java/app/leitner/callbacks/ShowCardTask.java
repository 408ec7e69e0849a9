package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import model.Word;

/**
 * A new hangman word starts: its card (the answer, face down) is filled and kept hidden, and the
 * clock runs again.
 */
public final class ShowCardTask implements Runnable {
    public final HangmanGameActivity activity;

    public ShowCardTask(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Word word = (Word) activity.words.get(activity.currentIndex);
        activity.wordText.setText(word.getWord());
        activity.persianMeaningText.setText(word.getMeaning());
        activity.englishMeaningView.loadDataWithBaseURL(null, "" + word.getFullText(), "text/html", "utf-8", null);
        // The card is filled but stays hidden.
        HangmanGameActivity.wordCard.setVisibility(View.INVISIBLE);
        // Both flags are cleared last, so play on the new word starts with its answer ready but
        // unseen.
        activity.wordDone = false;
        HangmanGameActivity.gameOver = false;
    }
}
