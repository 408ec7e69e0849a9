package app.leitner.callbacks;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import i9.j_2;
import i9.n;
import i9.p_2;

/**
 * Builds a guided tour over the visible word rows, one step for each status label that is showing.
 */
public final class WordListTutorialRunnable implements Runnable {
    public final WordListActivity activity;
    public WordListTutorialRunnable(WordListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        p_2 config = new p_2();
        // Settings for the whole sequence; they are applied just before it starts.
        config.a = 100L;
        j_2 sequence = new j_2(activity.self);
        // Only the child views the list currently has are visited, so rows scrolled off screen get
        // no step.
        for (int index = 0; index < (activity.wordRecyclerView.getChildCount()); ++index) {
            if (activity.wordRecyclerView.findViewHolderForLayoutPosition(index) != null) {
                View view = activity.wordRecyclerView.findViewHolderForLayoutPosition(index).itemView;
                TextView wordUnReadTextView = view.findViewById(R.id.txt_notRead);
                if (wordUnReadTextView.getVisibility() == View.VISIBLE) {
                    n.a_2 showcaseBuilder = new n.a_2(activity.self);
                    showcaseBuilder.d(wordUnReadTextView);
                    showcaseBuilder.c(R.string.tour_word_list_word_status_unread);
                    showcaseBuilder.b = 0;
                    // Each step has an id, so rows with the same status share an id.
                    showcaseBuilder.e("wordUnReadShowCase");
                    int insetDp = BaseActivity.insetDp;
                    n.c(showcaseBuilder.c, insetDp);
                    showcaseBuilder.b();
                    n.a(showcaseBuilder.c);
                    // The activity keeps only the last step built for each status; earlier ones
                    // stay in the sequence only.
                    activity.subscriptionA = showcaseBuilder.a();
                    sequence.a(activity.subscriptionA);
                }
                TextView wordFinishedTextView = view.findViewById(R.id.txt_finished);
                if (wordFinishedTextView.getVisibility() == View.VISIBLE) {
                    n.a_2 showcaseBuilder = new n.a_2(activity.self);
                    showcaseBuilder.d(wordFinishedTextView);
                    showcaseBuilder.c(R.string.tour_word_list_word_status_finished);
                    showcaseBuilder.e("wordFinishedShowCase");
                    showcaseBuilder.b = 0;
                    n.a(showcaseBuilder.c);
                    int insetDp = BaseActivity.insetDp;
                    n.c(showcaseBuilder.c, insetDp);
                    showcaseBuilder.b();
                    activity.subscriptionC = showcaseBuilder.a();
                    sequence.a(activity.subscriptionC);
                }
                RelativeLayout wordLeitnerRelativeLayout = view.findViewById(R.id.relative_leitnerLevel);
                if (wordLeitnerRelativeLayout.getVisibility() == View.VISIBLE) {
                    n.a_2 showcaseBuilder = new n.a_2(activity.self);
                    showcaseBuilder.d(wordLeitnerRelativeLayout);
                    showcaseBuilder.c(R.string.tour_word_list_word_status_in_leitner);
                    showcaseBuilder.b = 0;
                    n.a(showcaseBuilder.c);
                    showcaseBuilder.e("wordInLeitnerShowcase");
                    int insetDp = BaseActivity.insetDp;
                    n.c(showcaseBuilder.c, insetDp);
                    showcaseBuilder.b();
                    activity.subscriptionB = showcaseBuilder.a();
                    sequence.a(activity.subscriptionB);
                }
            }
        }
        // The settings must be set before c() starts the sequence.
        sequence.e = config;
        sequence.c();
    }
}
