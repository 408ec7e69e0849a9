/*
 * Counts how many words sit in each Leitner level, with -1 for unread and 0 to 8, and shows each
 * count as a progress bar and a number. setupExtraViews gathers word ids either from one category
 * in BookRegistry.wordIdsByCategory or from every Word in the default Realm. It then buckets those
 * ids by WordRepository.wordLevels. onCreate binds the ten bars and texts and fills them through
 * updateLevelProgress. That method needs setupExtraViews to have filled wordsByLevel first,
 * because it calls size() on the bucket for its level.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.Category;
import model.BookRegistry;
import model.Word;
import model.WordRepository;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class StatisticsActivity extends BaseActivity {

    public String title;
    /**
     * Raw map from an Integer level, -1 to 8, to the list of word ids at that level.
     */
    public HashMap wordsByLevel = new HashMap();
    /**
     * Elements are untyped; setupExtraViews turns each one into an int through toString and
     * parseInt.
     */
    public ArrayList words = new ArrayList();
    public ProgressBar unreadProgress;
    public ProgressBar  level0Progress;
    public ProgressBar  level1Progress;
    public ProgressBar  level2Progress;
    public ProgressBar  level3Progress;
    public ProgressBar  level4Progress;
    public ProgressBar  level5Progress;
    public ProgressBar  level6Progress;
    public ProgressBar  level7Progress;
    public ProgressBar  level8Progress;
    public TextView unreadText;
    public TextView level0Text;
    public TextView level1Text;
    public TextView level2Text;
    public TextView level3Text;
    public TextView level4Text;
    public TextView level5Text;
    public TextView level6Text;
    public TextView level7Text;
    public TextView level8Text;

    @Override
    public final void setupExtraViews()
    {
	    Intent intent = getIntent();
	    // Initialize words for each leitner level.
        // Consider level -1 for unread words.
        int unreadWordsLevel = -1;
        // Creates ten empty buckets, -1 through 8, so every level has a list even when it holds no
        // words.
        for (int i = unreadWordsLevel; i <= 8; i++) {
            ArrayList<Integer> levelWords = new ArrayList<>();
            wordsByLevel.put(i, levelWords);
        }


        // If parentCategoryId is available, take its words else take all words
        if (intent.hasExtra("parentCategoryId")) {
            String parentCategoryId = intent.getStringExtra("parentCategoryId");
            // The category's id collection is copied into words, and the title becomes the
            // category title followed by the count, e.g. "Verbs (42)".
            words.addAll((Collection) BookRegistry.wordIdsByCategory.get(parentCategoryId));
            title = Category.findById(parentCategoryId).title;
            title = title + " (" + words.size() + ")";
        } else {
            title = "All Words";
            // Ids are copied out before close, because managed Word objects cannot be read once
            // their Realm is closed.
            Realm rlm = Realm.getDefaultInstance();
            RealmResults<Word> result =  rlm.where(Word.class).findAll();
            for (Word word : result)
                words.add(word.getId());
            rlm.close();
            title = title + " (" + words.size() + ")";
        }


        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            int id = 0;
            try {
                // If parsing fails, id stays 0, so the word is still counted, under id 0.
                id = Integer.parseInt(words.get(i).toString());
            } catch (Exception e) {
                Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
            }
            try {
                // Any exception in this lookup sends the id to the -1 bucket instead. One case is
                // unboxing a missing level. Another is a level outside -1 to 8: for example, level
                // 9 gets null from wordsByLevel, so add throws.
                int level = (int) WordRepository.wordLevels.get(id);
                ArrayList<Integer> levelWords = (ArrayList<Integer>) wordsByLevel.get(level);
                levelWords.add(id);
                wordsByLevel.put(level, levelWords);
            } catch (Exception e) {
                ArrayList<Integer> levelWords = (ArrayList<Integer>) wordsByLevel.get(-1);
                levelWords.add(id);
                wordsByLevel.put(-1, levelWords);
            }
        }
    }

    /**
     * Scales the bar against the total word count. With 40 words and 10 at level 2, the level-2
     * bar reads 10 of 40 and its text shows "10". With no words, max and progress are both 0.
     */
    public final void updateLevelProgress(ProgressBar progressBar, TextView textView, int level) {
        ArrayList<Integer> levelWords = (ArrayList<Integer>) wordsByLevel.get(level);
        progressBar.setMax(words.size());
        progressBar.setProgress(levelWords.size());
        textView.setText("" + levelWords.size());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        statisticsLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.txt_statisticsTitle)).setText(title);

        unreadProgress = (ProgressBar) findViewById(R.id.progress_unread);
        level0Progress = (ProgressBar) findViewById(R.id.progress_level0);
        level1Progress = (ProgressBar) findViewById(R.id.progress_level1);
        level2Progress = (ProgressBar) findViewById(R.id.progress_level2);
        level3Progress = (ProgressBar) findViewById(R.id.progress_level3);
        level4Progress = (ProgressBar) findViewById(R.id.progress_level4);
        level5Progress = (ProgressBar) findViewById(R.id.progress_level5);
        level6Progress = (ProgressBar) findViewById(R.id.progress_level6);
        level7Progress = (ProgressBar) findViewById(R.id.progress_level7);
        level8Progress = (ProgressBar) findViewById(R.id.progress_level8);
        unreadText = findViewById(R.id.txt_progressUnread);
        level0Text = findViewById(R.id.txt_progressLevel0);
        level1Text = findViewById(R.id.txt_progressLevel1);
        level2Text = findViewById(R.id.txt_progressLevel2);
        level3Text = findViewById(R.id.txt_progressLevel3);
        level4Text = findViewById(R.id.txt_progressLevel4);
        level5Text = findViewById(R.id.txt_progressLevel5);
        level6Text = findViewById(R.id.txt_progressLevel6);
        level7Text = findViewById(R.id.txt_progressLevel7);
        level8Text = findViewById(R.id.txt_progressLevel8);

        // Level -1 is the unread bucket; the next nine calls cover levels 0 to 8 in order, one bar
        // and one text each.
        updateLevelProgress(unreadProgress, unreadText, -1);
        updateLevelProgress(level0Progress, level0Text, 0);
        updateLevelProgress(level1Progress, level1Text, 1);
        updateLevelProgress(level2Progress, level2Text, 2);
        updateLevelProgress(level3Progress, level3Text, 3);
        updateLevelProgress(level4Progress, level4Text, 4);
        updateLevelProgress(level5Progress, level5Text, 5);
        updateLevelProgress(level6Progress, level6Text, 6);
        updateLevelProgress(level7Progress, level7Text, 7);
        updateLevelProgress(level8Progress, level8Text, 8);
    }

}
