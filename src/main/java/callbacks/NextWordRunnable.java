package callbacks;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

/**
 * After a spelled word: pages to the next word, or after the last one ends the game, sending the
 * score in champion mode and closing the screen otherwise.
 */
public final class NextWordRunnable implements Runnable {
    public final SpellingBeeGameActivity activity;

    public NextWordRunnable(SpellingBeeGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // wordIndex is zero-based: with 5 words, indices 0 to 3 page on and index 4 ends the game.
        if (activity.wordIndex < activity.words.size() - 1) {
            activity.wordPager.setCurrentItem(activity.wordIndex + 1);
        } else if (BaseActivity.gameMode == 2) {
            // In champion mode the screen stays open after the last word; only the score is sent.
            BaseActivity.submitGameScore(activity.parentCategoryId, BaseActivity.selectedGame, activity.score);
        } else {
            activity.close(null);
        }
    }
}
