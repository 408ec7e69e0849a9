/*
 * Runs a timed word-guessing game over a shuffled list of Word records loaded from Realm.
 * setupExtraViews picks the words according to userRole and the intent extras, and onCreate relies
 * on that list being filled before its size check. onCreate then resets the static game state,
 * builds the ViewPager of words and wires the skip button and the repeating timer task; each page
 * change recomputes the per-word counters and posts a ShowCardTask. The static fields outlive any
 * single activity instance, so every game must reset them in onCreate before they are used. close
 * turns the recorded answers into pie chart data when gameMode is 1.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.HangmanPagerAdapter;
import app.leitner.callbacks.HangmanTimerTask;
import app.leitner.callbacks.HideCardTask;
import app.leitner.callbacks.ShowCardTask;

import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.utils.ColorTemplate;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import util.AppSettings;
import puzzle.PuzzleGrid;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import model.Category;
import model.BookRegistry;
import model.Word;
import model.WordRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

public class HangmanGameActivity extends BaseActivity {

    /**
     * Answer state per word, keyed by the word's index in words; the skip handler looks it up with
     * currentIndex, and onCreate replaces it with a new map each game.
     */
    public static HashMap<Integer, AnswerState> answers = new HashMap<>();
    public static boolean cardVisible;//false: card is hidden and true: card is visible
    /**
     * Becomes true in close only when at least one answer was counted, and gates opening the chart
     * screen.
     */
    public boolean hasResults = false;
    /**
     * Guards the skip handler so the penalty and the HideCardTask run only while this is false;
     * the handler then sets it to true.
     */
    public boolean wordDone = false;
    public static LinearLayout skipLayout;
    public static int spaceCount;
    public static int hintCount;
    /**
     * In onCreate this holds the raw length of the first word; onPageSelected overwrites it with
     * the length after normalization.
     */
    public static int wordLength;
    public static CircularSeekBar timerSeekBar;
    /**
     * Countdown shown in letterCounter; it restarts at 15 when a game starts for scored roles and
     * on each skip.
     */
    public static int secondsLeft;
    public static int timerProgress;
    public static boolean wordRevealed;
    public int currentIndex = 0;
    public static TextView letterCounter;
    public static TextView scoreText;
    public Timer timer;
    /**
     * Starts at 350 each game, gains totalWords / 2 in gameMode 2, and is clamped to 0 by the skip
     * handler.
     */
    public static int score;
    public static String parentCategoryId = "0";
    /**
     * Set once per game to min(score / words.size(), 20); for example, 350 points over 15 words
     * gives 23, capped at 20.
     */
    public static int hintPenalty;
    public static boolean gameOver;

    public HangmanPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TextView wordText;
    public TextView persianMeaningText;
    public WebView englishMeaningView;
    public static EasyFlipView wordCard;

    /**
     * Raw list of Word objects, which is why every access casts to Word.
     */
    public ArrayList words = new ArrayList<Word>();
    public static int stage;
    public static boolean isLastWord  =false;
    public static KonfettiView confettiView;

    public TextView continueText;
    public TextView completedText;
    public ProgressBar progressBar;

    /**
     * Set only in the parent-category branch for non-special roles, counting subcategory words
     * before the length and character filters; otherwise it stays 0, so gameMode 2 adds nothing.
     */
    public int totalWords;

    /**
     * Fills words before onCreate runs. Role 0 takes the current category's words, excluding any
     * containing '.', '_', '’' or '?'. Other roles take either up to 15 random filtered words from
     * the parent category's subcategories, or every qualifying word in WordRepository.allWords
     * with no cap.
     */
    @Override
    public final void setupExtraViews() {
        Realm realm = Realm.getDefaultInstance();
        List<Word> queryList;

        if (userRole == 0) {
            RealmQuery<Word> query = WordRepository.findWords(realm, BookRegistry.getCategoryIds(LearnEnglishCategoriesActivity.currentCategoryId)).where();
            // Realm's not() negates only the condition that follows it, so each not()/contains
            // pair excludes one character.
            query.not();
            query.contains("word", ".");
            query.and().not().contains("word", "_");
            query.and().not().contains("word", "’");
            query.and();
            query.not();
            query.contains("word", "?");
            queryList = query.findAll();
        } else {
            List<Word> specialWords = new ArrayList<Word>();


            Intent i = getIntent();
            if (i.hasExtra("parentCategoryId")) {

                parentCategoryId = i.getStringExtra("parentCategoryId");

                List<Word> randomWordList;

                List<String> subCategoryId = new ArrayList<String>();
                subCategoryId.addAll(BookRegistry.getCategoryIds(parentCategoryId));

               // The special role skips the Realm filters, but the letters-only check below still
               // applies.
               if (userRole == Category.SPECIAL) {
                    randomWordList = new ArrayList<Word>(WordRepository.findWords(realm, subCategoryId));
                } else {
                    RealmResults<Word> allSubCatWords = WordRepository.findWords(realm, subCategoryId);

                    totalWords = allSubCatWords.size();

                    RealmQuery<Word> query = allSubCatWords.where();

                    // Keeps lengths strictly between 3 and the larger grid dimension; with a 10 by
                    // 12 grid, lengths 4 to 11 pass.
                    query.greaterThan("wordLength", 3);
                    query.and();
                    query.lessThan("wordLength", Math.max(PuzzleGrid.columns, PuzzleGrid.rows));
                    query.and().not().contains("word", ".");
                    query.and().not().contains("word", "-");
                    query.and().not().contains("word", "_");
                    query.and().not().contains("word", "’");
                    query.and().not().contains("word", "'");
                    query.and().not().contains("word", "?");
                    query.and().not().contains("word", "(");
                    query.and();
                    query.not();
                    query.contains("word", ")");

                    RealmResults<Word> allWords = query.findAll();

                    randomWordList = new ArrayList<Word>(allWords);
                }

                // Shuffling before the capped loop makes the 15 picks random rather than the first
                // 15 in query order.
                Collections.shuffle(randomWordList);

                int maxWord = 0;
                for (Word word : randomWordList) {
                    String[] wordFilter = word.getWord().trim().split(" ");
                    // Accepts only letters and single spaces, with fewer than four space-separated
                    // parts: "look up" passes, while "o'clock" and "well-known" fail.
                    if (word.getWord().matches("[a-zA-Z ]+") && wordFilter.length < 4) {
                        specialWords.add(word);
                        maxWord++;
                        // The cap counts only accepted words, so rejected ones don't use up the 15
                        // slots.
                        if (maxWord >= 15)
                            break;
                    }
                }
            } else {
                RealmResults<Word> allWords = WordRepository.allWords;

                for (Word word : allWords) {
                    String[] wordFilter = word.getWord().trim().split(" ");
                    // Without a parent category, apostrophes, hyphens and parentheses are also
                    // allowed, but the limit of three parts still applies.
                    if (word.getWord().matches("[a-zA-Z'\\-() ]+") && wordFilter.length < 4) {
                        specialWords.add(word);
                    }
                }
            }
            realm.close();


            queryList = specialWords;
        }

        // Copies into a mutable ArrayList, since a RealmResults list can't be shuffled in place.
        this.words = new ArrayList<>(queryList);

        // finish() only schedules the close, so onCreate returns early on an empty list.
        if (words.size() == 0)//if no words are available, finish the activity
        {
            finish();
        }

        // The shuffle also randomizes the role 0 list, which comes straight from the query in
        // Realm order.
        Collections.shuffle(words);
    }

    /**
     * With gameMode == 1, the answers are turned into pie slices and the chart screen opens.
     * Slice labels and colors are added in matching order, one slice per non-zero state, so the
     * two lists stay aligned by index.
     */
    public void close(View v) {
        if (gameMode == 1)
        {
            pieEntries.clear();
            pieColors.clear();
            int correctCount = 0, wrongCount = 0, incompleteCount = 0;
            for (Map.Entry<Integer, AnswerState> entry : answers.entrySet()) {
                switch (entry.getValue()) {
                    case Correct:
                        correctCount++;
                        // Each recognised state sets hasResults, so an empty answers map leaves it
                        // false and no chart is opened.
                        hasResults = true;
                        break;
                    case Wrong:
                        wrongCount++;
                        hasResults = true;
                        break;
                    case Incomplete:
                        incompleteCount++;
                        hasResults = true;
                        break;
                }
            }
            if (correctCount > 0) {
                PieEntry correct = new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct));
                pieEntries.add(correct);
                pieColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if (wrongCount > 0) {
                PieEntry wrong = new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong));
                pieEntries.add(wrong);
                pieColors.add(ColorTemplate.rgb("#FE2493"));
            }
            if (incompleteCount > 0) {
                PieEntry incomplete = new PieEntry(incompleteCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_incomplete));
                pieEntries.add(incomplete);
                pieColors.add(ColorTemplate.rgb("#ff8400"));
            }

            if (hasResults) {
                // These chart fields, like the pie lists, are not declared in this class; they are
                // set before the chart screen starts.
                pieLabel = "";
                pieCenterText = getLocalizedString(this, R.string.activity_chart_pie_chart_game_result_text);
                this.startActivity(new Intent(this, PieChartActivity.class));
                finish();
            }
        }

        finish();
    }

    public void goToWordReview(View v) {
        Intent wordDetailReview = new Intent(this, WordReviewActivity.class);
        // The id is passed as a String extra built by concatenation with an empty string.
        wordDetailReview.putExtra("wordId", "" + ((Word) words.get(currentIndex)).getId());
        wordDetailReview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(wordDetailReview);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops HangmanTimerTask from running every 10 ms after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hangman_game);
        // Returning after setContentView skips all game setup, because words.get(0) below would
        // throw on an empty list.
        if (words.size() == 0) return;

        pendingBookId = "0";
        pendingScore = 0;
        scoreDialogShown = false;

        doubleBackToExit = true;
        wordRevealed = false;
        cardVisible = false;
        spaceCount = 0;
        hintCount = 0;
        wordLength = 0;
        // A fresh map ensures that answers from a previous game never leak into this one through
        // the static field.
        answers = new HashMap<>();
        gameOver = false;
        isLastWord = false;
        score = 350;
        hintPenalty = 0;
        stage = 0;
        // A cancelled Timer can't schedule tasks again, so every game needs a new one.
        timer = new Timer();

        confettiView = (KonfettiView) findViewById(R.id.view_konfetti);
        toolbarLayout.setVisibility(View.GONE);

        // setupExtraViews has already filled words.
        wordLength = ((Word) words.get(0)).getWord().length();

        skipLayout = (LinearLayout)findViewById(R.id.linear_skip);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is flipped back to its front before it slides out, so it always leaves
                // front side up.
                if (cardVisible) {

                    wordCard.setFlipDuration(300);
                    if (wordCard.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE) {
                        wordCard.flipTheView();// flip back
                    }

                    YoYo.with(Techniques.SlideOutDown).delay(100).duration(600).playOn(wordCard);
                    cardVisible = false;
                }

                if (!wordDone)
                {
                    secondsLeft = 15;
                    timerProgress = 0;
                    letterCounter.setText(secondsLeft + "");
                    timerSeekBar.setProgress(timerProgress);

                    // Skipping a word marked Incomplete costs twice the hint penalty; with
                    // hintPenalty 20, the score drops by 40.
                    if (answers.get(currentIndex) == AnswerState.Incomplete)
                    {
                        score = score - hintPenalty * 2;
                    }

                    // The score never goes negative; reaching 0 on a skip ends the game with the
                    // game-over dialog.
                    if (score <= 0)
                    {
                        score = 0;
                        showTimesUpDialog(getLocalizedString(G.context, R.string.game_over_txt));
                    }

                    scoreText.setText("Score: " + score);

                    timerProgress = 0;
                    secondsLeft = 15;
                    wordDone = true;

                    // Posted after 200 ms, while the 100 ms-delayed slide-out animation is still
                    // playing.
                    new android.os.Handler().postDelayed(
                            new HideCardTask(HangmanGameActivity.this),
                            200);
                }

                // Learner progress is saved unless the category's stored value is one of the two
                // markers tested here.
                if (userRole == 0 &&
                        (!AppSettings.learnedCategoryMap.containsKey(LearnEnglishCategoriesActivity.currentCategoryId + "") ||
                        (!AppSettings.learnedCategoryMap.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("t-f") &&
                         !AppSettings.learnedCategoryMap.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("d-f"))) ) {
                    // Percentage of words reached, truncated: at currentIndex 4 of 8 words, (5 /
                    // 8) * 100 = 62.5 becomes 62.
                    int progress = (int) (((float) (currentIndex + 1) / (float) words.size()) * (float) 100);
                    AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId + "", progress + "");
                    saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
                }
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progress_completedWords);
        // Progress is 1-based, so the first word already shows 1 of n.
        progressBar.setMax(words.size());
        completedText = (TextView) findViewById(R.id.txt_completedWords);
        completedText.setText("" + 1 + "/" + words.size());
        continueText = (TextView) findViewById(R.id.txt_continue);
        progressBar.setProgress(1);
        if (words.size() == 1)
        {
            continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
            isLastWord = true;
        }

        pagerAdapter = new HangmanPagerAdapter(words, HangmanGameActivity.this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_hangman_game);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive, so nearby word pages aren't rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i) { }

            @Override
            public void onPageSelected(int i) {
                // The per-word counters are cleared before the new word's values are computed.
                spaceCount = 0;
                hintCount = 0;

                ((Word) words.get(currentIndex)).getWord().trim().replaceAll("[^a-zA-Z]", "");

                wordRevealed = false;
                // Normalizes the word: lowercase, parentheses removed, hyphens and spaces dropped,
                // typographic apostrophe turned into a plain one. For example, "Ice-Cream" becomes
                // "icecream", giving wordLength 8.
                String wordString = ((Word) words.get(i)).getWord()
                        .toLowerCase().trim()
                        .replaceAll("[()]", "")
                        .replaceAll("-", " ")
                        .replaceAll("’", "\\\'")
                        .replaceAll(" ", "");

                wordLength = wordString.length();

                for (int k = 0; k < wordString.length(); k++) {
                    if (String.valueOf(wordString.charAt(k)).equals(" ")) {
                        spaceCount++;
                    }
                }

                progressBar.setProgress(i + 1);
                completedText.setText("" + (i + 1) + "/" + words.size());

                // On the last page, the continue label switches to the end-game text.
                if (viewPager.getAdapter().getCount() - 1 == i) {
                    isLastWord = true;
                    continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
                }

                // currentIndex is updated before ShowCardTask is posted, so the task sees the new
                // word's index.
                currentIndex = i;

                Handler h = new Handler();

                h.postDelayed(new ShowCardTask(HangmanGameActivity.this), 800);

                stage = 3;

                // The learner and special roles have no skip button, so it is hidden again on
                // every page.
                if (userRole == 0 || userRole == Category.SPECIAL) {
                    skipLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        wordText = (TextView) findViewById(R.id.txt_word);
        englishMeaningView = (WebView) findViewById(R.id.web_englishMeaning);
        persianMeaningText = (TextView) findViewById(R.id.txt_persianMeaning);
        wordCard = (EasyFlipView) findViewById(R.id.easyFlip_wordCard);

        // Even with zero delay, this runs only after onCreate returns, so the views looked up
        // further down are set by then.
        Handler h = new Handler();

        h.postDelayed(new ShowCardTask(HangmanGameActivity.this), 0);

        String wordString = ((Word) words.get(0)).getWord().trim();

        // Counts spaces in the trimmed first word as stored, so "look up" gives 1.
        for (int i = 0; i < wordString.length(); i++) {
            if (String.valueOf(wordString.charAt(i)).equals(" ")) {
                spaceCount++;
            }
        }
        if (words.size() == 1)
        {
            continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
        }
        //----Extra Score-------
        if (gameMode == 2) {
            // Half of the unfiltered subcategory word count, rounded down; 41 words add 20 points.
            int extraScore = totalWords / 2;
            score += extraScore;
        }

        // Computed after the extra score, so in gameMode 2 the larger score can raise the penalty,
        // still capped at 20.
        hintPenalty = Math.min(score / words.size(), 20);

        ((Word) words.get(0)).getWord().trim().replaceAll("[^a-zA-Z]", "");

        stage = 3;



        RelativeLayout timerLayout = (RelativeLayout)findViewById(R.id.relative_timer);
        LinearLayout scoreLayout = (LinearLayout)findViewById(R.id.linear_score);
        letterCounter = (TextView)findViewById(R.id.txt_letterCounter);
        scoreText = (TextView)findViewById(R.id.txt_score);
        timerSeekBar = (CircularSeekBar)findViewById(R.id.seekBar_timer);

        scoreText.setText("Score: " + score);

        // The learner and special roles play without a score or countdown, so no timer task is
        // ever scheduled for them.
        if (userRole == 0 || userRole == Category.SPECIAL) {
            scoreLayout.setVisibility(View.GONE);
            skipLayout.setVisibility(View.INVISIBLE);
        } else {
            secondsLeft = 15;
            timerProgress = 0;
            letterCounter.setText(secondsLeft + "");

            // Starts immediately and repeats every 10 ms on the Timer's background thread.
            timer.schedule(new HangmanTimerTask(HangmanGameActivity.this), 0, 10);
        }

        if (userRole == 0)
            saveReviewedBook();
    }

    /**
     * States recorded per word index in answers; close turns each one that occurs into one pie
     * slice.
     */
    public enum AnswerState {
        Correct,
        Wrong,
        Incomplete
    }
}
