/*
 * A spelling-bee game: it picks a shuffled list of words, shows one word per ViewPager page, and
 * lets the player fill each word's letter boxes by tapping an on-screen keyboard. setupExtraViews
 * builds the word list, and onCreate then wires the pager, keyboard, score and a timer task that
 * runs every 10 ms. Each page change resets the remaining letters and the keyboard. keyPressed
 * fills the first empty box when the tapped key matches and awards or deducts points. After the
 * last letter it records category progress and schedules the move to the next word.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import model.BookRegistry;
import model.Category;
import model.Word;
import model.WordRepository;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.HighSchool.R;

import callbacks.FadeUpdateListener;
import callbacks.NextWordRunnable;
import callbacks.SoundEffectRunnable;
import app.leitner.callbacks.SpellingBeeTimerTask;

import util.AppSettings;
import puzzle.PuzzleGrid;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import app.adapter.SpellingBeePagerAdapter;

public class SpellingBeeGameActivity extends BaseActivity {

    /**
     * Index of the page now shown; it selects the entry in words and the list in letterViews that
     * keyPressed works on.
     */
    public int wordIndex = 0;

    public ArrayList<Word> words = new ArrayList<>();

    public Timer countdownTimer;
    public int timerProgress = 0;
    /**
     * Shown in letterCounterText; set back to 12 at start and after every correct letter, together
     * with timerProgress = 0.
     */
    public int secondsLeft = 12;
    public TextView letterCounterText;
    public int letterIndex = 0;
    public KonfettiView confettiView;
    public TextView scoreText;
    /**
     * Tags of the keyboard key views: 'a' to 'z' plus the apostrophe, added in onCreate and
     * reshuffled on every resetKeyboard call.
     */
    public ArrayList<String> alphabetKeys = new ArrayList<>();
    /**
     * Every key tag except the letter currently expected, rebuilt by resetKeyboard.
     */
    public HashSet<String> remainingKeys = new HashSet<>();
    public HashSet<String> wrongKeys = new HashSet<>();
    /**
     * Letter box views for each word, keyed by page index; keyPressed reads the list for
     * wordIndex, whose order must match the characters of the target word. It is static, so
     * onCreate replaces it to drop another game's entries.
     */
    public static HashMap<Integer, List<TextView>> letterViews = new HashMap<>();
    /**
     * Lower-case letters of the current word not yet typed, e.g. "don'tgo" for "Don't (go)";
     * currentLetter is its first character.
     */
    public String remainingLetters = "", currentLetter;
    /**
     * totalWordCount only feeds the gameMode 2 score bonus; bonusPerWord is derived in onCreate
     * and pointsPerLetter is set to 2 per page.
     */
    public int totalWordCount = 1000, score = 200, bonusPerWord = 0, pointsPerLetter = 0;
    public SpellingBeePagerAdapter wordPagerAdapter;
    public String parentCategoryId = "0";
    public ViewPager wordPager;
    public RelativeLayout timerLayout;
    public ProgressBar wordProgressBar;
    public TextView wordCounterText;
    public LinearLayout qwertyKeyboard;
    public CircularSeekBar timerSeekBar;
    public boolean lastPageReached = false;
    public ValueAnimator fadeAnimator, keyAnimator;

    @Override
    public final void setupExtraViews() {

        // In the userRole 0 branch this instance stays open, and the RealmResults are copied into
        // an ArrayList at the end of the method.
        Realm realm = Realm.getDefaultInstance();
        List<Word> words;

        if (userRole == 0) {
            // Words of the current category, excluding any that contain '.', '_', a typographic
            // apostrophe or '?'.
            RealmQuery<Word> query = WordRepository.findWords(realm, BookRegistry.getCategoryIds(LearnEnglishCategoriesActivity.currentCategoryId)).where();
            query.not();
            query.contains("word", ".");
            query.and();
            query.not();
            query.contains("word", "_");
            query.and();
            query.not();
            query.contains("word", "\u2019");
            query.and();
            query.not();
            query.contains("word", "?");
            words = query.findAll();
        } else {
            words = new ArrayList<>();
            Intent intent = getIntent();

            // With a parent category, up to 15 random words from its categories are used; without
            // one, every word in WordRepository.allWords that passes the pattern check is used.
            if (intent.hasExtra("parentCategoryId")) {
                parentCategoryId = intent.getStringExtra("parentCategoryId");
                ArrayList<String> categories = new ArrayList<>();
                categories.addAll(BookRegistry.getCategoryIds(parentCategoryId));
                List<Word> categoryWords;
                if (userRole == Category.BOOK) {
                    RealmResults<Word> categoryWordsTmp = WordRepository.findWords(realm, categories);
                    categoryWords = new ArrayList<>(categoryWordsTmp);
                } else {
                    RealmResults<Word> categoryWordsTmp = WordRepository.findWords(realm, categories);
                    // Counted before filtering, so the gameMode 2 bonus in onCreate grows with the
                    // whole category size.
                    totalWordCount = categoryWordsTmp.size();
                    RealmQuery<Word> query = categoryWordsTmp.where();
                    // Keeps lengths above 3 and below the larger grid side; with a 10 by 8 grid
                    // that is 4 to 9 letters.
                    query.greaterThan("wordLength", 3);
                    query.and();
                    query.lessThan("wordLength", Math.max(PuzzleGrid.columns, PuzzleGrid.rows));
                    query.and();
                    query.not();
                    query.contains("word", ".");
                    query.and();
                    query.not();
                    query.contains("word", "-");
                    query.and();
                    query.not();
                    query.contains("word", "_");
                    query.and();
                    query.not();
                    query.contains("word", "\u2019");
                    query.and();
                    query.not();
                    query.contains("word", "\'");
                    query.and();
                    query.not();
                    query.contains("word", "?");
                    query.and();
                    query.not();
                    query.contains("word", "(");
                    query.and();
                    query.not();
                    query.contains("word", ")");
                    RealmResults<Word> filteredWords = query.findAll();
                    categoryWords = new ArrayList<>(filteredWords);
                }
                // Shuffling before taking the first 15 matches gives a random subset on each run.
                Collections.shuffle(categoryWords);
                int k = 0;
                for (Word w : categoryWords) {
                    String[] parts = w.getText().trim().split(" ");
                    // Only letters and spaces, and at most three space-separated parts: "ice cream
                    // cone" passes, while "well-known" or a four-part phrase does not.
                    if (w.getText().matches("[a-zA-Z ]+") && parts.length < 4) {
                        words.add(w);
                        k++;
                        if (k >= 15) {
                            break;
                        }
                    }
                }
            } else {
                for (Word w : WordRepository.allWords) {
                    String[] parts = w.getText().trim().split(" ");
                    // This wider pattern also accepts apostrophes, hyphens and parentheses, and
                    // there is no 15-word limit.
                    if (w.getText().matches("[a-zA-Z'\\-() ]+") && parts.length < 4) {
                        words.add(w);
                    }
                }
            }
            realm.close();
        }
        // onCreate reads words.size() and words.get(0), so this list must be filled before those
        // lines run.
        this.words = new ArrayList<>(words);

        // finish() only schedules the close; onCreate still runs after this, so an empty list
        // makes it return at once.
        if (this.words.size() == 0) finish();

        Collections.shuffle(this.words);
    }

    public void close(View v) {
        finish();
    }

    /**
     * Fades every key back to full opacity over 400 ms, clears wrongKeys, and takes the next
     * expected letter from the front of remainingLetters.
     */
    public final void resetKeyboard() {
        //Flipping all the keys back
        Collections.shuffle(alphabetKeys);
        for (String k : alphabetKeys) {
            View v = qwertyKeyboard.findViewWithTag("" + k);
            float currentAlpha = v.getAlpha();
            // Cancels any running key animation so it does not fight the fade back to full
            // opacity.
            if (keyAnimator != null) keyAnimator.cancel();
            // Reassigned on each pass, so the field ends up holding only the last key's animator.
            fadeAnimator = ValueAnimator.ofFloat(currentAlpha, 1.0f);
            fadeAnimator.setDuration(400);
            fadeAnimator.setStartDelay(0);
            fadeAnimator.addUpdateListener(new FadeUpdateListener(v));
            fadeAnimator.start();
        }

        wrongKeys = new HashSet<>();
        remainingKeys = new HashSet<>(alphabetKeys);

        // When no letters remain, currentLetter keeps its previous value.
        if (remainingLetters.length() > 0) {
            currentLetter = ("" + remainingLetters.charAt(0)).toLowerCase();
        }

        remainingKeys.remove(currentLetter);
    }

    /**
     * Compares the tapped key with the first empty, non-space box of the current word. A match
     * fills that box, resets the timer, adds pointsPerLetter and resets the keyboard. A mismatch
     * costs 10 points. The last correct box triggers the word-complete steps.
     */
    public void keyPressed(View view) {
        String key = ("" + view.getTag()).toLowerCase().trim();

        // Parentheses are removed so the characters line up with the letter boxes: "(to) run"
        // becomes "to run", and index 2 is the space box that gets skipped.
        String target = words.get(wordIndex).getText().toLowerCase().trim().replaceAll("[()]", "");
        List<TextView> textViewsList = letterViews.get(wordIndex);
        boolean correctTouch = true;
        letterIndex = 0;
        for (TextView tv : textViewsList) {
            String letter = "" + target.charAt(letterIndex);
            // Filled boxes and space positions are passed over; letterIndex tracks the position in
            // target alongside the box.
            if (!tv.getText().toString().equals("") || letter.equals(" ")) {
                letterIndex++;
                continue;
            }
            currentLetter = ("" + letter.charAt(0)).toLowerCase();

            correctTouch = key.equals(letter.toLowerCase().trim());
            if (correctTouch) {//Correct letter touched
                tv.setText(key);
                YoYo.with(Techniques.StandUp).duration(1200).playOn(tv);

                new Handler().postDelayed(new SoundEffectRunnable(R.raw.correct, 0.4f), 0);
                secondsLeft = 12;
                timerProgress = 0;
                score += pointsPerLetter;
                scoreText.setText("Score: " + score);
                letterCounterText.setText(secondsLeft + "");
                timerSeekBar.setProgress(timerProgress);
                // Drops the first occurrence of the typed letter so resetKeyboard moves on to the
                // following one.
                remainingLetters = remainingLetters.replaceFirst(letter, "").trim();
                resetKeyboard();
            }
            // Only the first empty box is checked, so one tap fills at most one letter.
            break;
        }


        if (!correctTouch) {//Wrong letter touched

            // Each wrong tap costs 10 points, so the score can go below zero.
            score -= 10;
            scoreText.setText("Score: " + score);
            char letter = view.getTag().toString().charAt(0);
            if (wrongKeys.contains(letter)) {
                view.setVisibility(View.INVISIBLE);
            }
            if (view.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.Wobble).duration(100).repeat(1).playOn(view);
                new Handler().postDelayed(new SoundEffectRunnable(R.raw.wrong, 0.4f), 0);
            }
        }

        // letterIndex still points at the box just filled, so this only holds when that box is the
        // word's final character.
        if (letterIndex == target.length() - 1 && correctTouch) {//Last letter of the word is correctly touched. Ready for the next word
            if ((userRole == 0)) {
                // Stored values "t-f" and "d-f" are kept as they are; any other value is
                // overwritten with the percentage of words finished.
                if (AppSettings.learnedCategoryMap.containsKey("" + LearnEnglishCategoriesActivity.currentCategoryId) && (AppSettings.learnedCategoryMap.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("t-f") || AppSettings.learnedCategoryMap.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("d-f"))) {
                    //Do nothing. No changes to stats.progress
                } else {
                    // For example, finishing the fifth of 10 words (wordIndex 4) gives (5 / 10) *
                    // 100 = 50.
                    int progress = (int) ((float) (wordIndex + 1) / (float) words.size() * 100);
                    AppSettings.learnedCategoryMap.put("" + LearnEnglishCategoriesActivity.currentCategoryId + "", "" + (progress));
                    saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
                }
            }
            new Handler().postDelayed(new SoundEffectRunnable(R.raw.test_success, 1.0f), 0);
            // Waits one second so the success sound and the letter animation play before the next
            // word appears.
            new Handler().postDelayed(new NextWordRunnable(SpellingBeeGameActivity.this), 1000);
            score += bonusPerWord;
            scoreText.setText("Score: " + score);
            // On the final word the countdown stops and the timer is hidden, since there is no
            // next page.
            if (wordIndex == words.size() - 1) {//Last word of the game
                countdownTimer.cancel();
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_bee_game);
        if (isFinishing()) return;
        pendingBookId = "0";
        pendingScore = 0;
        scoreDialogShown = false;
        doubleBackToExit = true;
        confettiView = findViewById(R.id.view_konfetti);
        toolbarLayout.setVisibility(View.GONE);

        // Rebuilt here so the pager adapter fills a fresh map for this game.
        letterViews = new HashMap<>();

        // Character codes 97 to 122 are 'a' to 'z'; each becomes a key tag string.
        for (char i = 97; i <= 122; i++) {
            alphabetKeys.add("" + i);
        }
        alphabetKeys.add("\'");

        timerSeekBar = findViewById(R.id.seekBar_timer);
        timerLayout = findViewById(R.id.relative_timer);

        countdownTimer = new Timer();

        if (gameMode == 2) {
            // Adds half the unfiltered category size; with 40 words the starting score goes from
            // 200 to 220.
            score += (totalWordCount / 2);

        }
        // Even share of the score per word, capped at 20: 200 points over 15 words gives 13, and
        // 200 over 5 words is capped at 20.
        bonusPerWord = Math.min(score / words.size(), 20);

        wordProgressBar = findViewById(R.id.progress_completedWords);
        wordProgressBar.setMax(words.size());
        wordCounterText = findViewById(R.id.txt_completedWords);
        // The counter starts at 1 because the first word is already on screen.
        wordProgressBar.setProgress(1);
        wordCounterText.setText("1 /" + words.size() + "");

        wordPagerAdapter = new SpellingBeePagerAdapter(words, this);
        wordPager = findViewById(R.id.viewPager_spelling_bee_game);
        wordPager.setAdapter(wordPagerAdapter);
        // Keeps three pages on each side alive, so their letter boxes are kept rather than
        // rebuilt.
        wordPager.setOffscreenPageLimit(3);
        wordPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPosition) {

                wordIndex = selectedPosition;

                // Same normalisation as for the first word: only letters and apostrophes, in lower
                // case.
                remainingLetters = words.get(wordIndex).getText().trim().replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
                resetKeyboard();

                String word = words.get(wordIndex).getText();
                for (int i = 0; i < word.length(); i++) {
                    String w = String.valueOf(word.charAt(i));
                    if (w.equals(" ")) {
                    }
                }

                wordProgressBar.setProgress(wordIndex + 1);
                wordCounterText.setText((wordIndex + 1) + "/" + words.size());

                pointsPerLetter = 2;

                postDelayedDefault(words.get(wordIndex).getText());
                // Marks that the pager has reached its final page.
                if ((wordPager.getAdapter().getCount() - 1) == selectedPosition) {
                    lastPageReached = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float arg0, int arg1) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        qwertyKeyboard = findViewById(R.id.qwerty_keyboard);

        // ViewPager does not report its first page through onPageSelected, so page 0's letters,
        // keyboard and speech are set up here directly.
        remainingLetters = words.get(0).getText().trim().replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
        letterCounterText = findViewById(R.id.txt_letterCounter);
        pointsPerLetter = 2;
        scoreText = findViewById(R.id.txt_score);
        scoreText.setText("Score: " + score);

        resetKeyboard();

        secondsLeft = 12;
        timerProgress = 0;

        letterCounterText.setText(secondsLeft + "");

        // Runs the timer task every 10 ms with no initial delay, on the Timer's own thread;
        // onDestroy cancels it.
        countdownTimer.schedule(new SpellingBeeTimerTask(this), 0, 10);
        postDelayedDefault(words.get(0).getText());
        // Role 0 and book users play without score or timer display.
        if (userRole == 0 || userRole == Category.BOOK) {
            scoreText.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
        }

        if (userRole == 0) saveReviewedBook();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its task does not keep running after the activity is gone; setting
        // the field to null guards against a second cancel.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Replays the current word through the same call that runs on each page change.
     */
    public void speak(View view) {
        postDelayedDefault(words.get(wordIndex).getText());
    }
}
