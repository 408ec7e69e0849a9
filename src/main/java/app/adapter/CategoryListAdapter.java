/*
 * Shows one row for each Category: its title and, when it has a ".jpg" name, a cover loaded by
 * Glide from the packageImages folder. When BaseActivity.userRole is 0, the row also counts the
 * distinct words across the category's sub-categories. For any other role, the count area is
 * hidden. Each row's view type and item id are its position.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.BookRegistry;
import model.Category;
import model.Word;

public final class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
    public List<Category> categories;
    /**
     * Overwritten on every bind, so it holds the last bound row, not a user's choice.
     */
    public Category selectedCategory;
    public Activity activity;

    public CategoryListAdapter(Activity activity, List<Category> categoryList) {
        this.categories = categoryList;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the row at the same
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever rows are inserted or reordered.
        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.new_content_book_item, parent, false);
        CategoryViewHolder wordListViewHolder = new CategoryViewHolder(view);
        return wordListViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        this.selectedCategory = categories.get(position);
        CategoryViewHolder wordViewHolder = holder;
        wordViewHolder.nameText.setText(selectedCategory.title);
        if (selectedCategory.imageName != null && !selectedCategory.imageName.equals("") && !selectedCategory.imageName.equals("Null")) {
            // Example: "fruit.jpg" gives index 5, and the file loaded is leitnerDirectory +
            // "/packageImages/fruit", without the extension. A name with no ".jpg" after index 0
            // loads no image.
            int i = selectedCategory.imageName.lastIndexOf(".jpg");
            if (i > 0) {
                String photoAddress = "";
                photoAddress = selectedCategory.imageName.substring(0, selectedCategory.imageName.lastIndexOf(".jpg"));
                String fileAddress = BaseActivity.leitnerDirectory + "/packageImages/" + photoAddress;
                // Glide is tied to the application context, so the load does not follow the
                // activity's lifecycle.
                RequestManager requestManager = Glide.with(G.appContext);
                File imageFile = new File(fileAddress);
                RequestBuilder<Drawable> requestBuilder = requestManager.as(Drawable.class);
                // The override on the next line asks Glide for a 50 by 70 pixel image.
                requestBuilder = requestBuilder.load(imageFile);
                ((RequestBuilder) requestBuilder.override(50, 70)).into(wordViewHolder.imageView);
            }
        }
        // The word count is built only for role 0. Every other role hides the count layout.
        if (BaseActivity.userRole == 0) {
            List<Word> words = new ArrayList<>();
            List<Category> packageBooks = Category.getSubCategories(selectedCategory);
            // A word that appears in several sub-categories is counted once, as far as Word's
            // equals and hashCode treat the copies as equal.
            Set<Word> distinctWords = new HashSet<Word>();
            for (int i = 0; i < packageBooks.size(); i++) {
                List<Word> partialWords = model.WordRepository.findWords(packageBooks.get(i).id);
                distinctWords.addAll(partialWords);
            }
            words.addAll(distinctWords);
            wordViewHolder.wordCountText.setText("" + words.size());
        } else {
            wordViewHolder.hasWordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The ViewHolder class for getting the Views of the RecyclerView.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView wordCountText;
        public TextView nameText;
        public ImageView imageView;
        public LinearLayout hasWordsLayout;

        public CategoryViewHolder(View viewItem) {
            super(viewItem);
            wordCountText = (TextView) viewItem.findViewById(R.id.txt_wordCount);
            nameText = (TextView) viewItem.findViewById(R.id.txt_categoryName);
            imageView = (ImageView) viewItem.findViewById(R.id.img_categoryImg);
            hasWordsLayout = (LinearLayout) viewItem.findViewById(R.id.linear_hasWords);
        }
    }
}
