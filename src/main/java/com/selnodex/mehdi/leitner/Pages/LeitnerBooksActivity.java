/*
 * Lists the Leitner books that hold at least one word, and opens the review screen. Each onResume
 * rebuilds the list. Every word in WordRepository.words is mapped through BookRegistry.wordBooks
 * to its book ids, and words with no entry count toward Category.defaultCategory. The distinct
 * categories then go to a CategoryBookAdapter in a vertical RecyclerView. refreshDownloadedMedia
 * only redraws that adapter, so onResume must have run first.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryBookAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.BookRegistry;
import model.Category;
import model.Word;
import model.WordRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LeitnerBooksActivity extends BaseActivity {

    public ArrayList books = new ArrayList();
    public CategoryBookAdapter adapter;
    public RecyclerView booksRecycler;


    @Override
    public final void refreshDownloadedMedia() {
        super.refreshDownloadedMedia();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a review with no parentCategoryId extra, so LeitnerReviewActivity takes every word.
     */
    public void goToLeitnerReviewAll(View v) {
        Intent intent = new Intent(LeitnerBooksActivity.this, LeitnerReviewActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_books);
    }

    @Override
    public final void onResume() {
        super.onResume();
        HashSet<Integer> bookIds = BookRegistry.bookIds;
        ArrayList<Category> categories = new ArrayList<>();
        // The set keeps each category once, however many words point to it.
        Set<Category> categorySet = new HashSet<>();
        ArrayList<Word> words = new ArrayList<>(WordRepository.words);
        for(Word w : words) {
            HashSet<String> bookNums = (HashSet<String>) BookRegistry.wordBooks.get(w.getId());
            if (bookNums == null) {
                categorySet.add(Category.defaultCategory);
            } else {
                for (String bookNum : bookNums) {
                    categorySet.add(Category.findById(bookNum));
                }
            }
        }
        categories.addAll(categorySet);

        books = new ArrayList(categories);
        // Drops any null that findById returned, so the adapter never receives one.
        books.removeAll(Collections.singleton(null));

        // finish() does not return, so the list below is still built while the screen closes.
        if(books.size() == 0) {
            finish();
        }
        booksRecycler = (RecyclerView) findViewById(R.id.recycler_leitner_books);
        adapter = new CategoryBookAdapter(LeitnerBooksActivity.this, books);
        // Stable ids let RecyclerView keep item views across notifyDataSetChanged, which needs the
        // adapter's getItemId to stay fixed for each category.
        adapter.setHasStableIds(true);
        booksRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        booksRecycler.setAdapter(adapter);
    }

}
