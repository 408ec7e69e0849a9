/*
 * Runs the word-search countdown on a Timer thread. While WordSearchActivity.scoreHidden is false,
 * each run advances elapsedTicks, shows it on the timer bar, and takes one unit from letterLimit
 * every 100 ticks. The posted UI-thread part ends the game once letterLimit drops below zero,
 * charges the time penalty near the end, and shows the new count. The score, penalty, score text
 * and countdown timer are static on WordSearchActivity.
 */
package app.leitner.callbacks;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.TimerTask;

public final class WordSearchTimerTask extends TimerTask {
    public final WordSearchActivity activity;
    public WordSearchTimerTask(final WordSearchActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While scoreHidden is set, as WordSearchClickListener does on a word tap, the clock stays
        // frozen and no tick is counted.
        if (WordSearchActivity.scoreHidden) {
            return;
        }
        final WordSearchActivity activity = this.activity;
        ++activity.elapsedTicks;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WordSearchTimerTask.this.activity.timerSeekBar.setProgress(WordSearchTimerTask.this.activity.elapsedTicks);
            }
        });
        if (this.activity.elapsedTicks >= 100) {
            final WordSearchActivity activity2 = this.activity;
            // Resetting starts the next 100-tick cycle.
            activity2.elapsedTicks = 0;
            --activity2.letterLimit;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final int letterLimit = WordSearchTimerTask.this.activity.letterLimit;
                    // letterLimit is read once on the UI thread; reaching -1, for example, cancels
                    // the countdown and shows the times-up dialog.
                    if (letterLimit < 0) {
                        WordSearchActivity.countdownTimer.cancel();
                        BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.times_up_txt));
                    } else {
                        // While the counter is below 8, each drop costs timePenalty points; a
                        // score below zero ends the game.
                        if (letterLimit < 8) {
                            WordSearchActivity.score -= WordSearchActivity.timePenalty;
                            if (WordSearchActivity.score < 0) {
                                WordSearchActivity.scoreText.setText("Score: --");
                                WordSearchActivity.countdownTimer.cancel();
                                BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.game_over_txt));
                                return;
                            }
                            WordSearchActivity.scoreText.setText("Score: " + WordSearchActivity.score);
                        }
                        WordSearchTimerTask.this.activity.letterCounter.setText(WordSearchTimerTask.this.activity.letterLimit + "");
                    }
                }
            });
        }
    }
}
