package app.adapter;

import android.view.View;

/**
 * Swallows taps on a unit card outside its lessons.
 */
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Setting it makes the card clickable, so taps stop here.
     */
    @Override
    public void onClick(View view) {
    }
}
