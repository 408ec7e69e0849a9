package listeners;

import android.media.MediaPlayer;

/** Frees a one-shot sound's player when it has played. */
public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
    }
}
