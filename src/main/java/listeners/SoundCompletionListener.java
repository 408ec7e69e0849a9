package listeners;

import android.media.MediaPlayer;

/**
 * Frees a one-shot sound player once its sound has played.
 */
public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player can't be used after release, so every sound needs a new one.
        mp.release();
    }
}
