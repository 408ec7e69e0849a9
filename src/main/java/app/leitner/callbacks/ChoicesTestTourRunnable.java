/*
 * Starts a guided tour on the multiple-choice test screen. When the static view pager has a child
 * at index 1, the tour highlights that page's show-card icon with a circle. The step is single-use
 * and is also stored on the activity as goToCardShowcase.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;
import static com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity.viewPager;

import android.widget.ImageView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class ChoicesTestTourRunnable implements Runnable {

    public final ChoicesTestActivity choicesTestActivity;

    public ChoicesTestTourRunnable(ChoicesTestActivity choicesTestActivity) {
        this.choicesTestActivity = choicesTestActivity;
    }

    @Override
    public void run() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(choicesTestActivity.self);
        sequence.setConfig(config);

        // Index 1 is the second attached child of the pager, which is not necessarily the page on
        // screen. With fewer than two attached pages no step is queued, but start() below still
        // runs the empty sequence.
        if(viewPager.getChildAt(1) != null) {

            // The cast requires that view in the page to be an ImageView with this id.
            ImageView goToCard = (ImageView) viewPager.getChildAt(1).findViewById(R.id.img_go_to_show_card);

            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(choicesTestActivity.self);
            builder.setTarget(goToCard);
            builder.setContentText(R.string.tour_choices_go_to_card);
            builder.withCircleShape();
            builder.singleUse("goToCardShowCase");
            builder.setShapePadding(insetDp);
            builder.setDismissOnTouch(true);

            builder.renderOverNavigationBar();

            choicesTestActivity.goToCardShowcase = builder.build();
            sequence.addSequenceItem(choicesTestActivity.goToCardShowcase);

        }

        sequence.start();
    }
}
