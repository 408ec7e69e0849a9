package app.leitner.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

// Swaps the text and colour once the fade-out ends, then fades the view back in.
public final class TextChangeListener extends AnimatorListenerAdapter {
    public final TextView view;
    public final String text;
    public final int color;

    public TextChangeListener(TextView view, String text, int color) {
        this.view = view;
        this.text = text;
        this.color = color;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setText(text);
        view.setTextColor(color);
        // The listener is cleared first. Otherwise the fade-in's end would call this again and
        // loop without end.
        view.animate().setListener(null).setDuration(100).alpha(1.0F);
    }
}
