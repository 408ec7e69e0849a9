package app.leitner.callbacks;

import android.speech.tts.TextToSpeech;
import android.text.Html;

import com.selnodex.mehdi.leitner.Elements.SelectableTextView;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Reads a text aloud (its HTML tags dropped) with the app's text-to-speech engine.
 */
public final class SpeakRunnable implements Runnable {
    public final String text;

    public SpeakRunnable(SelectableTextView view, String text) {
        this.text = Html.fromHtml(text).toString();
    }

    @Override
    public void run() {
        BaseActivity.activityHelper.player.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
