/*
 * Binds each category to a list row that shows how much of it has been learned and gives entry
 * points to its words and content. Categories that are locked are shown with a purchase entry
 * instead. For every bind it opens a Realm and reads the category's words, counting those at the
 * top Leitner level as learned. The row layout is chosen from the user role held on BaseActivity,
 * not from the row's own type. Click listeners receive the adapter and the row position so they
 * can read the bound data back from it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import app.leitner.callbacks.PurchaseBookClickListener;
import model.Category;
import model.WordRepository;
import util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends RefreshableAdapter {

    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    public List<Category> items = new ArrayList<>();
    public CategoryListType2Activity activity;

    static {
        // created list is not kept
        new ArrayList<>();
    }

    /**
     * The list is raw-typed and assumed to hold Category objects; getItemCount and
     * onBindViewHolder rely on that.
     */
    public CategoryAdapter(CategoryListType2Activity activity, ArrayList categoryList) {
        // created list is not kept
        new ArrayList<>();
        this.activity = activity;
        this.items = categoryList;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View reading_category_item = null;

        View listening_category_item = null;

        // The layout depends only on BaseActivity.userRole. It must match one of the three
        // category types, or no view is inflated for the holder.
        if (BaseActivity.userRole == Category.TYPE_LISTENING) {

            listening_category_item = LayoutInflater.from(activity).inflate(R.layout.listening_category_item, viewGroup, false);
        }

        if (BaseActivity.userRole == Category.TYPE_READING) {

            reading_category_item = LayoutInflater.from(activity).inflate(R.layout.reading_category_item, viewGroup, false);
        }

        // keeps the layout inflated above unless the role is grammar
        View grammar_category_item = reading_category_item != null ? reading_category_item : listening_category_item;

        // A grammar role overrides whichever layout the earlier checks chose.
        if (BaseActivity.userRole == Category.TYPE_GRAMMAR) {

            grammar_category_item = LayoutInflater.from(activity).inflate(R.layout.grammar_category_item, viewGroup, false);
        }

        return new CategoryViewHolder(grammar_category_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // A fresh Realm is opened for each bind and closed at the end of the method, so the query
        // results below are read only while it is open.
        Realm realm = Realm.getDefaultInstance();
        // The shared category field is overwritten on every bind, so it only ever holds the most
        // recently bound row.
        category = items.get(position);
        // The bar is reset first so a reused view never keeps the count from an earlier row before
        // the new one is set.
        categoryViewHolder.progressBar.setProgress(0);
        io.realm.RealmResults allWordsFromCategoryQuery = WordRepository.findWords(realm, category.id);
        if (allWordsFromCategoryQuery != null) {
            RealmQuery learnedWordsQuery = allWordsFromCategoryQuery.where();
            // Words at Leitner level 8 count as learned. For example, 5 of 20 words at level 8
            // give a bar with max 20, progress 5 and the text "5/20".
            learnedWordsQuery.equalTo("leitnerLevel", 8);
            RealmResults learnedWords = learnedWordsQuery.findAll();
            categoryViewHolder.progressBar.setMax(allWordsFromCategoryQuery.size());
            categoryViewHolder.progressBar.setProgress(learnedWords.size());
            categoryViewHolder.progressText.setText(learnedWords.size() + "/" + allWordsFromCategoryQuery.size());
        } else {
            // With no word query result, the progress widgets are hidden but still take up their
            // space.
            categoryViewHolder.progressBar.setVisibility(View.INVISIBLE);
            categoryViewHolder.progressBar.setVisibility(View.INVISIBLE);
            categoryViewHolder.progressText.setVisibility(View.INVISIBLE);
        }
        categoryViewHolder.listeningTestLayout.setOnClickListener(new CategoryItemClickListener(this, position));
        // The description is filtered for the current language before display, and a description
        // holding the literal text "null" is hidden.
        categoryViewHolder.descriptionText.setText(G.extractMarked(category.description, CategoryListType2Activity.language));
        if (category.description.trim().equals("null")) {
            categoryViewHolder.descriptionText.setVisibility(View.INVISIBLE);
        }
        categoryViewHolder.titleText.setText(category.title);
        categoryViewHolder.wordsLayout.setOnClickListener(new WordsClickListener(this, position));
        // A price and access level of 0 mark a locked category. The purchase entry replaces the
        // words and test entries, and the background is dimmed to 10% opacity.
        if (category.price == 0 && category.accessLevel == 0) {
            categoryViewHolder.buyPackageLayout.setVisibility(View.VISIBLE);
            categoryViewHolder.wordsLayout.setVisibility(View.GONE);
            categoryViewHolder.listeningTestLayout.setVisibility(View.GONE);
            categoryViewHolder.backgroundImage.setAlpha(0.1f);
            categoryViewHolder.buyPackageLayout.setOnClickListener(new PurchaseBookClickListener(this));
        }
        // This copies the frame's current height. Before the first layout pass that height is 0.
        categoryViewHolder.backgroundImage.setMinimumHeight(categoryViewHolder.goToLeitnerFrame.getHeight());
        // An image is loaded only when the name contains ".jpg" after its first character. For
        // example, "cat.jpg" loads the image "cat", while a null, empty or "Null" name leaves the
        // background as it is.
        if (category.imageName == null || category.imageName.equals("") || category.imageName.equals("Null") || category.imageName.lastIndexOf(".jpg") <= 0) {
        } else {
            String imageName = category.imageName.substring(0, category.imageName.lastIndexOf(".jpg"));
            try {
                BaseActivity.loadWordImage(activity, imageName, 2, categoryViewHolder.backgroundImage);
            } catch (Exception e) {
            }
        }
        // Labels are chosen by app language and category type. The test text is set only for
        // listening rows, and the reading text only for reading and grammar rows.
        if (AppSettings.language.equals("fa")) {
            if (category.type == Category.TYPE_LISTENING) {
                categoryViewHolder.testText.setText("آزمون");
            }
            if (category.type == Category.TYPE_READING) {
                categoryViewHolder.readingText.setText("مشاهده متن");
            }
            if (category.type == Category.TYPE_GRAMMAR) {
                categoryViewHolder.readingText.setText("مشاهده متن");
            }
            categoryViewHolder.wordsText.setText("کلمات");
        } else {
            if (category.type == Category.TYPE_LISTENING) {
                categoryViewHolder.testText.setText("Test");
            }
            if (category.type == Category.TYPE_READING) {
                categoryViewHolder.readingText.setText("Reading");
            }
            if (category.type == Category.TYPE_GRAMMAR) {
                categoryViewHolder.readingText.setText("Show Content");
            }
            categoryViewHolder.wordsText.setText("Words");
        }
        realm.close();
    }

    /**
     * Looks up every child view once when the holder is created. Each layout used must contain
     * these ids for the lookups to find them.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText,
                testText,
                wordsText,
                readingText,
                descriptionText,
                progressText;
        public FrameLayout goToLeitnerFrame;
        public ProgressBar progressBar;
        public LinearLayout listeningTestLayout, wordsLayout, buyPackageLayout;
        public ImageView backgroundImage;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            testText = (TextView) itemView.findViewById(R.id.txt_test);
            wordsText = (TextView) itemView.findViewById(R.id.txt_words);
            readingText = (TextView) itemView.findViewById(R.id.txt_reading);
            goToLeitnerFrame = (FrameLayout) itemView.findViewById(R.id.frame_goToLeitner);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_description);
            progressText = (TextView) itemView.findViewById(R.id.txt_categoryProgress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_categoryProgress);
            listeningTestLayout = (LinearLayout) itemView.findViewById(R.id.linear_goToListeningTest);
            wordsLayout = (LinearLayout) itemView.findViewById(R.id.linear_goToWords);
            buyPackageLayout = (LinearLayout) itemView.findViewById(R.id.linear_goToBuyPackage);
            backgroundImage = (ImageView) itemView.findViewById(R.id.img_background);
            CardView backgroundCard = (CardView) itemView.findViewById(R.id.card_imgBackground);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are row positions, so they follow the position and not the category.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;
    }

    /**
     * Last category bound by onBindViewHolder; it is overwritten for each row.
     */
    public Category category;

}
