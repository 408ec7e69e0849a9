/*
 * Drives the hangman countdown from a java.util.Timer. Each run adds one to a shared static
 * progress counter and posts a progress update to the UI thread. Every hundred runs it takes one
 * second off the static secondsLeft. The UI thread then either ends the game, charges score, or
 * shows the remaining seconds. All of this state lives in static fields of HangmanGameActivity, so
 * once gameOver is set, ticks do nothing.
 */
package app.leitner.callbacks;

import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import java.util.TimerTask;

public final class HangmanTimerTask extends TimerTask {

    public final HangmanGameActivity activity;

    public HangmanTimerTask(HangmanGameActivity hangmanGameActivity) {
        super();
        this.activity = hangmanGameActivity;
    }

    @Override
    public final void run() {
        if (!HangmanGameActivity.gameOver) {
            HangmanGameActivity.timerProgress++;
            this.activity.runOnUiThread(new HangmanTimerProgressRunnable());
            // Progress is reset to 0 at 100, so one second is used up per hundred ticks, whatever
            // the timer period is.
            if (HangmanGameActivity.timerProgress >= 100) {
                HangmanGameActivity.timerProgress = 0;
                --HangmanGameActivity.secondsLeft;
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // From 7 seconds down, the condition subtracts 8 from score as a side
                        // effect on every elapsed second. The game ends only when this pushes
                        // score below zero: score 10 becomes 2 and play goes on, then -6 ends it.
                        // At 8 seconds or more the check short-circuits and score is left alone.
                        if (HangmanGameActivity.secondsLeft < 0) {
                            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.times_up_txt));
                            // Cancelling the activity's timer stops any further ticks once the
                            // dialog is up.
                            HangmanTimerTask.this.activity.timer.cancel();
                        } else if (HangmanGameActivity.secondsLeft < 8 && (HangmanGameActivity.score -= 8) < 0) {
                            HangmanGameActivity.scoreText.setText("Score: --");
                            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.game_over_txt));
                            HangmanTimerTask.this.activity.timer.cancel();
                        } else {
                            TextView view = HangmanGameActivity.letterCounter;
                            view.setText(HangmanGameActivity.secondsLeft + "");
                        }
                    }
                });
            }
        }
    }
}
