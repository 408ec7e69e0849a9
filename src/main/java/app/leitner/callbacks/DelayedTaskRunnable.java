package app.leitner.callbacks;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public class DelayedTaskRunnable implements Runnable {
    public final String text;

    public DelayedTaskRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        BaseActivity.speechEngine.player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
