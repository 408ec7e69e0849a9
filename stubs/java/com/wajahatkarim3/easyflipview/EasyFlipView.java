// Stand-in for EasyFlipView (wajahatkarim3, 3.x): not the real library, which no registry here serves.
// Two children: the first is the back side, the second the front side (shown first). flipTheView() turns the
// view about its vertical axis and shows the other side; no flip on touch.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    public enum FlipState { FRONT_SIDE, BACK_SIDE }

    private FlipState flipState = FlipState.FRONT_SIDE;
    private int flipDuration = 400;
    private boolean flipping;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any other number of children passes silently here; the library throws
        // IllegalStateException for more than two.
        if (getChildCount() == 2) getChildAt(0).setVisibility(GONE);
    }

    public void setFlipDuration(int flipDuration) {
        this.flipDuration = flipDuration;
    }

    public FlipState getCurrentFlipState() {
        return flipState;
    }

    public void flipTheView() {
        if (getChildCount() < 2 || flipping) return;
        final View from = getChildAt(flipState == FlipState.FRONT_SIDE ? 1 : 0);
        final View to = getChildAt(flipState == FlipState.FRONT_SIDE ? 0 : 1);
        flipState = flipState == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        flipping = true;
        from.animate().rotationY(90f).setDuration(flipDuration / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                from.setVisibility(GONE);
                from.setRotationY(0f);
                to.setRotationY(-90f);
                to.setVisibility(VISIBLE);
                to.animate().rotationY(0f).setDuration(flipDuration / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        flipping = false;
                    }
                }).start();
            }
        }).start();
    }
}
