/*
 * Shows each book Category as a row with its title, a picture and a lock, and turns a tap into the
 * start of learning that book. RecyclerView calls onCreateViewHolder to inflate book_item, and
 * BookViewHolder finds its three views once; onBindViewHolder then fills a holder for a position.
 * Binding sets the lock and picture from the book's fields and attaches a listener that captures
 * that book. Item ids are the positions, which init() in RefreshableAdapter declares stable.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RefreshableAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import java.util.ArrayList;

import model.Category;

/**
 * The books of BooksActivity: image, title and a lock on a book that is neither free nor bought.
 * A tap starts learning the book.
 */
public final class BookAdapter extends RefreshableAdapter<BookAdapter.BookViewHolder> {
    public final BooksActivity activity;
    public final ArrayList<Category> books;

    public BookAdapter(BooksActivity activity, ArrayList<Category> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(activity).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        final Category book = books.get(position);
        holder.titleView.setText(book.title);
        // The lock shows only when isFree and isPurchased are both 0; either flag nonzero, e.g.
        // isFree 1, hides it.
        holder.lockView.setVisibility(book.isFree == 0 && book.isPurchased == 0 ? View.VISIBLE : View.GONE);
        // lastIndexOf must be above 0, so a name without ".jpg" (-1) or one that starts with it
        // (0) loads nothing; "cat.jpg" loads "cat".
        if (book.imageName != null && book.imageName.lastIndexOf(".jpg") > 0) {
            BaseActivity.loadWordImage(activity, book.imageName.substring(0, book.imageName.lastIndexOf(".jpg")), 2, holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's selected book and the static user role are both set before
                // learning starts.
                activity.selectedBook = book;
                BaseActivity.userRole = book.role;
                BooksActivity.startBookLearning(book, activity, BooksActivity.showReviewed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class BookViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView imageView;
        public final ImageView lockView;

        public BookViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_categoryName);
            imageView = view.findViewById(R.id.img_categoryImg);
            lockView = view.findViewById(R.id.img_lock);
        }
    }
}
