/*
 * Runs a mix-and-match quiz as a paged view over words from the word repository. setupExtraViews
 * fills the shared static word list according to the test mode. onCreate hands that list to the
 * pager adapter and follows the selected page. onNextWordPressed moves one page forward, or closes
 * the screen once the last page is reached. The static fields are shared by every instance of this
 * activity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import app.adapter.MixAndMatchPagerAdapter;

import util.AppSettings;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;

import util.ExerciseTypes;

public class MixAndMatchTestActivity extends BaseActivity {
    /**
     * @Set ViewPager as Mix And Match Test Activity ViewPager
     */
    public static ViewPager viewPager;
    /**
     * Replaced in setupExtraViews; the adapter gets whatever list this holds when onCreate runs.
     */
    public static ArrayList<Word> words = new ArrayList<Word>();
    public MixAndMatchPagerAdapter adapter;
    public Button continueButton;

    /**
     * Compared with the word count to decide whether the first page is already the last.
     */
    public static int totalItems;
    public static int currentPosition;
    public static boolean canAdvance = true;
    public boolean isLastItem = false;

    @Override
    public final void setupExtraViews() {
        words = new ArrayList<>();
        RealmResults<Word> rr;
        Word word;
        // Each mode keeps words whose matching field is not the text "null": meaning for mode 1,
        // example for 4, definition for 3. If no mode matches, the list stays empty.
        if (ExerciseTypes.isSame(testMode, 1)) {
            rr = WordRepository.allWords;
            for (Iterator iterator = rr.iterator(); iterator.hasNext(); ) {
                word = (Word) iterator.next();
                if (!word.getMeaning().equals("null") && word.getMeaning() != "null") {
                    words.add(word);
                }
            }
        }
        if (ExerciseTypes.isSame(testMode, 4)) {
            rr = WordRepository.allWords;
            for (Iterator iterator = rr.iterator(); iterator.hasNext(); ) {
                word = (Word) iterator.next();
                if (!word.getExample().equals("null") && word.getMeaning() != "null") {
                    words.add(word);
                }
            }
        }

        if (ExerciseTypes.isSame(testMode, 3)) {
            rr = WordRepository.allWords;
            for (Iterator iterator = rr.iterator(); iterator.hasNext(); ) {
                word = (Word) iterator.next();
                if (!word.getDefinition().equals("null") && word.getMeaning() != "null") {
                    words.add(word);
                }
            }
        }
    }

    public void close(View view) {
        finish();
    }

    /**
     * @param savedInstanceState
     * @Description After onCreate method , we have few steps to do
     * Step1 : create adapter and set it to viewpager
     * Step2 : set ViewPager page change listener
     * Step3 : call check if words ArrayList has enough item or not to determine that is it last word or not
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OK Now We Can Start Load Activity
        setContentView(R.layout.activity_mix_and_match_test);

        // The position is reset because the static field outlives earlier screens.
        totalItems = AppSettings.mixAndMatchPillsCount;
        currentPosition = 0;
        toolbarLayout.setVisibility(View.GONE);

        continueButton = (Button) findViewById(R.id.btn_continue);

        adapter = new MixAndMatchPagerAdapter(words, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_mixAndMatchTest);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int len = viewPager.getAdapter().getCount();
                // Reaching the last page switches the button to the end-test label, so the next
                // press finishes.
                if (len - 1 == position) {
                    continueButton.setText(getLocalizedString(G.appContext, R.string.btn_end_test));
                    isLastItem = true;

                }
                currentPosition = position;
            }
        });

        // If the setting were 6 and only 5 words qualified, the first page would already count as
        // the last.
        if (words.size() <= totalItems) {
            continueButton.setText(getLocalizedString(G.appContext, R.string.btn_end_test));
            isLastItem = true;
        }
    }

    public void onNextWordPressed(View view) {
        if (canAdvance) { // Keeps a double press from skipping two words
            canAdvance = false;
            // Even with a delay of 0 the move is posted to a later pass of the main looper, so the
            // flag stays false until the page has changed.
            new Handler().postDelayed(() -> {
                viewPager.setCurrentItem(currentPosition + 1);
                canAdvance = true;
            }, 0);
        }

        // Checked right away rather than in the posted move, so a press on the last page finishes
        // in the same press.
        if (isLastItem) {
            finish();
        }
    }

}
