package util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The text-to-speech engine, set up with the pronunciation accent ("EN" British, otherwise
 * American) and speed from the settings.
 */
public final class TextToSpeechPlayer implements TextToSpeech.OnInitListener {
    public final TextToSpeech player;

    public TextToSpeechPlayer(Context context) {
        // onInit runs later, so until then the language and speed are not set.
        player = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // On failure the engine keeps its defaults. Settings changed later take effect only in a
        // new player.
        if (status == TextToSpeech.SUCCESS) {
            player.setLanguage("EN".equals(AppSettings.pronunciationLanguage) ? Locale.UK : Locale.US);
            player.setSpeechRate(AppSettings.pronunciationSpeed);
        }
    }
}
