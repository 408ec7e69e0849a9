package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.insetDp;

import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;

import i9.j_2;
import i9.n;
import i9.p_2;

/**
 * Shows a one-step tour that highlights the progress text of the first category row.
 */
public final class CategoryProgressTourRunnable implements Runnable {

    public final CategoryListType1Activity categoryActivity;

    public CategoryProgressTourRunnable(CategoryListType1Activity categoryListType1Activity) {
        this.categoryActivity = categoryListType1Activity;
    }

    @Override
    public void run() {
        // F(0, false) is called again on the next line. The check skips the tour when it returns
        // null, and it also calls sequence.c() only in that case.
        if(categoryActivity.recyclerView.findViewHolderForLayoutPosition(0) != null) {
            View v = categoryActivity.recyclerView.findViewHolderForLayoutPosition(0).itemView;
            TextView testCategoryProgress = v.findViewById(R.id.txt_categoryProgress);

            p_2 config = new p_2();
            // The same 100L value is set on config.a in every tour runnable here.
            config.a = 100L;

            j_2 sequence = new j_2(categoryActivity.activity);
            sequence.e = config;

            n.a_2 builder = new n.a_2(categoryActivity.activity);
            builder.d(testCategoryProgress);
            n.e(builder.c, getLocalizedString(appContext, R.string.tour_list_type_1_progress));
            builder.f();
            builder.e("categoryProgressShowCase");
            n.c(builder.c, insetDp);
            builder.b();

            n.a(builder.c);

            // The built item is stored on the activity before it is queued, so the activity keeps
            // a reference to it.
            categoryActivity.listHelper = builder.a();

            sequence.a(categoryActivity.listHelper);

            sequence.c();
        }
    }
}
