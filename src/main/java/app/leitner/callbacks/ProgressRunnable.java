/*
 * Runnable that reschedules itself for the reading test, copying the player position to the item's
 * seek bar, the main seek bar and the item's time label.
 */
package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import java.util.concurrent.TimeUnit;

/**
 * Moves the reading's seek bars and time label with the reading test's player, every 100 ms while it plays.
 */
public final class ProgressRunnable implements Runnable {
    public final int index;

    public ProgressRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        // When the player is null it returns without reposting, which ends the updates.
        if (ReadingTestActivity.mediaPlayer == null) return;
        ReadingTestActivity.playbackPosition = ReadingTestActivity.mediaPlayer.getCurrentPosition();
        long ms = (long) ReadingTestActivity.playbackPosition;
        ReadingTestActivity.circularSeekBars.get(index).setProgress(ms);
        ReadingTestActivity.progressSeekBar.setProgress(ms);
        // Example: 125000 ms is 2 minutes and 125 % 60 = 5 seconds, shown as 02:05.
        ReadingTestActivity.resultViews.get(index).setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60));
        if (ReadingTestActivity.isAudioPlaying) ReadingTestActivity.handler.postDelayed(this, 100);
    }
}
