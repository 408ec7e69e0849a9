package app.adapter;

import android.animation.TypeEvaluator;

/**
 * Whole-number steps between the start and end progress.
 */
public final class ProgressEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer start, Integer end) {
        // Rounds to nearest: 0 to 75 at fraction 0.5 gives 38.
        return Math.round(start + fraction * (end - start));
    }
}
