/*
 * Animator listener that pins the key view's alpha to zero when its fade finishes.
 */
package app.leitner.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Leaves a faded-out spelling-bee key fully transparent.
 */
public final class KeyFadeEndListener extends AnimatorListenerAdapter {
    public final View view;

    public KeyFadeEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs after a cancel, so the key ends transparent either way.
        view.setAlpha(0f);
    }
}
