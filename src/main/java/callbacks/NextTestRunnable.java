/*
 * Hides the English example again, moves the shared pager one page past the activity's current
 * position, and only then sets active back to true.
 */
package callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

/**
 * Shows the next phrase of the listen-and-reorder test and takes answers again.
 */
public final class NextTestRunnable implements Runnable {
    public final ListenAndReorderPhraseTestActivity activity;

    public NextTestRunnable(ListenAndReorderPhraseTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.englishExampleText.setVisibility(View.INVISIBLE);
        ListenAndReorderPhraseTestActivity.viewPager.setCurrentItem(activity.currentPosition + 1);
        activity.active = true;
    }
}
