// Stand-in for CarouselLayoutManager (azoft, 1.2.x): not the real library, which no registry here serves.
// Lays the items out in one row (or column) with the item at the scroll position in the centre; a post-layout
// listener may transform each child by its distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final int orientation;
    private PostLayoutListener postLayoutListener;
    private int scroll, itemSize;

    public CarouselLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    public int getCenterItemPosition() {
        return itemSize == 0 ? 0 : Math.round((float) scroll / itemSize);
    }

    /** Scroll distance that brings the nearest item to the centre. */
    public int getOffsetCenterView() {
        return getCenterItemPosition() * itemSize - scroll;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fill(recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int next = Math.max(0, Math.min((getItemCount() - 1) * itemSize, scroll + delta));
        delta = next - scroll;
        scroll = next;
        fill(recycler);
        return delta;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        boolean horizontal = orientation == HORIZONTAL;
        int extent = horizontal ? getWidth() : getHeight();
        scroll = Math.max(0, Math.min(scroll, (getItemCount() - 1) * itemSize));
        for (int i = 0; i < getItemCount(); i++) {
            if (itemSize > 0 && Math.abs(i * itemSize - scroll) > extent / 2 + itemSize) continue;
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child), h = getDecoratedMeasuredHeight(child);
            if (itemSize == 0) itemSize = Math.max(1, horizontal ? w : h);
            int offset = i * itemSize - scroll;
            int left = (getWidth() - w) / 2 + (horizontal ? offset : 0);
            int top = (getHeight() - h) / 2 + (horizontal ? 0 : offset);
            layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, (float) offset / itemSize, orientation);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
