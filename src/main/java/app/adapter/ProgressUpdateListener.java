/*
 * Copies each animated value onto the ring's progress.
 */
package app.adapter;

import android.animation.ValueAnimator;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * Shows the animated lesson progress on its ring.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircularProgressBar progressBar;

    public ProgressUpdateListener(CircularProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that yields Integer values, such as one using
        // ProgressEvaluator; a Float would throw ClassCastException.
        progressBar.setProgress((Integer) animation.getAnimatedValue());
    }
}
