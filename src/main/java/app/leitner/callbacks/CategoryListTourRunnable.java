/*
 * Builds and starts a guided tour over the rows of the category list. Each row that has a bound
 * view holder can add up to three highlight steps, one for each of the review, fully-read and
 * buy-package areas that is currently visible. The review step is considered only when userRole is
 * 0. Each step is single-use under a fixed key and is also kept in a field of the activity. The
 * sequence starts after the loop, with a 100 ms delay set on its config.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.userRole;

import android.view.View;
import android.widget.LinearLayout;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class CategoryListTourRunnable implements Runnable {

    public final CategoryListType2Activity categoryListActivity;

    public CategoryListTourRunnable(CategoryListType2Activity categoryListType2Activity) {
        this.categoryListActivity = categoryListType2Activity;
    }

    @Override
    public void run() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(categoryListActivity.activity);
        // getChildCount() counts the attached child views, and the loop uses that count as an
        // upper bound on layout positions starting at 0. A position whose holder lookup returns
        // null is skipped.
        for (int i = 0; i < categoryListActivity.recyclerView.getChildCount(); i++) {
            if(categoryListActivity.recyclerView.findViewHolderForLayoutPosition(i) != null) {
                View v = categoryListActivity.recyclerView.findViewHolderForLayoutPosition(i).itemView;
                // For roles other than 0 the review area is never looked up, so those users see at
                // most the fully-read and buy-package steps.
                if (userRole == 0) {
                    LinearLayout goToReview = (LinearLayout) v.findViewById(R.id.linear_goToWordReview);
                    // A hidden target adds no step, so a row adds only the steps whose views it
                    // shows. A row showing none adds nothing.
                    if (goToReview.getVisibility() == View.VISIBLE) {
                        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(categoryListActivity.activity);
                        builder.setTarget(goToReview);
                        builder.setContentText(R.string.tour_list_type_2_review_category_words);
                        // Every row uses the same key for its review step, so all rows share one
                        // single-use record in the showcase library.
                        builder.singleUse("reviewCategoryWordsShowCase");
                        builder.withCircleShape();
                        builder.setDismissOnTouch(true);
                        builder.setShapePadding(insetDp);
                        builder.renderOverNavigationBar();
                        // Each matching row overwrites reviewWordsShowcase, fullyReadShowcase and
                        // buyPackageShowcase, so the activity ends up holding only the last item of
                        // each kind. The sequence still gets every item.
                        categoryListActivity.reviewWordsShowcase = builder.build();
                        sequence.addSequenceItem(categoryListActivity.reviewWordsShowcase);
                    }
                }

                // Each row layout must contain all three views. If findViewById returned null
                // here, the getVisibility call would throw.
                LinearLayout categoryFullyRead = (LinearLayout) v.findViewById(R.id.linear_categoryFullyRead);
                if (categoryFullyRead.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(categoryListActivity.activity);
                    builder.setTarget(categoryFullyRead);
                    builder.setContentText(R.string.tour_list_type_2_category_all_read);
                    builder.singleUse("categoryFullyReadShowCase");
                    builder.withRectangleShape();
                    builder.setDismissOnTouch(true);
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();

                    categoryListActivity.fullyReadShowcase = builder.build();
                    sequence.addSequenceItem(categoryListActivity.fullyReadShowcase);
                }


                LinearLayout goToBuyPackage = (LinearLayout) v.findViewById(R.id.linear_goToBuyPackage);
                if (goToBuyPackage.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(categoryListActivity.activity);
                    builder.setTarget(goToBuyPackage);
                    builder.setContentText(R.string.tour_list_type_2_buy_package);
                    builder.withCircleShape();
                    builder.setDismissOnTouch(true);
                    // The buy-package step sets its options in a different order from the others.
                    // Only build() reads the builder, so the order does not change the step.
                    builder.singleUse("goToBuyPackageShowCase");
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();

                    categoryListActivity.buyPackageShowcase = builder.build();
                    sequence.addSequenceItem(categoryListActivity.buyPackageShowcase);
                }
            }
        }

        // The config is set after all items are added, unlike the other tours. It only needs to be
        // in place before start() runs the sequence.
        sequence.setConfig(config);
        // Steps run in the order they were added: row by row, and within a row the review step,
        // then fully-read, then buy-package.
        sequence.start();
    }
}
