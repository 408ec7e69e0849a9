/*
 * Runs a listening test in which each ViewPager page reads a word's sentence aloud and the
 * continue button first grades the answer held in userAnswer and then moves on. setupExtraViews
 * picks and shuffles the words. onCreate derives the spoken sentences and expected answers from
 * them and wires the pager and speak buttons. onNextWordPressed grades using the static flags,
 * which the page listener resets for each page. After the last answer, close passes the correct
 * and wrong counts to PieChartActivity through inherited chart fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import model.Word;
import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import callbacks.NextTestRunnable;
import listeners.SoundCompletionListener;
import app.leitner.callbacks.SlowSpeakRunnable;

import util.TextToSpeechPlayer;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.utils.ColorTemplate;

import app.adapter.PhrasePagerAdapter;

public class ListenAndReorderPhraseTestActivity extends BaseActivity {

    public ImageView speakImage, speakSlowImage;
    public PhrasePagerAdapter pagerAdapter;
    /**
     * Static and reassigned in every onCreate, so it always refers to the pager of the latest
     * instance.
     */
    public static ViewPager viewPager;
    /**
     * active turns false once advancing is scheduled, and this class never sets it back to true.
     * isLastPage is only ever set to true.
     */
    public boolean active = true, isLastPage = false;
    public int currentPosition = 0;
    /**
     * Compared case-insensitively with correctAnswers at currentPosition; this class only resets
     * it to empty, in onCreate and on each page change.
     */
    public static String userAnswer;
    public boolean testFinished = false;
    /**
     * Indexed in step with words and sentences, so entry i is the expected answer for page i.
     */
    public static ArrayList<String> correctAnswers = new ArrayList<>();
    public int correctCount = 0, wrongCount = 0;
    /**
     * allWordsPlaced must be true before any grading happens; answered tells the first press
     * (grade) apart from the second (advance).
     */
    public static boolean allWordsPlaced, answered;
    public ArrayList<String> sentences = new ArrayList<>();
    public ArrayList<Word> words = new ArrayList<>();
    public TextView englishExampleText, continueText, completedWordsText;
    public SparkButton resultButton;
    public ProgressBar progressBar;

    @Override
    public final void setupExtraViews() {
        // A fresh list keeps repeated setup from piling up duplicate words.
        words = new ArrayList<>();
        RealmResults<Word> wordItems = WordRepository.allWords;
        // Only words that have both a sentence and an English example
        for (Word word : wordItems)
            if (!word.getSentence().equals("null") && !"null".equals(word.getEnglishExample()))
                words.add(word);

        // With no usable words the activity finishes, and onCreate returns before it reads them.
        if (words.size() == 0)
            ListenAndReorderPhraseTestActivity.this.finish();

        // Shuffling words
        Collections.shuffle(words);
    }

    public void close(View view) {
        if (correctCount > 0 || wrongCount > 0) {
            // Cleared so that results from an earlier test don't carry into this chart.
            pieEntries.clear();
            pieColors.clear();

            // Only non-zero counts get a slice; for example, 4 correct and 0 wrong gives a single
            // slice.
            if (correctCount > 0) {
                PieEntry entry = new PieEntry(correctCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct));
                pieEntries.add(entry);
                pieColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if (wrongCount > 0) {
                PieEntry entry = new PieEntry(wrongCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong));
                pieEntries.add(entry);
                pieColors.add(ColorTemplate.rgb("#FE2493"));
            }

            pieLabel = "";
            pieCenterText = BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);

            // Finishing after starting the chart means going back skips the finished test.
            Intent intent = new Intent(ListenAndReorderPhraseTestActivity.this, PieChartActivity.class);
            startActivity(intent);
            finish();
        } else
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_and_reorder_phrase_test);
        // Stops before any list is indexed when no word qualified.
        if (words.size() == 0) return;

        new TextToSpeechPlayer(this);

        allWordsPlaced = false;
        answered = false;

        toolbarLayout.setVisibility(View.GONE);

        RelativeLayout continueButton = findViewById(R.id.relative_continue);
        continueText = findViewById(R.id.txt_continue);

        resultButton = findViewById(R.id.sparkButton_result);
        resultButton.setEnabled(false);

        englishExampleText = findViewById(R.id.txt_englishExample);

        progressBar = findViewById(R.id.progress_completedWords);
        completedWordsText = findViewById(R.id.txt_completedWords);
        // Progress counts the page on screen starting from 1, so 5 words begin at "1/5".
        progressBar.setMax(words.size());
        progressBar.setProgress(1);
        completedWordsText.setText("1/" + words.size());

        userAnswer = "";
        correctAnswers = new ArrayList<>();
        sentences = new ArrayList<>();
        for (Word word : words) {
            // Parsing HTML twice turns entity-escaped markup into text and then strips it. The
            // regex removes any remaining tags before the trim and G.stripHtml.
            sentences.add(G.stripHtml(String.valueOf(Html.fromHtml(Html.fromHtml(word.getSentence()).toString()))
                    .replaceAll("\\<[^>]*>", "").trim(), false));
            // The expected answer is built separately with G.toCleanText, so it may differ from
            // the displayed sentence.
            correctAnswers.add(G.toCleanText(word.getSentence()));
        }


        // The adapter receives this activity so its pages can reach the activity's state.
        pagerAdapter = new PhrasePagerAdapter(words, ListenAndReorderPhraseTestActivity.this);
        viewPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Per-page state is reset so that a graded page doesn't carry its answer or result
                // over.
                allWordsPlaced = false;
                continueText.setText(BaseActivity.getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));
                resultButton.setChecked(false);
                answered = false;
                userAnswer = "";

                progressBar.setProgress(position + 1);

                // With 5 pages, position 4 sets isLastPage.
                if (viewPager.getAdapter().getCount() - 1 == position)
                    isLastPage = true;

                currentPosition = position;
                completedWordsText.setText((position + 1) + "/" + words.size());

                String englishSentence = sentences.get(currentPosition);
                // Each newly selected page speaks its sentence automatically.
                BaseActivity.postDelayedDefault(englishSentence);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // A single-word test starts on its last page, and the page listener does not run for the
        // initial page.
        if (words.size() == 1)
            isLastPage = true;

        // Speaks the first sentence when the test opens.
        String englishSentence = sentences.get(currentPosition);
        BaseActivity.postDelayedDefault(englishSentence);

        speakImage = findViewById(R.id.img_speak);
        speakSlowImage = findViewById(R.id.img_speakSlow);

        speakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String englishSentence = sentences.get(currentPosition);
                BaseActivity.postDelayedDefault(englishSentence);
            }
        });
        speakSlowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slow playback is posted 400 ms later through a new Handler stored in
                // BaseActivity.handler.
                String englishSentence = sentences.get(currentPosition);
                (BaseActivity.handler = new Handler()).postDelayed(new SlowSpeakRunnable(englishSentence), 400L);
            }
        });
    }

    /**
     * The first press with all words placed grades the answer, and the second press advances.
     * Without all words placed, a toast is the only response.
     */
    public void onNextWordPressed(View view) {
        if (active) {
            if (allWordsPlaced) {
                if (answered) {
                    // On the last page, the second press marks the test finished. The branch below
                    // still posts NextTestRunnable, and close runs at the end of this call.
                    if (isLastPage) {
                        testFinished = true;
                        continueText.setText(BaseActivity.getLocalizedString(G.appContext, R.string.btn_end_test));
                    }
                }

                if (!answered) {
                    if (userAnswer.toLowerCase().equals(correctAnswers.get(currentPosition).toLowerCase())) {
                        // Correct
                        MediaPlayer player = MediaPlayer.create(this, R.raw.correct);
                        player.setOnCompletionListener(new SoundCompletionListener());
                        player.start();
                        correctCount++;
                        resultButton.setActiveImage(R.drawable.ic_check_mark_green);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                    } else {
                        // Wrong
                        MediaPlayer player = MediaPlayer.create(this, R.raw.wrong);
                        player.setOnCompletionListener(new SoundCompletionListener());
                        player.start();
                        resultButton.setActiveImage(R.drawable.ic_cross_red);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                        wrongCount++;
                    }

                    // The correct sentence is revealed after grading, whatever the result.
                    englishExampleText.setText(sentences.get(currentPosition));
                    englishExampleText.setVisibility(View.VISIBLE);

                    continueText.setText(BaseActivity.getLocalizedString(this, R.string.btn_continue_text));

                    answered = true;
                } else {
                    // Setting active to false before posting makes further taps do nothing. A zero
                    // delay still runs the runnable after the current click handling finishes.
                    active = false;
                    Handler wordsHandler = new Handler();
                    wordsHandler.postDelayed(new NextTestRunnable(this), 0);
                }
            } else
                Toast.makeText(G.appContext, BaseActivity.getLocalizedString(this, R.string.activity_create_sentence_please_use_all_words), Toast.LENGTH_SHORT).show();
        }

        // close ignores its view argument, so null is passed here.
        if (testFinished)
            close(null);
    }
}
