// Stand-in for CarouselLayoutManager (azoft, 1.2.x): not the real library, which no registry here serves.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/** When a scroll by the user comes to rest, scrolls on so that the nearest item is centred. */
public class CenterScrollListener extends RecyclerView.OnScrollListener {
    private boolean autoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            autoSet = true;
            return;
        }
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        if (!autoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
            int scrollNeeded = layoutManager.getOffsetCenterView();
            if (layoutManager.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(scrollNeeded, 0);
            } else {
                recyclerView.smoothScrollBy(0, scrollNeeded);
            }
            autoSet = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            autoSet = false;
        }
    }
}
