/*
 * Resets the listening-test player when a clip finishes. The MediaPlayer is rewound,
 * ListeningTestActivity.playing is cleared, and the controls are hidden. Every play button and
 * circular seek bar in the static lists goes back to the play icon and zero progress.
 */
package app.leitner.callbacks;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import java.util.ArrayList;
import java.util.Iterator;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public final  class ListeningResetListener implements MediaPlayer.OnCompletionListener {
    public final int index;
    public ListeningResetListener(final int index){
        this.index = index;
    }

    @Override
    public final  void onCompletion(final MediaPlayer mediaPlayer) {
        ((CircularSeekBar) ListeningTestActivity.seekBars.get(index)).setProgress(0);
        ListeningTestActivity.circularSeekBar.setProgress(0);
        // Rewinding makes the next start play from the beginning.
        mediaPlayer.seekTo(0);
        ListeningTestActivity.playing = false;
        ((ImageView) ListeningTestActivity.playButtons.get(index)).setImageResource(R.drawable.ic_play);
        ListeningTestActivity.playStateImage.setImageResource(R.drawable.ic_play);
        ListeningTestActivity.hideControls();
        // Resetting the whole list also covers the entry at index, so every clip shows as stopped,
        // not only the one that ended.
        final Iterator<ImageView> playButtonsIterator = ((ArrayList<ImageView>) ListeningTestActivity.playButtons).iterator();
        while (playButtonsIterator.hasNext()) {
            (playButtonsIterator.next()).setImageResource(R.drawable.ic_play);
        }
        final Iterator<CircularSeekBar> seekBarsIterator2 = ((ArrayList<CircularSeekBar>) ListeningTestActivity.seekBars).iterator();
        while (seekBarsIterator2.hasNext()) {
            seekBarsIterator2.next().setProgress(0);
        }
    }
}
