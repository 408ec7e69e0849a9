/*
 * Shows a one-step guided tour on the first row of the category list, highlighting that row's
 * progress text with a rectangle and a localized hint. The step is single-use under a fixed key.
 * The built view is stored on the activity as progressShowcase and is the same instance that gets
 * queued. No other row is considered.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;

import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class CategoryProgressTourRunnable implements Runnable {

    public final CategoryListType1Activity categoryActivity;

    public CategoryProgressTourRunnable(CategoryListType1Activity categoryListType1Activity) {
        this.categoryActivity = categoryListType1Activity;
    }

    @Override
    public void run() {
        // findViewHolderForLayoutPosition(0) is called again on the next line. The check skips the
        // tour when it returns null, and sequence.start() is also called only in that case.
        if(categoryActivity.recyclerView.findViewHolderForLayoutPosition(0) != null) {
            View v = categoryActivity.recyclerView.findViewHolderForLayoutPosition(0).itemView;
            // The progress text must exist in the row layout. A null target here would be passed
            // straight to setTarget.
            TextView testCategoryProgress = v.findViewById(R.id.txt_categoryProgress);

            ShowcaseConfig config = new ShowcaseConfig();
            // The same 100L delay is set on the config in every tour runnable here.
            config.setDelay(100L);

            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(categoryActivity.activity);
            sequence.setConfig(config);

            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(categoryActivity.activity);
            builder.setTarget(testCategoryProgress);
            // Here the content text is passed as a string already resolved by getLocalizedString,
            // where the other tours pass a resource id.
            builder.setContentText(getLocalizedString(appContext, R.string.tour_list_type_1_progress));
            builder.withRectangleShape();
            builder.singleUse("categoryProgressShowCase");
            builder.setShapePadding(insetDp);
            builder.renderOverNavigationBar();

            // Only build() reads the builder, so setting dismiss-on-touch after the other options
            // still applies it to the built view.
            builder.setDismissOnTouch(true);

            // The same instance is kept on the activity and added to the sequence below.
            categoryActivity.progressShowcase = builder.build();

            sequence.addSequenceItem(categoryActivity.progressShowcase);

            sequence.start();
        }
    }
}
