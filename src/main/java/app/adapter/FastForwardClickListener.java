package app.adapter;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

/**
 * Skips the playing clip 5 seconds ahead while that leaves it within its length.
 */
public final class FastForwardClickListener implements View.OnClickListener {
    public final ListeningTestAdapter.ListeningViewHolder holder;

    public FastForwardClickListener(ListeningTestAdapter.ListeningViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (ListeningTestActivity.position + 5000 <= holder.duration) {
            ListeningTestActivity.position += 5000;
            if (ListeningTestActivity.mediaPlayer != null)
                ListeningTestActivity.mediaPlayer.seekTo((int) ListeningTestActivity.position);
        }
    }
}
