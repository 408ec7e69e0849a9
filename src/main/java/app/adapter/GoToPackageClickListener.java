package app.adapter;

import android.view.View;

import model.Category;

/**
 * The buy icon of a locked lesson: opens the package that holds it.
 */
public final class GoToPackageClickListener implements View.OnClickListener {
    public final LearnCategoryAdapter adapter;
    public final Category lesson;

    public GoToPackageClickListener(LearnCategoryAdapter adapter, Category lesson) {
        this.adapter = adapter;
        this.lesson = lesson;
    }

    @Override
    public void onClick(View view) {
        // Same path as tapping the lesson row while its buy layout shows.
        LearnCategoryAdapter.showPackageOrNotice(adapter, lesson);
    }
}
