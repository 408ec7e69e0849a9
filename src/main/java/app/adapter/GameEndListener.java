/*
 * Runs as the end callback of the last gallows animation: it hides the earlier stage views and the
 * gif, then fills in the letters the player missed.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodex.mehdi.leitner.Elements.GlideGifView;

import java.util.ArrayList;

/**
 * A lost hangman word: once the last gallows stage is in, the earlier stages go and the answer is
 * written into the empty letter boxes.
 */
public final class GameEndListener extends AnimatorListenerAdapter {
    public final View[] stages;
    public final String answer;
    public final ArrayList letterViews;

    public GameEndListener(HangmanPagerAdapter adapter, ImageView stage1, ImageView stage2, ImageView stage3, ImageView stage4,
                           GlideGifView gif, ImageView stage5, String answer, ArrayList letterViews) {
        // stage5 is not among these views, so this listener leaves its visibility as it is.
        this.stages = new View[]{stage1, stage2, stage3, stage4, gif};
        this.answer = answer;
        this.letterViews = letterViews;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View stage : stages) {
            stage.setVisibility(View.GONE);
        }
        // letterViews must hold at least answer.length() TextViews, one per character and in the
        // same order.
        for (int i = 0; i < answer.length(); i++) {
            TextView box = (TextView) letterViews.get(i);
            // Only empty boxes are filled, so guessed letters stay; for answer "cat" with boxes
            // "C", "" and "T", only the middle box gets "A".
            if (box.getText().length() == 0) {
                box.setText(String.valueOf(answer.charAt(i)).toUpperCase().trim());
            }
        }
    }
}
