package app.leitner.callbacks;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import util.AppSettings;

/**
 * Speaks the text at half the set pronunciation speed, then restores the speed.
 */
public final class SpeakRunnable implements Runnable {
    public final String text;

    public SpeakRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        TextToSpeech player = BaseActivity.activityHelper.player;
        player.setSpeechRate(AppSettings.pronunciationSpeed / 2);
        player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        player.setSpeechRate(AppSettings.pronunciationSpeed);
    }
}
