/*
 * Drives the spelling-bee countdown from a Timer thread. Each run advances a tick counter shown on
 * the timer bar, and every 100 ticks takes one unit from secondsLeft. The rest of the work is
 * posted to the UI thread: it shows the remaining count, charges a score penalty near the end, and
 * fades out remaining keyboard keys as time runs low. For roles 0 and Category.WORD, the clock
 * stops at zero instead of ending the game.
 */
package app.leitner.callbacks;

import android.animation.ValueAnimator;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import java.util.TimerTask;

import model.Category;

import callbacks.FadeUpdateListener;

public final class SpellingBeeTimerTask extends TimerTask {
    public final SpellingBeeGameActivity activity;
    public SpellingBeeTimerTask(final SpellingBeeGameActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        final SpellingBeeGameActivity activity = this.activity;
        // The counter is changed on the timer thread and read on the UI thread in the posted
        // Runnable.
        ++activity.timerProgress;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SpellingBeeTimerTask.this.activity.timerSeekBar.setProgress(SpellingBeeTimerTask.this.activity.timerProgress);
            }
        });
        if (activity.timerProgress < 100) {
            return;
        }
        // Resetting to 0 starts the next 100-tick cycle.
        activity.timerProgress = 0;
        --activity.secondsLeft;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                final SpellingBeeGameActivity activity = SpellingBeeTimerTask.this.activity;
                final int secondsLeft = activity.secondsLeft;
                // Below zero, for any other role, the countdown is cancelled and the times-up
                // dialog is shown.
                if (secondsLeft < 0) {
                    if (BaseActivity.userRole == 0 || BaseActivity.userRole == Category.WORD) {
                        // The value is clamped so these roles keep seeing 0 and the game never
                        // ends on time.
                        SpellingBeeTimerTask.this.activity.secondsLeft = 0;
                        return;
                    }

                    SpellingBeeTimerTask.this.activity.countdownTimer.cancel();
                    BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.times_up_txt));
                } else {
                    // For other roles, each drop while secondsLeft is 7 or less costs 8 points.
                    // For example, a score of 10 becomes 2, then -6, which ends the game.
                    if (activity.secondsLeft < 8 && BaseActivity.userRole != 0 && BaseActivity.userRole != Category.WORD) {
                        if ((SpellingBeeTimerTask.this.activity.score -= 8) < 0) {
                            SpellingBeeTimerTask.this.activity.scoreText.setText("Score: --");
                            SpellingBeeTimerTask.this.activity.countdownTimer.cancel();
                            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.game_over_txt));
                            return;
                        }
                        SpellingBeeTimerTask.this.activity.scoreText.setText("Score: " + SpellingBeeTimerTask.this.activity.score);
                    }
                    SpellingBeeTimerTask.this.activity.letterCounterText.setText(activity.secondsLeft+"");
                    if (activity.secondsLeft <= 8) {
                        // Hide more keys as time runs out
                        final int n = Math.abs(5 - activity.secondsLeft / 2);
                        // With integer division, secondsLeft 8 hides 1 key, 6 hides 2, 4 hides 3,
                        // 2 hides 4 and 1 hides 5.
                        int n2;
                        // At 0 the formula would give 5, but only 2 keys are hidden.
                        if (activity.secondsLeft < 1) {
                            n2 = 2;
                        } else {
                            n2 = n;
                        }
                        for (int i = 0; i < n2; ++i) {
                            if (SpellingBeeTimerTask.this.activity.remainingKeys.size() > 0) {
                                // The set iterator's first key moves from remainingKeys to
                                // wrongKeys, so no key is hidden twice; once remainingKeys is
                                // empty, later passes hide nothing.
                                final String s = (String) SpellingBeeTimerTask.this.activity.remainingKeys.iterator().next();
                                SpellingBeeTimerTask.this.activity.remainingKeys.remove(s);
                                SpellingBeeTimerTask.this.activity.wrongKeys.add(s);
                                final View viewWithTag = SpellingBeeTimerTask.this.activity.qwertyKeyboard.findViewWithTag("" + s);
                                if (activity.fadeAnimator != null) {
                                    SpellingBeeTimerTask.this.activity.fadeAnimator.cancel();
                                }
                                // keyAnimator is replaced on each pass. Each new animator runs
                                // from 1 to 0 over 600 ms, and its listeners receive the view
                                // tagged with that key.
                                activity.keyAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                                activity.keyAnimator.setDuration(600L);
                                activity.keyAnimator.setStartDelay(0L);
                                activity.keyAnimator.addUpdateListener(new FadeUpdateListener(viewWithTag));
                                activity.keyAnimator.addListener(new KeyFadeEndListener(viewWithTag));
                                activity.keyAnimator.start();
                            }
                        }
                    }
                }
            }
        });
    }
}
