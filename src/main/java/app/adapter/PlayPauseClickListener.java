/*
 * Toggles playback of a listening clip from its row. It drives static state on
 * ListeningTestActivity: the playing flag, the media player, the shared play icon, the controls,
 * and a handler that runs the progress task. Play starts the track at this row's position and
 * schedules a fresh PlaybackTask. Pause halts the current player and swaps both icons back.
 */
package app.adapter;

import android.os.Handler;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import app.leitner.callbacks.PlaybackTask;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final ListeningTestAdapter adapter;
    public final int position;
    public final ListeningTestAdapter.ListeningViewHolder holder;

    public PlayPauseClickListener(ListeningTestAdapter adapter, int position, ListeningTestAdapter.ListeningViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // playing is shared by all rows, so a tap on any row while a clip plays pauses that clip
        // rather than switching tracks.
        if (!ListeningTestActivity.playing) {
            ListeningTestActivity.playTrack(adapter.context, position);
            // A clip that could not be opened leaves no player, and nothing plays.
            if (ListeningTestActivity.mediaPlayer == null) return;
            holder.playStateIcon.setImageResource(R.drawable.ic_pause);
            ListeningTestActivity.playStateImage.setImageResource(R.drawable.ic_pause);
            ListeningTestActivity.showControls();
            ListeningTestActivity.playing = true;

            // currentIndex is read after playTrack, so the task gets the index as that call left
            // it.
            int index = ListeningTestActivity.currentIndex;
            // cancel the running updater and prepare a fresh handler; the new task is posted to the fresh handler
            if (ListeningTestActivity.handler != null) {
                ListeningTestActivity.handler.removeCallbacks(ListeningTestActivity.progressUpdater);
                ListeningTestActivity.handler = new Handler();
            }
            // A delay of 0 runs the task on the next pass of the handler's looper.
            ListeningTestActivity.handler.postDelayed(ListeningTestActivity.progressUpdater = new PlaybackTask(index), 0);
        } else {
            holder.playStateIcon.setImageResource(R.drawable.ic_play);
            ListeningTestActivity.playStateImage.setImageResource(R.drawable.ic_play);
            ListeningTestActivity.hideControls();
            ListeningTestActivity.mediaPlayer.pause();
            ListeningTestActivity.playing = false;
        }
    }
}
