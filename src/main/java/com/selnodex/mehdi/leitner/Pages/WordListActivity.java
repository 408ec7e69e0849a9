/*
 * Lists the words of the category whose id arrives in the parentCategoryId intent extra, under a
 * header showing that category's path in the tree. onCreate stores the id in a static field and
 * resets the scroll position. onResume rebuilds the list from WordRepository each time the screen
 * returns, restores the scroll position and schedules the tutorial.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WordListAdapter;
import app.leitner.callbacks.WordListTutorialRunnable;

import com.mehdi.selnodex.leitner.HighSchool.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.List;

import model.Category;
import model.Word;
import model.WordRepository;

public class WordListActivity extends BaseActivity {

    public RecyclerView wordRecyclerView;
    public WordListAdapter wordListAdapter;

    /**
     * Static, so its value outlives this instance; each onCreate resets it to the top.
     */
    public static int scrollPosition = 0;
    /**
     * Static copy of the intent extra that onResume uses to load the words.
     */
    public static String currentCategoryId;

    public MaterialShowcaseView unreadShowcase;
    public MaterialShowcaseView inLeitnerShowcase;
    public MaterialShowcaseView finishedShowcase;
    public WordListActivity self;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        scrollPosition = 0;

        currentCategoryId = getIntent().getStringExtra("parentCategoryId");
        String path = Category.buildTreePath(Category.findById(currentCategoryId));

        TextView categoryTreeText = findViewById(R.id.txt_categoryTree);
        categoryTreeText.setText(path);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Words are reloaded on every resume, so changes made on other screens show up on return.
        List<Word> words = WordRepository.findWords(currentCategoryId);

        wordRecyclerView = findViewById(R.id.recycler_wordList);
        wordRecyclerView.setHasFixedSize(true);

        wordListAdapter = new WordListAdapter(this, words);
        wordListAdapter.setHasStableIds(true);
        wordRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        wordRecyclerView.setAdapter(wordListAdapter);
        // Restores whatever position scrollPosition holds, which is 0 after a fresh onCreate.
        wordRecyclerView.scrollToPosition(scrollPosition);
        self = this;
        // Delayed 50 ms so the tutorial runs after the list has been given its adapter.
        wordRecyclerView.postDelayed(new WordListTutorialRunnable(this), 50);
    }


}
