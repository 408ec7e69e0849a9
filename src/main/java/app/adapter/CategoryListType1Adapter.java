/*
 * Lists categories in a RecyclerView and, when BaseActivity.userRole is 0, shows for each how many
 * of its words are at level 8 out of all distinct word ids found across its subcategories.
 * onBindViewHolder gathers ids from BookRegistry per subcategory into a HashSet, so a word shared
 * by two subcategories counts once, then checks each id's level in WordRepository.wordLevels. For
 * other roles the progress row is hidden. Taps go through CategoryViewHolder, which passes the
 * holder's current adapter position to CategoryListType1Activity.openCategory. The list is kept by
 * reference, not copied.
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;

import model.BookRegistry;
import model.Category;
import model.WordRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class CategoryListType1Adapter extends RefreshableAdapter {
    public Activity activity;
    public List<Category> categories;
    public Category selectedCategory;
    public CategoryListType1Activity categoryActivity;

    public CategoryListType1Adapter(Activity activity, CategoryListType1Activity categoryActivity, List<Category> categoryList) {
        super();
        this.categories = categoryList;
        this.activity = activity;
        this.categoryActivity = categoryActivity;
    }

    @Override
    public final int getItemCount() {
        return this.categories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        this.selectedCategory = this.categories.get(position);
        categoryViewHolder.titleView.setText(this.selectedCategory.title);
        // Zeroed first so a recycled row does not show the previous category's progress while
        // counting runs or when the role hides the counts.
        categoryViewHolder.progressBar.setProgress(0);
        // The picture loads only when the name holds ".jpg" after its first character, with the
        // extension cut off; otherwise the image view is left as it was.
        if ((this.selectedCategory.imageName != null) && (!this.selectedCategory.imageName.equals("")) && (!this.selectedCategory.imageName.equals("Null")) && (this.selectedCategory.imageName.lastIndexOf(".jpg") > 0)) {
            String str = this.selectedCategory.imageName;
            BaseActivity.loadWordImage(this.activity, str.substring(0, str.lastIndexOf(".jpg")), 2, categoryViewHolder.imageView);
        }
        if (BaseActivity.userRole == 0) {
            ArrayList<Integer> learnedWords = new ArrayList<>();
            ArrayList<Category> subCategories = Category.getSubCategories(this.selectedCategory);
            // De-duplicates ids: subcategories holding {1, 2, 3} and {3, 4} give 4 words, not 5.
            HashSet words = new HashSet();
            for (int i = 0; i < subCategories.size(); i++) {
                words.addAll(BookRegistry.getWordIds(subCategories.get(i).id));
            }
            // The HashSet's iteration order is unspecified, which does not matter here since only
            // counts are shown.
            learnedWords.addAll(words);
            // words at level 8 count as completed
            ArrayList<Integer> masteredWords = new ArrayList<>();
            for (Integer wordId : learnedWords) {
                try {
                    // Any exception from the lookup, cast or unboxing is logged and the word is
                    // not counted as mastered, though it stays in the total.
                    if (((Integer) WordRepository.wordLevels.get(wordId)).intValue() == 8) {
                        masteredWords.add(wordId);
                    }
                } catch (Exception e) {
                    Log.d("exeption", e.toString());
                }
            }
            // Example: 10 distinct words with 3 at level 8 give a bar of max 10 at 3 and the text
            // "3/10"; no words give "0/0".
            categoryViewHolder.progressBar.setMax(learnedWords.size());
            categoryViewHolder.progressBar.setProgress(masteredWords.size());
            categoryViewHolder.countView.setText(masteredWords.size() + "/" + learnedWords.size());
        } else {
            categoryViewHolder.hasWordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.category_list_type_1_item, parent, false));
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are never reused
        // between rows; onCreateViewHolder ignores the type and inflates the same layout.
        return position;
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ProgressBar progressBar;
        public ImageView imageView;
        public LinearLayout hasWordsLayout;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_categoryName);
            countView = (TextView) view.findViewById(R.id.txt_categoryProgress);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_categoryProgress);
            imageView = (ImageView) view.findViewById(R.id.img_categoryImg);
            hasWordsLayout = (LinearLayout) view.findViewById(R.id.linear_hasWords);
            // Set once per holder; the position is read at tap time, so it follows the row if
            // items move.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The holder's own getAdapterPosition() is passed as the index to openCategory.
                    categoryActivity.openCategory(getAdapterPosition());
                }
            });
        }
    }
}
