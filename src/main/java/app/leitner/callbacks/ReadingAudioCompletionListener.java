/*
 * Resets the reading test's audio state when playback finishes, working entirely through static
 * fields of ReadingTestActivity. It rewinds the player, clears isAudioPlaying, sets every play
 * icon back to the play image and every circular seek bar to 0, then hides the controls.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.circularSeekBars;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.currentIndex;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.hideControls;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.isAudioPlaying;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.playIcons;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.playStateIcon;
import static com.selnodex.mehdi.leitner.Pages.ReadingTestActivity.progressSeekBar;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public final class ReadingAudioCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        {
            // The entries at currentIndex are reset here and then again by the loops below. The
            // loops alone give the same final state, but currentIndex must be a valid index, or
            // these lookups throw before the loops run.
            circularSeekBars.get(currentIndex).setProgress(0);
            progressSeekBar.setProgress(0);
            mediaPlayer.seekTo(0);
            isAudioPlaying = false;
            playIcons.get(currentIndex).setImageResource(R.drawable.ic_play);
            playStateIcon.setImageResource(R.drawable.ic_play);

            for (ImageView icon : playIcons) {
                icon.setImageResource(R.drawable.ic_play);
            }

            for (CircularSeekBar seekBar : circularSeekBars) {
                seekBar.setProgress(0);
            }

            // hideControls runs last, after every icon and seek bar has been reset.
            hideControls();
        }
    }
}
