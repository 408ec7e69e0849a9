package callbacks;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import util.AppSettings;

/**
 * Speaks the text at half the chosen pronunciation speed.
 */
public final class SlowSpeakRunnable implements Runnable {
    public final String text;

    public SlowSpeakRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        if (BaseActivity.audioPlayer == null) return;
        TextToSpeech player = BaseActivity.audioPlayer.player;
        player.setSpeechRate(AppSettings.pronunciationSpeed / 2);
        player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        player.setSpeechRate(AppSettings.pronunciationSpeed);
    }
}
