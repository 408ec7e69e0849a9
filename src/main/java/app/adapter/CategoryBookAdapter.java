/*
 * Shows categories as book rows in a RecyclerView, each with a title, an optional picture and the
 * number of entries WordRepository.findDueWords returns for that category's id. onCreateViewHolder
 * inflates a row, BookViewHolder looks up its four views once, and onBindViewHolder fills them for
 * one position. Every bind overwrites the shared selectedCategory field, so it holds the category
 * of the row bound last, not of a tapped one. A BookClickListener built with this adapter and the
 * bound position handles taps on the row layout.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.Category;
import model.WordRepository;

import java.util.ArrayList;
import java.util.List;

public final class CategoryBookAdapter
        extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * Rewritten on every bind, so code reading it later sees whichever row the RecyclerView bound
     * last.
     */
    public Category selectedCategory;
    public ArrayList<Category> categories;

    public CategoryBookAdapter(Activity activity, List<Category> categoryList) {
        // The list is copied, so later changes to the caller's list do not reach this adapter.
        this.categories = new ArrayList<>(categoryList);
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.categories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                        @SuppressLint("RecyclerView") final int position) {
        BookViewHolder holder = (BookViewHolder) viewHolder;
        this.selectedCategory = this.categories.get(position);
        // A null entry leaves the recycled row with the texts, picture and click listener from its
        // previous binding.
        if (this.selectedCategory != null) {
            holder.titleView.setText(this.selectedCategory.title);
            // An image loads only when the name holds ".jpg" after its first character; the
            // extension is cut off before loading, so "cat.jpg" becomes "cat". Otherwise the row
            // shows no picture, not the one of a category it showed before.
            if ((this.selectedCategory.imageName != null)
                    && (!this.selectedCategory.imageName.equals(""))
                    && (!this.selectedCategory.imageName.equals("Null"))
                    && (this.selectedCategory.imageName.lastIndexOf(".jpg") > 0)) {
                String str = this.selectedCategory.imageName;
                BaseActivity.loadWordImage(this.activity, str.substring(
                        0,
                        str.lastIndexOf(".jpg")
                ), 2, holder.imageView);
            } else {
                holder.imageView.setImageDrawable(null);
            }
            // Queried on every bind through the default Realm instance with this row's category
            // id; only the size of the result is shown.
            io.realm.RealmResults booksList = WordRepository.findDueWords(
                    io.realm.Realm.getDefaultInstance(),
                    this.selectedCategory.id
            );
            // On a null result the count view keeps whatever text it had before.
            if (booksList != null) {
                holder.countView.setText(booksList.size() + "");
            }
            // The listener gets the position captured at bind time, not a position read when the
            // row is tapped.
            holder.bookLayout.setOnClickListener(
                    new BookClickListener(this, position)
            );
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent,
                                    int viewType) {
        return new BookViewHolder(
                LayoutInflater.from(this.activity).inflate(
                        R.layout.category_leitner_book_item,
                        parent,
                        false
                )
        );
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows shift.
        return position;
    }

    /**
     * Holds the row's title, count, picture and clickable book layout, found once per inflated
     * row.
     */
    public final class BookViewHolder
            extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView imageView;
        public LinearLayout bookLayout;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_categoryName);
            this.countView = (TextView) itemView.findViewById(R.id.txt_leitnerCount);
            this.imageView = (ImageView) itemView.findViewById(R.id.img_categoryImg);
            this.bookLayout = (LinearLayout) itemView.findViewById(R.id.linear_leitnerBook);
        }
    }
}
