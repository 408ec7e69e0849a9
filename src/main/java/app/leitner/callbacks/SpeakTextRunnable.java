/*
 * Runnable that speaks its text at the current rate through the shared text-to-speech player,
 * first flushing anything already queued.
 */
package app.leitner.callbacks;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public class SpeakTextRunnable implements Runnable {
    public final String text;

    public SpeakTextRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        BaseActivity.speechEngine.player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
