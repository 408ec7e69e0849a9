/*
 * Runnable that speaks its text at half speed through the shared text-to-speech player, doing
 * nothing while no speech engine exists.
 */
package app.leitner.callbacks;

import android.speech.tts.TextToSpeech;
import android.text.Html;

import com.selnodex.mehdi.leitner.Elements.SelectableTextView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import util.AppSettings;

/**
 * Speaks the text at half the set pronunciation speed, then restores the speed.
 */
public class SlowSpeakRunnable implements Runnable {
    public final String text;

    public SlowSpeakRunnable(String text) {
        this.text = text;
    }

    public SlowSpeakRunnable(SelectableTextView view, String text) {
        // This constructor strips HTML markup to plain text and ignores the view.
        this(Html.fromHtml(text).toString());
    }

    @Override
    public void run() {
        if (BaseActivity.speechEngine == null) return;
        TextToSpeech player = BaseActivity.speechEngine.player;
        player.setSpeechRate(AppSettings.pronunciationSpeed / 2);
        player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        // speak() takes the rate in effect when called and returns at once, so restoring the rate
        // right away still leaves this utterance slow.
        player.setSpeechRate(AppSettings.pronunciationSpeed);
    }
}
