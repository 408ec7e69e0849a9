package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

/**
 * Turns the hangman word card over to show the answer.
 */
public final class FlipCardTask implements Runnable {
    @Override
    public void run() {
        // wordCard is static and must be set before this runs.
        HangmanGameActivity.wordCard.flipTheView();
    }
}
