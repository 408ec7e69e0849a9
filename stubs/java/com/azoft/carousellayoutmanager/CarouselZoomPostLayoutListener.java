// Stand-in for CarouselLayoutManager (azoft, 1.2.x): not the real library, which no registry here serves.
package com.azoft.carousellayoutmanager;

import android.view.View;

/** Shrinks each child the further it is from the centre. */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = (float) (2 * (2 * -Math.atan(Math.abs(itemPositionToCenterDiff) + 1.0) / Math.PI + 1));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
