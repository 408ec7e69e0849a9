package app.adapter;

import android.media.MediaPlayer;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

/**
 * Skips the playing clip 5 seconds ahead while that leaves it within its length: the holder's clip,
 * or without a holder the screen's player.
 */
public class FastForwardClickListener implements View.OnClickListener {
    public final ListeningTestAdapter.ListeningViewHolder holder;

    public FastForwardClickListener(ListeningTestAdapter.ListeningViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        MediaPlayer player = ListeningTestActivity.mediaPlayer;
        // With neither a holder nor a player, the duration is 0 and the clip is not skipped ahead.
        // For example, with a duration of 60000, position 55000 moves to 60000, but 56000 stays
        // where it is.
        double duration = holder != null ? holder.duration : player != null ? player.getDuration() : 0;
        if (ListeningTestActivity.position + 5000 <= duration) {
            // The stored position moves even without a player, but a seek happens only when one
            // exists.
            ListeningTestActivity.position += 5000;
            if (player != null)
                player.seekTo((int) ListeningTestActivity.position);
        }
    }
}
