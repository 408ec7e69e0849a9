package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.userRole;

import android.view.View;
import android.widget.LinearLayout;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import i9.j_2;
import i9.n;
import i9.p_2;

/**
 * Builds a tour over the visible category rows, adding one step for each visible action view.
 */
public final class CategoryListTourRunnable implements Runnable {

    public final CategoryListType2Activity categoryListActivity;

    public CategoryListTourRunnable(CategoryListType2Activity categoryListType2Activity) {
        this.categoryListActivity = categoryListType2Activity;
    }

    @Override
    public void run() {
        p_2 config = new p_2();
        config.a = 100L;

        j_2 sequence = new j_2(categoryListActivity.activity);
        // getChildCount counts only the attached children, so rows scrolled off screen add no
        // steps.
        for (int i = 0; i < categoryListActivity.recyclerView.getChildCount(); i++) {
            if(categoryListActivity.recyclerView.findViewHolderForLayoutPosition(i) != null) {
                View v = categoryListActivity.recyclerView.findViewHolderForLayoutPosition(i).itemView;
                // The review step is offered only when userRole is 0.
                if (userRole == 0) {
                    LinearLayout goToReview = (LinearLayout) v.findViewById(R.id.linear_goToWordReview);
                    if (goToReview.getVisibility() == View.VISIBLE) {
                        n.a_2 builder = new n.a_2(categoryListActivity.activity);
                        builder.d(goToReview);
                        builder.c(R.string.tour_list_type_2_review_category_words);
                        builder.e("reviewCategoryWordsShowCase");
                        builder.b = 0;
                        n.a(builder.c);
                        n.c(builder.c, insetDp);
                        builder.b();
                        // Each matching row overwrites listHelper, listHelperTwo and
                        // listHelperThree, so the activity ends up holding only the last item of
                        // each kind. The sequence still gets every item.
                        categoryListActivity.listHelper = builder.a();
                        sequence.a(categoryListActivity.listHelper);
                    }
                }

                LinearLayout categoryFullyRead = (LinearLayout) v.findViewById(R.id.linear_categoryFullyRead);
                if (categoryFullyRead.getVisibility() == View.VISIBLE) {
                    n.a_2 builder = new n.a_2(categoryListActivity.activity);
                    builder.d(categoryFullyRead);
                    builder.c(R.string.tour_list_type_2_category_all_read);
                    builder.e("categoryFullyReadShowCase");
                    builder.f();
                    n.a(builder.c);
                    n.c(builder.c, insetDp);
                    builder.b();

                    categoryListActivity.listHelperTwo = builder.a();
                    sequence.a(categoryListActivity.listHelperTwo);
                }


                LinearLayout goToBuyPackage = (LinearLayout) v.findViewById(R.id.linear_goToBuyPackage);
                if (goToBuyPackage.getVisibility() == View.VISIBLE) {
                    n.a_2 builder = new n.a_2(categoryListActivity.activity);
                    builder.d(goToBuyPackage);
                    builder.c(R.string.tour_list_type_2_buy_package);
                    builder.b = 0;
                    n.a(builder.c);
                    builder.e("goToBuyPackageShowCase");
                    n.c(builder.c, insetDp);
                    builder.b();

                    categoryListActivity.listHelperThree = builder.a();
                    sequence.a(categoryListActivity.listHelperThree);
                }
            }
        }

        // The config is set after all items are added, unlike the other tours. It only needs to be
        // in place before c() starts the sequence.
        sequence.e = config;
        sequence.c();
    }
}
