/*
 * Binds categories to RecyclerView rows that show each category's name, how many of its words are
 * new and learned, and a buy option for locked categories. Binding collapses rows of empty
 * categories. It also swaps the row's click target for a not-bought prompt when a category is
 * neither free nor purchased. The holder constructor wires the review and open buttons, which look
 * up the category by adapter position at tap time. Opening routes by category type, to a type 1 or
 * type 2 sub-category list or to a dialog choosing list or smart review. The selectedCategory
 * field is overwritten by every bind and every tap.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import java.util.ArrayList;
import java.util.List;

import app.leitner.callbacks.PurchaseBookClickListener;
import model.Category;

/**
 * Category list item adapter for CategoryListType2Activity
 */
public final class CategoryListType2Adapter extends RefreshableAdapter
{
    /**
     * Backs getItemCount and every lookup by position; the constructor stores the given list
     * itself, not a copy.
     */
    public List<Category> categories;
    public Activity activity;
    /**
     * Last category bound or tapped; onBindViewHolder and both click handlers overwrite it, so it
     * is not tied to any single row.
     */
    public Category selectedCategory;
    /**
     * Kept so the open handler can record which position was opened.
     */
    public CategoryListType2Activity parentActivity;

    public CategoryListType2Adapter(ArrayList categories, CategoryListType2Activity parentActivity, Activity activity)
    {
        this.categories = categories;
        this.activity = activity;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getItemCount()
    {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.category_list_type_2_item, parent, false));
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an id does not follow a category if the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position is its own view type, so RecyclerView only reuses a holder for that same
        // position, and the zero height, grey colours and listener swap set during binding stay
        // with that position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        ArrayList allWords;
        ArrayList learnedWords;
        ArrayList newWords;


        selectedCategory = categories.get(position);

        categoryViewHolder.nameText.setText(selectedCategory.title);


        /**
         * remove row if word count is zero
         */
        allWords = Category.getWords(selectedCategory);


        // A category with no words is collapsed by setting its row height to zero rather than
        // removed from the list, so positions keep matching the categories list.
        if (allWords.size() == 0)
        {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) categoryViewHolder.rowLayout.getLayoutParams();
            layoutParams.height = 0;
            categoryViewHolder.rowLayout.setLayoutParams(layoutParams);
        }
        else
        {
            // Example: 10 words with 3 new and 4 learned gives the first bar 3 of 10, the second
            // bar 4 of 10, and the text 3/10.
            newWords = Category.getNewWords(selectedCategory);
            learnedWords = Category.getLearnedWords(selectedCategory);

            int totalWordsCount = allWords.size();

            categoryViewHolder.progressBar.setMax(totalWordsCount);
            categoryViewHolder.progressBar.setProgress(newWords.size());
            categoryViewHolder.learnedProgressBar.setMax(totalWordsCount);
            categoryViewHolder.learnedProgressBar.setProgress(learnedWords.size());
            categoryViewHolder.progressText.setText(
                    newWords.size() + "/" + totalWordsCount);

            /**
             * Category is neither free nor purchased: offer to buy the package
             */
            if (selectedCategory.isFree == 0 && selectedCategory.isPurchased == 0)
            {
                categoryViewHolder.buyPackageLayout.setVisibility(View.VISIBLE);
                categoryViewHolder.goToReviewLayout.setVisibility(View.GONE);
                categoryViewHolder.fullyReadLayout.setVisibility(View.GONE);

                // Grey on both the open button and the whole row marks the category as locked.
                categoryViewHolder.goToCategoryLayout.setBackgroundColor(
                        Color.parseColor("#aaaaaa"));

                categoryViewHolder.rowLayout.setBackgroundColor(
                        Color.parseColor("#aaaaaa"));

                // This replaces the open-category listener set in the holder constructor, since
                // binding runs after construction, so tapping a locked row shows the not-bought
                // dialog instead of navigating.
                categoryViewHolder.goToCategoryLayout.setOnClickListener(new NotBoughtDialogListener(this));

                // The buy button's listener is given the whole adapter.
                categoryViewHolder.buyPackageLayout.setOnClickListener(new PurchaseBookClickListener(this));
            }
        }


    }

    /**
     * Holds a row's views; its constructor attaches the review and open listeners once per holder,
     * and binding may later replace the open one.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView progressText;
        public ProgressBar progressBar;
        public ProgressBar learnedProgressBar;
        public LinearLayout goToReviewLayout;
        public LinearLayout goToCategoryLayout;
        public LinearLayout rowLayout;
        public LinearLayout fullyReadLayout;
        public LinearLayout buyPackageLayout;

        public CategoryViewHolder(View viewItem)
        {
            super(viewItem);

            nameText = (TextView) viewItem.findViewById(R.id.txt_categoryName);
            progressText = (TextView) viewItem.findViewById(R.id.txt_categoryProgress);
            progressBar = (ProgressBar) viewItem.findViewById(R.id.progressBar_categoryProgress);
            learnedProgressBar = (ProgressBar) viewItem.findViewById(R.id.progressBar_categoryProgressLearned);
            goToReviewLayout = (LinearLayout) viewItem.findViewById(R.id.linear_goToWordReview);
            goToCategoryLayout = (LinearLayout) viewItem.findViewById(R.id.linear_goToCategory);
            fullyReadLayout = (LinearLayout) viewItem.findViewById(R.id.linear_categoryFullyRead);
            rowLayout = (LinearLayout) viewItem.findViewById(R.id.linear_listType2Row);
            buyPackageLayout = (LinearLayout) viewItem.findViewById(R.id.linear_goToBuyPackage);
            LinearLayout wordStatisticsLayout = (LinearLayout) viewItem.findViewById(R.id.linear_categoryWordStatistics);

            // Go to category review mode
            goToReviewLayout.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            // The position is read at tap time rather than captured when the
                            // listener is made, so the handler uses the holder's current place in
                            // the adapter.
                            int position = getAdapterPosition();
                            Intent intent;
                            selectedCategory = categories.get(position);

                            // Review mode is opened with the category id as a string extra.
                            intent = new Intent(activity, WordReviewActivity.class);
                            intent.putExtra("categoryId", "" + selectedCategory.id);

                            intent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);

                            activity.startActivity(intent);
                        }
                    }
            );

            // Go to category
            goToCategoryLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            int position = getAdapterPosition();
                            Intent intent;

                            /**
                             * Set selected category
                             */
                            parentActivity.selectedPosition = position;
                            // selectedPosition is written before the type switch, on the same
                            // static field CategoryItemClickListener sets, so it changes even for
                            // types that open nothing.
                            selectedCategory = categories.get(position);

                            // Types 1 and 2 open a child list keyed by parentCategoryId, type 3
                            // asks for a review mode, and any other type does nothing on tap.
                            switch (selectedCategory.type)
                            {
                                /**
                                 * Navigate to the sub categories in list type 1
                                 */
                                case 1:
                                    intent = new Intent(activity, CategoryListType1Activity.class);
                                    intent.putExtra("parentCategoryId", "" + selectedCategory.id);

                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);

                                    activity.startActivity(intent);

                                    break;

                                 /**
                                 * Navigate to the sub categories in list type 2
                                 */
                                case 2:
                                    // Starting this same list activity again lets a type 2
                                    // category lead to further type 2 lists.
                                    intent = new Intent(activity, CategoryListType2Activity.class);
                                    intent.putExtra("parentCategoryId", "" + selectedCategory.id);

                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);

                                    activity.startActivity(intent);

                                    break;

                                /**
                                 * Ask for the review mode
                                 */
                                case 3:
                                    LayoutInflater inflater;
                                    View layout;
                                    String categoryId = selectedCategory.id;

                                    // Both mode cards receive this dialog together with the
                                    // adapter and the category id.
                                    final AlertDialog chooseModeDialog = new AlertDialog.Builder(activity).create();

                                    /**
                                     * Inflate dialog view
                                     */
                                    inflater = activity.getLayoutInflater();
                                    // Inflated with no parent because the dialog supplies its own
                                    // container through setView.
                                    layout = inflater.inflate(
                                            R.layout.dialog_choose_word_review_mode, null, false);

                                    /**
                                     * Set dialog view
                                     */
                                    chooseModeDialog.setView(layout);

                                    // The title and both mode labels are filled from localized
                                    // strings each time the dialog is built.
                                    TextView selectReviewModeTitleText = (TextView) layout.findViewById(R.id.txt_selectGameMode);
                                    selectReviewModeTitleText.setText(BaseActivity.getLocalizedString(activity, R.string.activity_list_type_2_select_review_mode));

                                    TextView smartModeText = (TextView) layout.findViewById(R.id.txt_selectSmartMode);
                                    smartModeText.setText(BaseActivity.getLocalizedString(activity, R.string.tour_list_type_2_dialog_select_smart_mode));

                                    TextView listModeText = (TextView) layout.findViewById(R.id.txt_selectListMode);
                                    listModeText.setText(BaseActivity.getLocalizedString(activity, R.string.tour_list_type_2_dialog_select_list_mode));

                                    CardView listModeCard = (CardView) layout.findViewById(R.id.card_chooseListMode);
                                    listModeCard.setOnClickListener(new ListModeClickListener(CategoryListType2Adapter.this, categoryId, chooseModeDialog));

                                    CardView smartModeCard = (CardView) layout.findViewById(R.id.card_chooseSmartMode);
                                    smartModeCard.setOnClickListener(new SmartModeClickListener(CategoryListType2Adapter.this, categoryId, chooseModeDialog));

                                    chooseModeDialog.show();

                                break;
                            }
                        }
                    }
            );
        }
    }
}
