/*
 * Resets the listening-test audio controls when playback ends. The seek bar and the player both go
 * back to position 0, the activity's isPlaying flag is cleared and the play icon is shown, so the
 * next play starts from the beginning.
 */
package app.leitner.callbacks;

import android.media.MediaPlayer;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

public final class LearnTestAudioCompletionListener implements MediaPlayer.OnCompletionListener {

    public final LearnEnglishTestActivity learnEnglishTestActivity;

    public LearnTestAudioCompletionListener(LearnEnglishTestActivity learnEnglishTestActivity) {
        this.learnEnglishTestActivity = learnEnglishTestActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        learnEnglishTestActivity.soundSeekBar.setProgress(0);
        mediaPlayer.seekTo(0);
        learnEnglishTestActivity.isPlaying = false;
        learnEnglishTestActivity.playStateIcon.setImageResource(R.drawable.ic_play);
    }
}
