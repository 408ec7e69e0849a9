/*
 * Runnable that hides the shown English example, moves the pager one page forward and marks the
 * test active again.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

/**
 * Shows the next sentence of the translation test and takes answers again.
 */
public final class NextPageRunnable implements Runnable {
    public final TranslateSentencePToETestActivity activity;

    public NextPageRunnable(TranslateSentencePToETestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.englishExampleText.setVisibility(View.INVISIBLE);
        TranslateSentencePToETestActivity.viewPager.setCurrentItem(activity.currentIndex + 1);
        // Set only after the page has moved, so the answers taken next belong to the new sentence.
        activity.testActive = true;
    }
}
