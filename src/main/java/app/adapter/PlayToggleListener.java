/*
 * Toggles playback of the reading audio when its play control is tapped, working only through
 * static state on ReadingTestActivity: the playing flag, the shared player, the handler and the
 * current progress task. Starting play sets the pause image on both icons, shows the controls and
 * restarts the progress updates; stopping pauses the player and reverses the icons and controls.
 */
package app.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import app.leitner.callbacks.ProgressRunnable;

public final class PlayToggleListener implements View.OnClickListener {
    public final ImageView playIcon;

    public PlayToggleListener(ImageView playIcon) {
        this.playIcon = playIcon;
    }

    final public void onClick(View v) {
        if (!ReadingTestActivity.isAudioPlaying) {
            ReadingTestActivity.playCurrentAudio();
            // A file the player could not open leaves no player, and nothing plays.
            if (ReadingTestActivity.mediaPlayer == null) return;
            playIcon.setImageResource(R.drawable.ic_pause);
            ReadingTestActivity.playStateIcon.setImageResource(R.drawable.ic_pause);
            ReadingTestActivity.showControls();
            ReadingTestActivity.isAudioPlaying = true;
            // The progress task is tied to the index of the item now playing.
            ProgressRunnable prpr = new ProgressRunnable(ReadingTestActivity.playingIndex);

            // Removing the old task first keeps a previous progress loop from running beside the
            // new one.
            if(ReadingTestActivity.handler!=null) {
                ReadingTestActivity.handler.removeCallbacks(ReadingTestActivity.progressUpdater);
                ReadingTestActivity.handler = new Handler();
            }

            ReadingTestActivity.progressUpdater = prpr;
            // A delay of 0 starts progress updates straight away, on the fresh handler where later
            // removals look for them.
            ReadingTestActivity.handler.postDelayed(prpr,0);
        } else {
            playIcon.setImageResource(R.drawable.ic_play);
            ReadingTestActivity.playStateIcon.setImageResource(R.drawable.ic_play);
            ReadingTestActivity.hideControls();
            ReadingTestActivity.mediaPlayer.pause();
            ReadingTestActivity.isAudioPlaying = false;
        }
    }
}
