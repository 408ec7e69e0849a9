/*
 * Runs a multiple-choice test over a shuffled word list that lives in static fields.
 * setupExtraViews fills and shuffles words. onCreate reads that list after super.onCreate, so it
 * must already be filled and non-empty when onCreate sizes the progress bar, builds the
 * ChoicesPagerAdapter and takes lastWord. showNextWord swaps in a new TextToSpeechPlayer and turns
 * the ViewPager one page after a delay. The page listener then updates currentWord and the
 * progress and, if automatic pronunciation is on, speaks the page's text. The static correctCount
 * and wrongCount are reset in onCreate and feed fillChartData, which finishWithResults uses before
 * opening PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.ChoicesTestTourRunnable;

import util.TextToSpeechPlayer;
import util.AppSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import util.ExerciseTypes;

import com.github.mikephil.charting.data.PieEntry;

import app.adapter.ChoicesPagerAdapter;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import com.github.mikephil.charting.utils.ColorTemplate;

public class ChoicesTestActivity extends BaseActivity {

    public TextView completedWordsText;
    public ChoicesPagerAdapter pagerAdapter;
    public ProgressBar progressBar;

    /**
     * Set by the delayed runnable in showNextWord once currentWord is the same word as lastWord;
     * onNextWordPressed reads it to decide whether to close.
     */
    public static boolean isOnLastWord = false;

    public static ViewPager viewPager;
    public static Button continueButton;

    public static Word currentWord;
    public static Word lastWord;
    /**
     * True from the moment showNextWord is called until its delayed page turn has run.
     */
    public static boolean isAdvancing = false;

    /**
     * Static counters reset in onCreate; close and onBackPressed show the result chart only when
     * at least one of them is above zero.
     */
    public static int wrongCount = 0;
    public static int correctCount = 0;
    public Realm realm;
    public ChoicesTestActivity self;

    public MaterialShowcaseView goToCardShowcase;
    public static ArrayList<Word> words = new ArrayList<>();

    /**
     * The page turn runs on a Handler bound to the calling thread's Looper, delay milliseconds
     * later. The last-word check reads currentWord, which the page listener updates when the page
     * changes, so the button switches to the end-test label once the final page is shown.
     */
    public static void showNextWord(int delay) {

        // shut down the current player and create a fresh one for the next word
        speechEngine.player.shutdown();

        speechEngine = new TextToSpeechPlayer(G.appContext);
        isAdvancing = true;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // ViewPager clamps the index, so on the last page currentIndex + 1 selects no new
                // page and currentWord keeps its value.
                int currentIndex = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentIndex + 1);

                if (currentWord.getId() == lastWord.getId()) {
                    isOnLastWord = true;
                    continueButton.setText(R.string.btn_end_test);
                }

                isAdvancing = false;
            }
        }, delay);

    }

    /**
     * Relies on the static currentWord, so it must be set before any call.
     */
    public static String cleanSentence(String sentence) {

        // fromHtml is applied twice so that escaped markup such as &lt;b&gt; first becomes a real
        // tag and then plain text; the regex then removes any tags that remain.
        sentence = String.valueOf(Html.fromHtml(String.valueOf(Html.fromHtml(sentence))));
        sentence = sentence.replaceAll("\\<[^>]*>", "");

        // With "1. foo 2. bar", only " foo " between the two markers is kept. If "2." is absent, at
        // index 0 or before "1.", as in "2.5 or 1.5", the whole text is kept; with no "1." the
        // text up to "2." is kept.
        int firstIndex = sentence.indexOf("1.");
        int secondIndex = sentence.indexOf("2.");
        if (secondIndex > 0 && secondIndex > firstIndex) {
            sentence = sentence.substring(firstIndex < 0 ? 0 : firstIndex + 2, secondIndex);
        }

        sentence = sentence.replaceAll(("(?i)" + Pattern.quote(currentWord.getWord())), ",");
        return sentence;
    }

    @Override
    public final void setupExtraViews() {

        getIntent();

        // Each matching block below adds to the same list, so a word can appear twice if
        // testMode matches more than one type.
        words = new ArrayList<>();

        // Mode 1 keeps words whose sentence is not the literal text "null" and contains the word,
        // ignoring case.
        if (ExerciseTypes.isSame(testMode, 1)) {
            for (Word word : WordRepository.allWords) {
                String sentence = word.getSentence();
                String wordInSentence = word.getWord();
                if (!(sentence.equals("null")) && sentence != "null" && sentence.toLowerCase().contains(wordInSentence.toLowerCase()))
                    words.add(word);
            }
        }
        // Mode 4 keeps words that have a meaning other than the literal "null".
        if (ExerciseTypes.isSame(testMode, 4)) {
            for (Word word : WordRepository.allWords) {
                String meaning = word.getMeaning();
                if (!(meaning.equals("null")) && word.getSentence() != "null")
                    words.add(word);
            }
        }
        // Modes 2 and 3 keep words that have a pronunciation other than the literal "null".
        if (ExerciseTypes.isSame(testMode, 3) || ExerciseTypes.isSame(testMode, 2)) {
            for (Word word : WordRepository.allWords) {
                String pronunciation = word.getPronunciation();
                if (!(pronunciation.equals("null")) && word.getSentence() != "null")
                    words.add(word);
            }

        }
        Collections.shuffle(words);
        // An empty list makes get(0) throw IndexOutOfBoundsException, so at least one word must
        // pass the filters above.
        currentWord = words.get(0);
    }

    /**
     * With no answers recorded the activity just finishes and no chart is shown.
     */
    public void close(View view) {

        if (correctCount <= 0 && wrongCount <= 0)
            finish();

        else {
            finishWithResults();
        }
    }

    public final void finishWithResults() {
        fillChartData();
        // Sets the shared chart fields before the chart activity starts.
        pieLabel = "";
        pieCenterText = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
        Intent i = new Intent(this, PieChartActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Clears the shared lists and then adds only the non-zero slices, each with its own color. For
     * example, 3 correct and 0 wrong gives a single entry.
     */
    public final void fillChartData() {

        pieEntries.clear();
        pieColors.clear();

        if (correctCount > 0) {

            PieEntry correctWordsEntry = new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct));
            pieEntries.add(correctWordsEntry);
            pieColors.add(ColorTemplate.rgb("#2AF598"));
        }
        if (wrongCount > 0) {
            PieEntry wrongWordsEntry = new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong));
            pieEntries.add(wrongWordsEntry);
            pieColors.add(ColorTemplate.rgb("#FE2493"));
        }
    }


    @Override
    public final void onBackPressed() {

        if (correctCount > 0 || wrongCount > 0) {
            finishWithResults();
        }

        super.onBackPressed();
    }

    @Override
    public final void onResume() {

        super.onResume();
        // The tour runs only outside mode 1, posted on the view pager 400 ms after resume.
        if(!ExerciseTypes.isSame(testMode, 1))
        viewPager.postDelayed(new ChoicesTestTourRunnable(this), 400);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choices_test);
        realm = Realm.getDefaultInstance();
        self = this;
        isOnLastWord = false;

        toolbarLayout.setVisibility(View.GONE);

        correctCount = 0;
        wrongCount = 0;

        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        // The maximum is the word count and progress starts at 1, so with 10 words the screen
        // opens at "1/10".
        progressBar.setMax(words.size());
        progressBar.setProgress(1);

        completedWordsText = (TextView) findViewById(R.id.txt_completedWords);
        completedWordsText.setText("1" + "/" + words.size());

        pagerAdapter = new ChoicesPagerAdapter(words, this, testMode, realm);
        viewPager = (ViewPager) findViewById(R.id.viewPager_choicesTest);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Rebuilt on every page change so the chart data stays current whenever the test
                // ends.
                fillChartData();
                currentWord = words.get(position);
                progressBar.setProgress(position + 1);

                completedWordsText.setText((position + 1) + "/" + words.size());
                if (AppSettings.automaticPronunciation) {

                    // Mode 1 speaks the cleaned sentence, with the word turned into commas. Mode 2
                    // speaks nothing, and every other mode speaks the word itself.
                    if (ExerciseTypes.isSame(testMode, 1)) {
                        String sentence = cleanSentence(currentWord.getSentence());
                        postDelayedDefault(sentence);
                    } else if (!ExerciseTypes.isSame(testMode, 2)) {
                        String meaning = currentWord.getWord();
                        postDelayedDefault(meaning);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        completedWordsText = (TextView) findViewById(R.id.txt_completedWords);
        continueButton = (Button) findViewById(R.id.btn_continue);
        // Taken after the shuffle, so this is the word on the final page.
        lastWord = words.get(words.size() - 1);

        // Repeats the page listener's speech for the first page, because onPageSelected does not
        // fire for the item shown initially.
        if (AppSettings.automaticPronunciation) {

            if (ExerciseTypes.isSame(testMode, 1)) {
                String sentence = cleanSentence(currentWord.getSentence());
                postDelayedDefault(sentence);
            } else if (!ExerciseTypes.isSame(testMode, 2)) {
                String meaning = currentWord.getWord();
                postDelayedDefault(meaning);
            }
        }
    }

    /**
     * isOnLastWord is set only when the delayed page turn runs, 100 ms after the press. So the
     * press that reaches the last page does not close the test, and the next press goes to close.
     */
    public void onNextWordPressed(View view) {
        showNextWord(100);
        if (isOnLastWord) {
            close(view);
        }
    }
}
