package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

/**
 * The hangman word is over: the next word comes, or after the last one the game ends, sending the
 * score in champion mode and closing (with the results chart in Leitner mode) otherwise.
 */
public final class HideCardTask implements Runnable {
    public final HangmanGameActivity activity;

    public HideCardTask(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The card hides on both paths, before the next word or the end.
        HangmanGameActivity.wordCard.setVisibility(View.INVISIBLE);
        if (!HangmanGameActivity.isLastWord) {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            return;
        }
        // On the last word, the game is marked over and the timer stopped before scoring or
        // closing.
        HangmanGameActivity.gameOver = true;
        activity.timer.cancel();
        // Mode 2 is champion mode: the score is sent and the screen is not closed here.
        if (BaseActivity.gameMode == 2) {
            BaseActivity.submitGameScore(HangmanGameActivity.parentCategoryId, BaseActivity.selectedGame, HangmanGameActivity.score);
        } else {
            activity.close(null);
        }
    }
}
