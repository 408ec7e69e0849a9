/*
 * Runs a Leitner review session over a list of words, with one card per ViewPager page.
 * setupExtraViews picks the cards: either the due words of one category or every word. onCreate
 * wires the pager, the level labels, the answer buttons and a guided tour. Each answer handler
 * rebuilds the current Word with a new level and nextReview, writes it to Realm and to
 * WordRepository.wordLevels, bumps a counter and, through scheduleNextCard, pages forward after
 * delayMillis. The counters feed the pie entries that finishReview sets before PieChartActivity
 * starts, while transitioning and advancePending keep answers and page moves from overlapping.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.CardPagerAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import util.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;

import java.util.ArrayList;

import model.Word;
import model.WordRepository;

import com.github.mikephil.charting.data.PieEntry;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LeitnerReviewActivity extends BaseActivity {

    public LinearLayout controlsLayout;
    public ProgressBar progressBar;
    public TextView txtCompleted;
    /**
     * Words in review order: page position i shows cards.get(i), and onPageSelected reads
     * currentCard from this list.
     */
    public ArrayList cards = new ArrayList();
    public CardPagerAdapter cardAdapter;
    public ViewPager viewPager;
    /**
     * The Word on the shown page; every answer handler copies its fields into the Word it writes.
     */
    public Word currentCard;
    public int hardCount = 0;
    public int learnedCount = 0;
    /**
     * Set by finishReview so the four answer handlers ignore taps while the chart start is
     * pending; cleared only when that delayed start runs.
     */
    public boolean transitioning = false;
    public Realm realm;
    public TextView txtLevelNext;
    public TextView txtLevelCurrent;
    /**
     * Delay before the pager advances or the chart opens; onBackPressed drops it to 0 so
     * finishReview posts its step with no wait.
     */
    public int delayMillis = 800;
    public int tryAgainCount = 0;
    public int easyCount = 0;
    public Button btnTryAgain;
    public Button btnLearned;
    public Button btnHard;
    public TextView txtEasy;
    public MaterialShowcaseView tourTryAgain;
    public MaterialShowcaseView tourLearned;
    public MaterialShowcaseView tourReview;
    public MaterialShowcaseView tourEasy;
    public MaterialShowcaseView tourHard;
    /**
     * Id of the final card, compared with the answered card's id to tell when the session's last
     * answer was given.
     */
    public int lastCardId;
    /**
     * Holds only the most recently created Handler, which is the one onDestroy clears.
     */
    public Handler handler;

    /**
     * With a parentCategoryId extra, the cards are the due words that WordRepository.findDueWords
     * returns for that category from the default Realm; otherwise they are a copy of
     * WordRepository.words. cards.get(0) needs at least one word, else it throws
     * IndexOutOfBoundsException.
     */
    @Override
    public final void setupExtraViews() {
        Intent intent = getIntent();
        if(intent.hasExtra("parentCategoryId")) {
            String parentCategoryId = intent.getStringExtra("parentCategoryId");
            cards = new ArrayList<>(WordRepository.findDueWords(Realm.getDefaultInstance(),parentCategoryId));
        } else {
            cards = new ArrayList<>(WordRepository.words);
        }
        currentCard = (Word)cards.get(0);
        cards.size();
        // The first card is spoken here because the page change listener is attached only after
        // the pager shows its first page, so onPageSelected does not fire for it.
        if(AppSettings.automaticPronunciation)
            postDelayedDefault(currentCard.getWord());
        lastCardId = ((Word)cards.get(cards.size() - 1)).getId();
    }

    /**
     * True from scheduleNextCard until its delayed page change runs; while set, answers do not
     * schedule another move and close does not start the chart.
     */
    public boolean advancePending = false;

    /**
     * With at least one easy, hard or try-again answer it goes to the chart through finishReview,
     * unless a page change is still pending. learnedCount is not checked here, so a session with
     * only learned answers just finishes.
     */
    public void close(View v) {
        if (easyCount > 0 || hardCount > 0 || tryAgainCount > 0) {
            if (!advancePending) {
                finishReview();
            }
        } else {
            finish();
        }
    }

    /**
     * pos is read now, so the delayed move goes to the page after the one that was answered.
     * Example: answering at position 4 moves the pager to 5 after delayMillis, and onPageSelected
     * then refreshes the labels.
     */
    public final void scheduleNextCard() {
        advancePending = true;
        final int pos = viewPager.getCurrentItem();
        // Shows the answered card's level in the next-level label during the delay; onPageSelected
        // blanks it again.
        fadeOutAndSet(txtLevelNext,
                currentCard.getLevel() + "", 100);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages forward only while speechEngine is set.
                if (speechEngine != null) {
                    viewPager.setCurrentItem(pos + 1, true);
                    advancePending = false;
                }
            }
        }, delayMillis);
    }

    /**
     * Sets transitioning first so no answer lands between now and the delayed start. The inherited
     * pie label and center text, together with the pieEntries built by updateCounts, are filled
     * before PieChartActivity starts.
     */
    public final void finishReview() {
        transitioning = true;
        pieLabel = "";
        pieCenterText = getLocalizedString(G.appContext, R.string.activity_chart_pie_chart_word_review_text);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speechEngine != null) {
                    transitioning = false;
                    Intent intent = new Intent(LeitnerReviewActivity.this, PieChartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, delayMillis);
    }


    /**
     * Rebuilds pieEntries and pieColors from the four counters, skipping any that are zero, and
     * adds each color right after its entry so index i of both lists matches. Example: easy 3,
     * hard 0, try again 0, learned 1 gives two entries, easy 3 then learned 1, with two colors in
     * the same order.
     */
    public final void updateCounts() {
        pieEntries.clear();
        pieColors.clear();
        if(easyCount > 0) {
            pieEntries.add(new PieEntry(easyCount, getLocalizedString(G.appContext, R.string.activity_chart_pie_chart_label_easy)));
            pieColors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb("#C452F3"));
        }
        if(hardCount > 0) {
            pieEntries.add(new PieEntry(hardCount, getLocalizedString(G.appContext, R.string.activity_chart_pie_chart_label_hard)));
            pieColors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb("#ff8400"));
        }
        if(tryAgainCount > 0) {
            pieEntries.add(new PieEntry(tryAgainCount, getLocalizedString(G.appContext, R.string.activity_chart_pie_chart_label_try_again)));
            pieColors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb("#FE2493"));
        }
        if(learnedCount > 0) {
            pieEntries.add(new PieEntry(learnedCount, getLocalizedString(G.appContext, R.string.activity_chart_pie_chart_label_learned)));
            pieColors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb("#2af598"));
        }

    }

    /**
     * Shows how many days ahead an easy answer would schedule the card, read from
     * WordRepository.dayOffsets at the target level.
     */
    public final void updateEasyLabel() {
        // Easy moves levels below 2 straight to 2, otherwise up by one, to 8 at most, as in
        // onEasyClicked.
        int nextLevel = currentCard.getLevel() >= 2 ? currentCard.getLevel() + 1 : 2;
        // Example: level 0 or 1 gives 2, level 5 gives 6, and level 8 gives 9, which is clamped to
        // 8 here, so dayOffsets is read only at indexes 2 through 8.
        nextLevel = nextLevel > 8 ? 8 : nextLevel;
        int nextLevelDays = WordRepository.dayOffsets[nextLevel];
        int nextDays = currentCard.getLevel() > 1 ?WordRepository.dayOffsets[nextLevel] : nextLevelDays;
        String easyText = getLocalizedString(LeitnerReviewActivity.this, R.string.activity_leitner_easy_text);
        String daysText = getLocalizedString(LeitnerReviewActivity.this, R.string.activity_leitner_days_text);
        txtEasy.setText(easyText + " " + nextDays + " " + daysText);
    }

    /**
     * With any answer recorded, learned ones included, it starts finishReview with zero delay
     * before the normal back handling runs. The chart start is then posted to the main thread and
     * still waits for speechEngine to be set.
     */
    @Override
    public final void onBackPressed() {
        if(easyCount > 0 || hardCount > 0 || tryAgainCount > 0 || learnedCount > 0) {
            delayMillis = 0;
            finishReview();
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_review);
        // The answer handlers' write transactions use this Realm instance, and the card adapter
        // receives it too.
        realm = Realm.getDefaultInstance();
        updateCounts();

        toolbarLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        progressBar.setMax(cards.size());
        // Progress starts at 1 because the first card counts as shown; onPageSelected sets
        // position + 1 after that.
        progressBar.setProgress(1);

        txtCompleted = (TextView) findViewById(R.id.txt_completedWords);
        txtCompleted.setText("1/" + cards.size());

        txtLevelNext = (TextView) findViewById(R.id.txt_leitnerLevelNext);
        txtLevelCurrent = (TextView) findViewById(R.id.txt_leitnerLevelCurrent);

        ArrayList localCards = cards;
        // Picks the cards and sets currentCard; the level labels, the easy label and lastCardId
        // below all rely on this call.
        setupExtraViews();
        cardAdapter = new CardPagerAdapter(localCards, LeitnerReviewActivity.this, realm);

        viewPager = (ViewPager) findViewById(R.id.viewPager_card);
        viewPager.setAdapter(cardAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPadding(0,0,0,0);
        // While a fake drag is in progress, ViewPager consumes real touch events without paging,
        // so cards move only through setCurrentItem in scheduleNextCard.
        viewPager.beginFakeDrag();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 2 of 10 makes the third word current and shows 3/10.
                currentCard = (Word) cards.get(position);
                int progress = position + 1;
                progressBar.setProgress(progress);
                txtCompleted.setText(progress + "/" + cards.size());
                fadeOutAndSet(txtLevelCurrent,
                        currentCard.getLevel() + "", 100);
                fadeOutAndSet(txtLevelNext,
                        "", 100);
                if(AppSettings.automaticPronunciation)
                    postDelayedDefault(currentCard.getWord());
                // Recomputed for each card because the easy target depends on that card's level.
                updateEasyLabel();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        txtEasy = (TextView) findViewById(R.id.btn_leitnerEasy);
        // txtEasy must be found before this first call, since updateEasyLabel writes into it.
        updateEasyLabel();
        controlsLayout = (LinearLayout) findViewById(R.id.linear_controls);
        controlsLayout.setVisibility(View.VISIBLE);
        controlsLayout.setOnClickListener(new ControlsClickListener());
        fadeOutAndSet(txtLevelCurrent,
                currentCard.getLevel() + "", 100);
        fadeOutAndSet(txtLevelNext,
                "", 100);

        final int surrondingColor = Color.parseColor("#dd335075");
        final int white = Color.parseColor("#ffffff");
        final int accent = Color.parseColor("#ffffff");

        // The sequence id lets the library record that the tour has run, so it plays once rather
        // than on every open.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "leitner_review");

        MaterialShowcaseView.Builder tourReviewBuilder = new MaterialShowcaseView.Builder(this);
        tourReviewBuilder.setTarget(controlsLayout);
        tourReviewBuilder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tourReviewBuilder.setContentText(R.string.tour_leitner_review_activity_review_leitner);
        tourReviewBuilder.setShapePadding(insetDp);
        tourReviewBuilder.withoutShape();
        tourReviewBuilder.renderOverNavigationBar();
        tourReviewBuilder.setDismissOnTouch(true);
        tourReview = tourReviewBuilder.build();

        btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        MaterialShowcaseView.Builder tourTryAgainBuilder = new MaterialShowcaseView.Builder(this);
        tourTryAgainBuilder.setTarget(btnTryAgain);
        tourTryAgainBuilder.setContentText(R.string.tour_leitner_review_activity_try_again);
        tourTryAgainBuilder.withRectangleShape();
        tourTryAgainBuilder.setShapePadding(insetDp);
        tourTryAgainBuilder.renderOverNavigationBar();
        tourTryAgainBuilder.setDismissOnTouch(true);
        tourTryAgain = tourTryAgainBuilder.build();

        btnLearned = (Button) findViewById(R.id.btn_learned);
        MaterialShowcaseView.Builder tourLearnedBuilder = new MaterialShowcaseView.Builder(this);
        tourLearnedBuilder.setTarget(btnLearned);
        tourLearnedBuilder.setContentText(R.string.tour_leitner_review_activity_try_again);
        tourLearnedBuilder.withRectangleShape();
        tourLearnedBuilder.setShapePadding(insetDp);
        tourLearnedBuilder.renderOverNavigationBar();
        tourLearnedBuilder.setDismissOnTouch(true);
        tourLearned = tourLearnedBuilder.build();

        btnHard = (Button) findViewById(R.id.btn_hard);
        MaterialShowcaseView.Builder tourHardBuilder = new MaterialShowcaseView.Builder(this);
        tourHardBuilder.setTarget(btnHard);
        tourHardBuilder.setContentText(R.string.tour_leitner_review_activity_hard);
        tourHardBuilder.withRectangleShape();
        tourHardBuilder.setShapePadding(insetDp);
        tourHardBuilder.setDismissOnTouch(true);
        tourHardBuilder.renderOverNavigationBar();
        tourHard = tourHardBuilder.build();

        MaterialShowcaseView.Builder tourEasyBuilder = new MaterialShowcaseView.Builder(this);
        tourEasyBuilder.setTarget(txtEasy);
        tourEasyBuilder.setContentText(R.string.tour_leitner_review_activity_easy);
        tourEasyBuilder.withRectangleShape();
        tourEasyBuilder.setShapePadding(insetDp);
        tourEasyBuilder.setDismissOnTouch(true);
        tourEasyBuilder.renderOverNavigationBar();
        tourEasy = tourEasyBuilder.build();

        // Steps run in the order added: try again, hard, easy, learned, then the whole controls
        // bar.
        sequence.addSequenceItem(tourTryAgain);
        sequence.addSequenceItem(tourHard);
        sequence.addSequenceItem(tourEasy);
        sequence.addSequenceItem(tourLearned);
        sequence.addSequenceItem(tourReview);
        sequence.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any delayed page change or chart start still queued on the last Handler, so it
        // does not act on a destroyed activity.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks the card as fully learned: level 8 with a fixed nextReview, written to Realm and to
     * the in-memory wordLevels. lastId is taken first so the last-card check uses the answered
     * card.
     */
    public void onLearnedClicked(View v) {
        if(!transitioning) {
            int lastId = currentCard.getId();
            // realm.beginTransaction() begins and realm.commitTransaction() ends the write that stores the rebuilt Word; the new
            // object keeps the stored row's other fields.
            realm.beginTransaction();
            Word w = new Word(currentCard.getId(), currentCard.getWord(), currentCard.getMeaning(), currentCard.getPronunciation(), currentCard.getExample(), currentCard.getExampleMeaning(), currentCard.getCategoryId(), currentCard.getDescription());
            w.leitnerLevel = 8;
            w.nextReview = Long.valueOf("999999999999999");
            WordRepository.wordLevels.put(w.id, w.leitnerLevel);
            realm.insertOrUpdate(w);
            realm.commitTransaction();
            learnedCount++;
            updateCounts();
            needsRefresh = true;
            // On the final card, close decides between the chart and finish; scheduleNextCard
            // below still runs whenever no move is pending.
            if(lastId == lastCardId) {
                fadeOutAndSet(txtLevelNext,
                        w.leitnerLevel + "", 100);
                close(v);
            }
            if(!advancePending)
                scheduleNextCard();
        }
    }

    /**
     * Resets the card to level 0 with nextReview 0, then follows the same write, count and advance
     * steps as onLearnedClicked.
     */
    public void onTryAgainClicked(View v) {
        if(!transitioning) {
            int lastId = currentCard.getId();
            realm.beginTransaction();
            Word w = new Word(currentCard.getId(), currentCard.getWord(), currentCard.getMeaning(), currentCard.getPronunciation(), currentCard.getExample(), currentCard.getExampleMeaning(), currentCard.getCategoryId(), currentCard.getDescription());
            w.leitnerLevel = 0;
            w.nextReview = 0L;
            WordRepository.wordLevels.put(w.id, w.leitnerLevel);
            realm.insertOrUpdate(w);
            realm.commitTransaction();
            tryAgainCount++;
            updateCounts();
            needsRefresh = true;
            if(lastId == lastCardId) {
                fadeOutAndSet(txtLevelNext,
                        w.leitnerLevel + "", 100);
                close(v);
            }
            if(!advancePending)
                scheduleNextCard();
        }
    }

    /**
     * Puts the card at level 1 with the review time WordRepository.reviewTimes holds for level 1,
     * whatever level the card had before.
     */
    public void onHardClicked(View v) {
        if(!transitioning) {
            int lastId = currentCard.getId();
            realm.beginTransaction();
            Word w = new Word(currentCard.getId(), currentCard.getWord(), currentCard.getMeaning(), currentCard.getPronunciation(), currentCard.getExample(), currentCard.getExampleMeaning(), currentCard.getCategoryId(), currentCard.getDescription());
            w.leitnerLevel = 1;
            w.nextReview = WordRepository.reviewTimes.get(1);
            WordRepository.wordLevels.put(w.id, w.leitnerLevel);
            realm.insertOrUpdate(w);
            realm.commitTransaction();
            hardCount++;
            updateCounts();
            needsRefresh = true;
            if(lastId == lastCardId) {
                fadeOutAndSet(txtLevelNext,
                        w.leitnerLevel + "", 100);
                close(v);
            }
            if(!advancePending)
                scheduleNextCard();
        }
    }

    /**
     * Raises the level with the same rule updateEasyLabel shows, so the label and the stored level
     * agree: below 2 jumps to 2, otherwise it adds one, capped at 8. Example: a level 7 card
     * becomes 8 and a level 8 card stays at 8, each with the matching reviewTimes entry.
     */
    public void onEasyClicked(View v) {
        if(!transitioning) {
            int nextLevel = currentCard.getLevel() >= 2 ? currentCard.getLevel() + 1 : 2;
            nextLevel = nextLevel > 8 ? 8 : nextLevel;
            realm.beginTransaction();
            Word w = new Word(currentCard.getId(), currentCard.getWord(), currentCard.getMeaning(), currentCard.getPronunciation(), currentCard.getExample(), currentCard.getExampleMeaning(), currentCard.getCategoryId(), currentCard.getDescription());
            w.leitnerLevel = nextLevel;
            long t = WordRepository.reviewTimes.get(nextLevel);
            w.nextReview = t;
            realm.insertOrUpdate(w);
            realm.commitTransaction();
            easyCount++;
            updateCounts();
            WordRepository.wordLevels.put(w.id, w.leitnerLevel);
            updateCounts();
            needsRefresh = true;
            // w.id equals currentCard's id, so this is the same last-card check the other handlers
            // make.
            if(w.id == lastCardId) {
                fadeOutAndSet(txtLevelNext,
                        w.leitnerLevel + "", 100);
                close(v);
            }
            if(!advancePending)
                scheduleNextCard();
        }
    }

    /**
     * Opens the Google Translate page for the current word in a WebView inside a dialog, with the
     * source language set to auto-detect and Persian as the target. Uri.encode keeps spaces and
     * symbols in the word from breaking the query.
     */
    public void showGoogleTranslate(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LeitnerReviewActivity.this);
        WebView wv = new WebView(LeitnerReviewActivity.this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new TranslateWebViewClient());
        wv.loadUrl("http://translate.google.com/?sl=auto&tl=fa&text=" + Uri.encode(currentCard.getWord()));

        dialog.setView(wv);
        dialog.setNegativeButton("Close", new CloseButtonListener());

        dialog.show();
    }

    // Consumes taps on the controls bar so they don't reach the card behind it.
    private class ControlsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Setting a WebViewClient keeps links and redirects inside the WebView instead of handing them
     * to a browser; load errors get no handling from this empty override.
     */
    private class TranslateWebViewClient extends WebViewClient {
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


    /**
     * Cancelling dismisses the dialog and the WebView shown in it.
     */
    private class CloseButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
