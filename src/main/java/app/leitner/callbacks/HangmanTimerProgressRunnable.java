package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

/**
 * Shows the hangman clock's progress on its ring.
 */
public final class HangmanTimerProgressRunnable implements Runnable {
    @Override
    public void run() {
        // timerProgress is read when this runs, not when it is posted.
        HangmanGameActivity.timerSeekBar.setProgress(HangmanGameActivity.timerProgress);
    }
}
