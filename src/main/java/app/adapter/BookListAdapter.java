/*
 * Lists book categories by title and sends a tapped book's id, as parentCategoryId, to either a
 * word game or the statistics screen. onCreateViewHolder inflates statistic_book_item, and Holder
 * finds its title view; onBindViewHolder sets the title and a listener that captures the bound
 * book. Which screen opens is read from the static BaseActivity.selectedGame at tap time, not at
 * bind time.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticsActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.ArrayList;

import model.Category;
import util.ExerciseTypes;

/**
 * The books of StatisticBooksActivity. A tap opens the book's statistics, or, when the screen picks a
 * book for a game (selectedGame 1-3), that game with the book's words.
 */
public final class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.Holder> {
    public final StatisticBooksActivity activity;
    public final ArrayList<Category> books;

    public BookListAdapter(StatisticBooksActivity activity, ArrayList<Category> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.statistic_book_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        Category book = books.get(position);
        holder.title.setText(book.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ordinal indexes this array: 0 is hangman, 1 word search, 2 spelling bee.
                Class<?>[] games = {HangmanGameActivity.class, WordSearchActivity.class, SpellingBeeGameActivity.class};
                int game = ExerciseTypes.ordinal(BaseActivity.selectedGame);
                // Any ordinal outside 0-2, negative ones included, falls back to
                // StatisticsActivity; e.g. 1 opens WordSearchActivity and 3 opens the statistics.
                Intent intent = new Intent(activity, game >= 0 && game < 3 ? games[game] : StatisticsActivity.class);
                // putExtra returns the same intent, so every target gets the book id.
                activity.startActivity(intent.putExtra("parentCategoryId", book.id));
            }
        });
    }

    @Override
    public final int getItemCount() {
        return books.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_bookTitle);
        }
    }
}
