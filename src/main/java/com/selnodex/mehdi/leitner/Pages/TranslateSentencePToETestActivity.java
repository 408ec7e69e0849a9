/*
 * Runs a test in which the user builds the English version of a sentence on each ViewPager page,
 * then sees the answer and moves on. setupExtraViews collects and shuffles the words that have
 * both a sentence and an English example. onCreate builds, in that same order, the revealed text
 * and the expected answer for each word, and the page listener resets per-page state.
 * onNextWordPressed takes each page through two presses: the first scores the typed answer, the
 * second advances or, on the last page, ends the test. close then passes the correct and wrong
 * counts to PieChartActivity through the inherited pie fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.utils.ColorTemplate;

import app.adapter.SentencePagerAdapter;
import listeners.SoundCompletionListener;
import app.leitner.callbacks.NextPageRunnable;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import util.TextToSpeechPlayer;

import java.util.Iterator;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import model.Word;
import model.WordRepository;

import com.github.mikephil.charting.data.PieEntry;

public class TranslateSentencePToETestActivity extends BaseActivity {

    public SentencePagerAdapter pagerAdapter; //Pager adapter for swipe function
    public static ViewPager viewPager; //Pager for swipe function

    /**
     * Shuffled test words; an index here is both the page position and the index into
     * englishSentences and expectedAnswers.
     */
    public ArrayList<Word> sentences = new ArrayList<>();
    public ArrayList<String> englishSentences = new ArrayList<>();

    public SparkButton resultButton;

    public TextView englishExampleText, continueText;
    public ProgressBar progressBar;
    public TextView completedWordsText;

    /**
     * Set to false once a move to the next page is posted; while false, onNextWordPressed skips
     * all answer handling.
     */
    public boolean testActive = true;
    /**
     * Set from the selected page position, and directly in onCreate when there is only one
     * sentence.
     */
    public boolean isLastWord = false;
    public int currentIndex = 0;
    /**
     * Set on the confirming press of the last page and makes onNextWordPressed call close.
     */
    public boolean testFinished = false;
    /**
     * Each page adds at most one to either counter, because answerChecked blocks a second check
     * until the page changes.
     */
    public int correctCount = 0;
    public int wrongCount = 0;

    /**
     * Static fields outlive this instance, which is why onCreate and every page change reset them.
     */
    public static String typedAnswer;
    /**
     * Must be true before a press can score the answer; every page change sets it back to false.
     */
    public static boolean allWordsUsed;
    public static boolean answerChecked;
    public static ArrayList<String> expectedAnswers = new ArrayList<>();

    @Override
    public final void setupExtraViews() {
        sentences = new ArrayList<>();
        RealmResults<Word> allWords = WordRepository.allWords;
        Iterator iterator = allWords.iterator();
        while (iterator.hasNext()) {
            Word s = (Word) iterator.next();
            if (!s.getSentence().equals("null") && !"null".equals(s.getEnglishExample())) {
                sentences.add(s);
            }
        }

        if (sentences.size() == 0) {
            // finish() only requests closing, so the method still goes on and shuffles the empty
            // list.
            finish();
        }

        // The shuffle fixes the page order that the parallel lists in onCreate follow.
        Collections.shuffle(sentences);
    }

    public void close(View view) {

        // With no page scored there is nothing to chart, so the screen simply closes.
        if (correctCount <= 0 && wrongCount <= 0) {
            finish();
        } else {

            // pieEntries and pieColors are inherited shared lists; clearing them first keeps
            // slices from an earlier chart out.
            pieEntries.clear();
            pieColors.clear();

            // Set pending data before starting PieChartActivity
            if(correctCount > 0) {
                // Only nonzero counts get a slice, so 4 correct and 0 wrong yields a single green
                // slice and no empty red one.
                pieEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                pieColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if(wrongCount > 0) {
                pieEntries.add(new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
                pieColors.add(ColorTemplate.rgb("#FE2493"));
            }


            pieLabel = "";
            pieCenterText = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
            Intent intent = new Intent(this, PieChartActivity.class);
            startActivity(intent);
            finish();

        }


    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_translate_sentence_p_to_e);
        new TextToSpeechPlayer(this);

        // Reset here because these static flags keep their values from any earlier run of this
        // screen.
        allWordsUsed = false;
        answerChecked = false;

        toolbarLayout.setVisibility(View.GONE);

        RelativeLayout continueLayout = findViewById(R.id.relative_continue);
        continueText = findViewById(R.id.txt_continue);
        resultButton = findViewById(R.id.sparkButton_result);
        resultButton.setEnabled(false);
        englishExampleText = findViewById(R.id.txt_englishExample);

        progressBar = findViewById(R.id.progress_completedWords);
        completedWordsText = findViewById(R.id.txt_completedWords);

        // Relies on sentences being filled before this point; with N sentences the bar starts at 1
        // of N.
        progressBar.setMax(sentences.size());
        progressBar.setProgress(1);
        completedWordsText.setText("1/" + sentences.size());

        typedAnswer = "";

        expectedAnswers = new ArrayList<>();
        englishSentences = new ArrayList<>();
        for (Word s : sentences) {
            // Decoding HTML twice turns entity-escaped markup into real tags, which the regex and
            // G.stripHtml then remove to give the text shown after scoring.
            String strippedEnHTML = String.valueOf(Html.fromHtml(Html.fromHtml(s.getSentence()).toString()));
            englishSentences.add(G.stripHtml(strippedEnHTML.replaceAll("\\<[^>]*>","").trim(), false));
            // Comparison target for typed answers, at the same index as its sentence.
            expectedAnswers.add(G.toCleanText(s.getSentence()));
        }

        pagerAdapter = new SentencePagerAdapter(sentences, this);

        viewPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Check if last word
                if (viewPager.getAdapter().getCount() - 1 == position) {
                    isLastWord = true;
                } else {
                    isLastWord = false;
                }

                // Set current index for checking
                currentIndex = position;

                // Each new page starts unscored with an empty answer, so the two-press cycle in
                // onNextWordPressed starts over.
                allWordsUsed = false;
                continueText.setText(getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));
                resultButton.setChecked(false);
                answerChecked = false;

                typedAnswer = "";

                progressBar.setProgress(position + 1);
                completedWordsText.setText((position + 1) + "/" + sentences.size());
            }
        });

        // onPageSelected does not fire for the first page shown, so a single-sentence test has to
        // be marked as last here.
        if (sentences.size() == 1) {
            isLastWord = true;
        }

    }

    public void onNextWordPressed(View button) {
        if(testActive){
            // Until allWordsUsed is true, a press only shows a toast.
            if (allWordsUsed) {

                // This check comes before the scoring branch, so on the last page the first press
                // only scores and the second press ends the test.
                if (answerChecked && isLastWord) {
                    testFinished = true;
                    continueText.setText(getLocalizedString(G.context,R.string.btn_end_test));
                }

                if (!answerChecked) {

                    // Case-insensitive exact match of the typed answer against the cleaned
                    // expected sentence for the current page.
                    if (typedAnswer.toLowerCase().equals(expectedAnswers.get(currentIndex).toLowerCase())) {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.correct);
                        mp.setOnCompletionListener(new SoundCompletionListener());
                        mp.start();
                        correctCount++;

                        resultButton.setActiveImage(R.drawable.ic_check_mark_green);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();

                    } else {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong);
                        mp.setOnCompletionListener(new SoundCompletionListener());
                        mp.start();
                        resultButton.setActiveImage(R.drawable.ic_cross_red);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                        wrongCount++;
                    }

                    // The English sentence appears only after the answer has been scored.
                    englishExampleText.setText(englishSentences.get(currentIndex));
                    englishExampleText.setVisibility(View.VISIBLE);
                    postDelayedDefault(englishSentences.get(currentIndex));

                    continueText.setText(getLocalizedString(this,R.string.btn_continue_text));
                    // Marks the page as scored, so the next press advances instead of scoring
                    // again.
                    answerChecked = true;
                } else {
                    // Blocks further presses, then posts NextPageRunnable with zero delay so it
                    // runs after this handler returns.
                    testActive = false;
                    Handler nextHandler = new Handler();
                    nextHandler.postDelayed(new NextPageRunnable(this), 0);
                }
            } else {
                Toast.makeText(G.context, getLocalizedString(this,R.string.activity_create_sentence_please_use_all_words), Toast.LENGTH_SHORT).show();
            }
        }

        // Reached after the confirming press on the last page, even if testActive is already
        // false.
        if (testFinished == true) {
            close(null);
        }

    }


}
