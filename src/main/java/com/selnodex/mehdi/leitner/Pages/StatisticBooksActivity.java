/*
 * Shows a vertical list of book categories from BookRegistry, sorted with BookTitleComparator, and
 * opens the statistics screen from a view-all click. onCreate hides the control row, and onResume
 * rebuilds the list, adapter and layout every time the screen returns. When selectedGame is not 4,
 * the restricted category and the excluded ids are dropped before sorting.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.BookRegistry;
import model.Category;

import java.util.ArrayList;
import java.util.Collections;

import app.adapter.BookListAdapter;

/**
 * Lists books sorted by title, hiding some of them unless selectedGame is 4.
 */
public class StatisticBooksActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public BookListAdapter adapter;
    public ArrayList<Category> books = new ArrayList<>();
    public int scrollPosition;
    /**
     * Opens StatisticsActivity with no parentCategoryId extra, so that screen counts every Word
     * stored in Realm.
     */
    public void goToViewAll(android.view.View view)
    {
        Intent intent = new Intent(this, StatisticsActivity.class);
        startActivity(intent);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the first onResume scrolls to item 0.
        scrollPosition = 0;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics_books);
        LinearLayout linearControls = (LinearLayout) findViewById(R.id.linear_controls);

        // The control row only appears when selectedGame is 4, matching the filtering in
        // onResume.
        if (selectedGame != 4)
            linearControls.setVisibility(View.GONE);
    }


    @Override
    public final void onResume()
    {
        super.onResume();
        books = BookRegistry.getBooks();
        // Unless selectedGame is 4, hide the restricted category
        // and the books listed in gameExcludedBookIds.
        if (selectedGame != 4) {
            books.remove(Category.restrictedCategory);
            for (String bookId : gameExcludedBookIds) {
                Category book = Category.findById(bookId);
                // Category.findById may return null for an unknown id; ArrayList.remove(null) then
                // removes only a null element, if the list holds one.
                books.remove(book);
            }
        }
        Collections.sort(books, new BookTitleComparator());
        recyclerView = findViewById(R.id.recycler_statistic_books);

        // A new adapter is built on every resume over the freshly sorted list and replaces the
        // previous one on the RecyclerView.
        adapter = new BookListAdapter(this, books);
        adapter.notifyDataSetChanged();


        int orientation = LinearLayoutManager.VERTICAL;
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), orientation, false));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(scrollPosition);
    }

}
