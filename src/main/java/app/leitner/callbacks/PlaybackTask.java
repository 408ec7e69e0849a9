/*
 * Runnable that reschedules itself, copying the listening test player's position to the clip's
 * seek bar, the main seek bar and the clip's time label.
 */
package app.leitner.callbacks;

import android.widget.TextView;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Moves the clip's seek bars and time label with the listening test's player, every 100 ms while it plays.
 */
public final class PlaybackTask implements Runnable {
    public final int index;

    public PlaybackTask(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        // Once the player is null it stops without reposting, which ends the loop.
        if (ListeningTestActivity.mediaPlayer == null) return;
        ListeningTestActivity.position = ListeningTestActivity.mediaPlayer.getCurrentPosition();
        // Example: 83500 ms is shown as 01:23, since 83 s % 60 = 23.
        long ms = (long) ListeningTestActivity.position;
        ((CircularSeekBar) ListeningTestActivity.seekBars.get(index)).setProgress(ms);
        ListeningTestActivity.circularSeekBar.setProgress(ms);
        ((TextView) ListeningTestActivity.resultItems.get(index)).setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60));
        // It reposts only while playing, so a pause ends the loop; 100 ms gives ten updates a
        // second.
        if (ListeningTestActivity.playing) ListeningTestActivity.handler.postDelayed(this, 100);
    }
}
