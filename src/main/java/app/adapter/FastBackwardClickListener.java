/*
 * Holds no state of its own; every tap just calls the static ListeningTestActivity.rewind().
 */
package app.adapter;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

/**
 * Steps the playing clip 5 seconds back.
 */
public class FastBackwardClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ListeningTestActivity.rewind();
    }
}
