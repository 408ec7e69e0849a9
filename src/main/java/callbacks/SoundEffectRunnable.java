/*
 * Each run creates a fresh MediaPlayer. MediaPlayer.create returns null when the resource cannot
 * be prepared, and in that case nothing plays.
 */
package callbacks;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.G;

/**
 * Plays a raw sound once at the given volume.
 */
public final class SoundEffectRunnable implements Runnable {
    public final int soundId;
    public final float volume;

    public SoundEffectRunnable(int soundId, float volume) {
        this.soundId = soundId;
        this.volume = volume;
    }

    public SoundEffectRunnable(Object owner, int soundId, float volume) {
        this(soundId, volume);
    }

    @Override
    public void run() {
        MediaPlayer player = MediaPlayer.create(G.context, soundId);
        if (player == null) return;
        // The same volume goes to the left and right channels.
        player.setVolume(volume, volume);
        // No reference to the player survives run, so it releases itself when playback completes.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
