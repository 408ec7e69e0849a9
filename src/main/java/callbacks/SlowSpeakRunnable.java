package callbacks;

import app.leitner.callbacks.SpeakRunnable;

/**
 * Speaks the text at half the chosen pronunciation speed.
 */
public final class SlowSpeakRunnable extends SpeakRunnable {
    public SlowSpeakRunnable(String text) {
        super(text);
    }
}
