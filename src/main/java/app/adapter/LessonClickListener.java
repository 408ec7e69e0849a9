/*
 * Handles a tap on a lesson cell. A lesson whose buy layout is showing counts as locked and goes
 * to showPackageOrNotice; any other becomes the current category, and the tooltip opens at its
 * position and row.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

import model.Category;

/**
 * A tap on a lesson: a lesson neither owned nor free offers its package; any other selects the
 * lesson and opens its tooltip.
 */
public final class LessonClickListener implements View.OnClickListener {
    public final LearnCategoryAdapter adapter;
    public final Category lesson;
    public final LinearLayout buyPackageLayout;
    public final Category row;
    public final int position, rowIndex;

    public LessonClickListener(LearnCategoryAdapter adapter, Category lesson, LinearLayout buyPackageLayout, Category row, int position, int rowIndex) {
        this.adapter = adapter;
        this.lesson = lesson;
        this.buyPackageLayout = buyPackageLayout;
        this.row = row;
        this.position = position;
        this.rowIndex = rowIndex;
    }

    @Override
    public void onClick(View view) {
        // Lock state comes from the buy layout's visibility at tap time, not from the lesson's
        // fields.
        if (buyPackageLayout.getVisibility() == View.VISIBLE) {
            LearnCategoryAdapter.showPackageOrNotice(adapter, lesson);
            return;
        }
        // The old current id is copied to lastCategoryId before it is replaced, so both ids are
        // set when the tooltip opens.
        LearnEnglishCategoriesActivity.lastCategoryId = LearnEnglishCategoriesActivity.currentCategoryId;
        LearnEnglishCategoriesActivity.currentCategoryId = lesson.id;
        LearnEnglishCategoriesActivity.showTooltip(view, position, rowIndex, true);
    }
}
