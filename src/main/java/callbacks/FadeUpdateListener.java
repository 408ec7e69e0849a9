/*
 * Called on every animation frame. The cast needs the animator to produce Float values, as
 * ValueAnimator.ofFloat does; any other type throws ClassCastException.
 */
package callbacks;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets the view's alpha to the animated value.
 */
public final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public FadeUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setAlpha((float) animation.getAnimatedValue());
    }
}
