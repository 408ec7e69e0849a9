/*
 * Builds and starts a guided tour over the word list rows currently laid out in the activity's
 * RecyclerView. For each row it checks three status views, unread, finished and in-Leitner, and
 * adds a circle showcase for each one that is visible, storing the last one built of each kind on
 * the activity. The runnable must run after the list has laid out its rows; with no children the
 * sequence starts empty.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class WordListTutorialRunnable implements Runnable {
    public final WordListActivity activity;
    public WordListTutorialRunnable(WordListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShowcaseConfig config = new ShowcaseConfig();
        // Sets a 100 ms delay between showcases, applied to the whole sequence by setConfig below.
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity.self);
        // Rows are visited by layout position up to the attached child count; a position without a
        // view holder is skipped.
        for (int index = 0; index < (activity.wordRecyclerView.getChildCount()); ++index) {
            if (activity.wordRecyclerView.findViewHolderForLayoutPosition(index) != null) {
                View view = activity.wordRecyclerView.findViewHolderForLayoutPosition(index).itemView;
                TextView wordUnReadTextView = view.findViewById(R.id.txt_notRead);
                if (wordUnReadTextView.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(activity.self);
                    showcaseBuilder.setTarget(wordUnReadTextView);
                    showcaseBuilder.setContentText(R.string.tour_word_list_word_status_unread);
                    showcaseBuilder.withCircleShape();
                    // singleUse keys the showcase to this fixed id, which the library records once
                    // shown so it is not shown again; every row shares the same id.
                    showcaseBuilder.singleUse("wordUnReadShowCase");
                    int insetDp = BaseActivity.insetDp;
                    showcaseBuilder.setShapePadding(insetDp);
                    showcaseBuilder.renderOverNavigationBar();
                    showcaseBuilder.setDismissOnTouch(true);
                    // Each matching row overwrites this activity field, so it ends holding the
                    // last row's unread showcase.
                    activity.unreadShowcase = showcaseBuilder.build();
                    sequence.addSequenceItem(activity.unreadShowcase);
                }
                TextView wordFinishedTextView = view.findViewById(R.id.txt_finished);
                if (wordFinishedTextView.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(activity.self);
                    showcaseBuilder.setTarget(wordFinishedTextView);
                    showcaseBuilder.setContentText(R.string.tour_word_list_word_status_finished);
                    // The same fixed-id rule as the unread hint applies, under its own key.
                    showcaseBuilder.singleUse("wordFinishedShowCase");
                    showcaseBuilder.withCircleShape();
                    showcaseBuilder.setDismissOnTouch(true);
                    int insetDp = BaseActivity.insetDp;
                    showcaseBuilder.setShapePadding(insetDp);
                    showcaseBuilder.renderOverNavigationBar();
                    activity.finishedShowcase = showcaseBuilder.build();
                    sequence.addSequenceItem(activity.finishedShowcase);
                }
                RelativeLayout wordLeitnerRelativeLayout = view.findViewById(R.id.relative_leitnerLevel);
                // The in-Leitner hint targets the whole level layout rather than a single text
                // view.
                if (wordLeitnerRelativeLayout.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(activity.self);
                    showcaseBuilder.setTarget(wordLeitnerRelativeLayout);
                    showcaseBuilder.setContentText(R.string.tour_word_list_word_status_in_leitner);
                    showcaseBuilder.withCircleShape();
                    showcaseBuilder.setDismissOnTouch(true);
                    showcaseBuilder.singleUse("wordInLeitnerShowcase");
                    int insetDp = BaseActivity.insetDp;
                    showcaseBuilder.setShapePadding(insetDp);
                    showcaseBuilder.renderOverNavigationBar();
                    activity.inLeitnerShowcase = showcaseBuilder.build();
                    sequence.addSequenceItem(activity.inLeitnerShowcase);
                }
            }
        }
        // The settings must be set before start() runs the sequence.
        sequence.setConfig(config);
        // start() shows the queued items in the order added, row by row and within a row unread,
        // finished, then in-Leitner.
        sequence.start();
    }
}
