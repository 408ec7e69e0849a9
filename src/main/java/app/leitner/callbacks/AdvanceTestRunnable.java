package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * Moves the pronunciation test to the next page, or ends it from the last page.
 */
public final class AdvanceTestRunnable implements Runnable {
    public final PronunciationTestActivity activity;

    public AdvanceTestRunnable(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared on both paths before acting, so the flag is not left set.
        activity.isAdvancing = false;
        if (activity.isOnLastPage) {
            activity.close(null);
        } else {
            // Reached only when not on the last page, so the next index exists.
            activity.viewPager.setCurrentItem(activity.currentPosition + 1);
        }
    }
}
