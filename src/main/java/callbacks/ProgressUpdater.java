package callbacks;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.concurrent.TimeUnit;

/**
 * Moves the lesson's sound seek bar and time label with the playing clip, every 100 ms while it plays.
 */
public final class ProgressUpdater implements Runnable {
    public final LearnEnglishTestActivity activity;

    public ProgressUpdater(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null player ends the loop without posting again.
        if (activity.mediaPlayer == null) return;
        activity.playbackPosition = activity.mediaPlayer.getCurrentPosition();
        long ms = (long) activity.playbackPosition;
        activity.soundSeekBar.setProgress((float) ms);
        // Whole minutes, then seconds past the minute: 125000 ms shows 02:05. Minutes do not wrap,
        // so 61 minutes shows 61:00.
        activity.currentTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60));
        // Reposts itself only while isPlaying, so clearing the flag ends the loop.
        if (activity.isPlaying) activity.handler.postDelayed(this, 100);
    }
}
