package callbacks;

import android.media.MediaPlayer;

/**
 * Frees a sound effect's player once it has played.
 */
public final class NoOpClickListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
