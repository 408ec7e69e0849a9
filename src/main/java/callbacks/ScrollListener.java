package callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

/**
 * Hides the lesson tooltip while the unit list scrolls, so it does not float away from its cell.
 */
public final class ScrollListener implements View.OnScrollChangeListener {
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only vertical movement hides it; a horizontal-only scroll leaves the tooltip shown.
        if (LearnEnglishCategoriesActivity.tooltipVisible && scrollY != oldScrollY)
            LearnEnglishCategoriesActivity.hideTooltip();
    }
}
