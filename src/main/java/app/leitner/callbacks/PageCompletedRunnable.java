package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.MixAndMatchTestActivity;

/**
 * After every pair of a mix-and-match page is matched, moves on to the next page.
 */
public final class PageCompletedRunnable implements Runnable {
    @Override
    public void run() {
        // Moves to the page after the current position.
        MixAndMatchTestActivity.viewPager.setCurrentItem(MixAndMatchTestActivity.currentPosition + 1);
        // Advancing is allowed again only after the pager has moved.
        MixAndMatchTestActivity.canAdvance = true;
    }
}
