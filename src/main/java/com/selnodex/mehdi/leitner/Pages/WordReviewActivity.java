/*
 * Shows a swipeable deck of word cards and lets the user do four things with the shown word: put
 * it in Leitner at level 0, mark it with level 8, check its pronunciation through speech
 * recognition, or open it in Google Translate. setupExtraViews picks the deck and the starting
 * card from the intent extras, which can be a category, a word, or both. It sets words,
 * currentWord, currentIndex and isAvailable, and onCreate reads them to build the pager, the
 * progress bar and the level badge. Card changes go through onPageSelected, which keeps
 * currentWord, the static currentIndex, WordRepository.currentWordId and
 * WordListActivity.scrollPosition in step. Level changes are written to Realm and mirrored in
 * WordRepository.wordLevels, while onResume rebuilds the speech recognizer each time and onDestroy
 * releases it together with the Realm instance.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.adapter.CardPagerAdapter;
import app.leitner.callbacks.BookAccessClickListener;
import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.FinishPronounceListener;
import app.leitner.callbacks.PronounceCancelListener;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import util.TextToSpeechPlayer;
import util.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;
import io.realm.RealmQuery;

import model.Word;
import model.WordRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordReviewActivity extends BaseActivity {
    /**
     * Set in onCreate and passed to the card adapter and to the tour builders as the activity;
     * because it is static, it refers to the most recently created review screen.
     */
    public static WordReviewActivity instance;
    /**
     * Opened in setupExtraViews, used for the word lookups and the level writes, and closed in
     * onDestroy.
     */
    public Realm realm;
    /**
     * Shows the outcome of a pronunciation check; it is made unclickable and disabled in onCreate
     * and is only animated, while taps go to the pronunciation layout.
     */
    public SparkButton microphoneButton;
    public LinearLayout micBackground;
    public LinearLayout sparkBackground;
    /**
     * The three static badge views show the shown word's level: -1 shows minusImage, 8 shows
     * checkMarkImage, and any other level shows this text.
     */
    public static TextView txtLeitnerLevelCurrent;
    public Button addToLeitnerButton;
    /**
     * Recreated on every onResume and used by the pronunciation click handler.
     */
    public SpeechRecognizer speechRecognizer = null;
    /**
     * Result of WordRepository.canAddToLeitner for the starting word; both level buttons act only
     * when it is true and otherwise open showCannotUseDialog. onPageSelected does not recompute
     * it.
     */
    public boolean isAvailable = false;
    public ImageView imgNoWifi;
    public ImageView microphoneImage;
    public static ImageView checkMarkImage;
    public static ImageView minusImage;
    public Button btnMarkRead;
    public static ViewPager viewPager;
    public CardPagerAdapter mCardAdapter;
    /**
     * Cards in pager order, so a pager position is also an index into this list.
     */
    public List<Word> words;
    /**
     * The word on the shown card, replaced in onPageSelected.
     */
    public Word currentWord;
    public ProgressBar progressBar;
    public TextView txtCompletedWords;
    public MaterialShowcaseView showCardShowCase;
    /**
     * The dialog from the latest pronunciation tap, dismissed when the recognizer reports the end
     * of speech.
     */
    public androidx.appcompat.app.AlertDialog pronounceDialog;

    /**
     * Index of the starting or shown card; it is static and reset to 0 at the start of
     * setupExtraViews.
     */
    public static int currentIndex;

    @Override
    public final void setupExtraViews() {
        currentIndex = 0;
        realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        // Starts empty; the branch with both extras replaces it and the word-only branch appends
        // to it.
        words = new ArrayList<>();
        // A category without a word id reviews only the words whose cached level is -1, which
        // means not yet in Leitner; the first of them becomes the starting card, and with none
        // left the screen closes.
        if (intent.hasExtra("categoryId") && !intent.hasExtra("wordId")) {
            List<Word> ws = WordRepository.findWords(intent.getStringExtra("categoryId"));
            for (Word w : ws) {
                if (WordRepository.wordLevels.containsKey(w.getId())) {
                    if (WordRepository.wordLevels.get(w.getId()) == -1) {
                        words.add(w);
                    }
                }
            }
            if (words.size() == 0) {
                finish();
                return;
            }
            currentWord = words.get(0);
        }

        // With both extras the whole category becomes the deck, with no level filter, and the
        // given word picks the starting card.
        if (intent.hasExtra("wordId") && intent.hasExtra("categoryId")) {
            words = WordRepository.findWords(intent.getStringExtra("categoryId"));
            int currentWordId = Integer.parseInt(intent.getStringExtra("wordId"));
            if (currentWordId > 0) {
                // Maps each word id to its list position, e.g. ids 12, 7, 30 give 7 → 1, so a
                // wordId of "7" sets currentIndex to 1.
                Map<Integer, Integer> idToIndexMap = new HashMap<>();
                for (int n = 0; n < words.size(); n++) {
                    idToIndexMap.put(words.get(n).getId(), n);
                }

                // currentWord is read from Realm by id, not taken from the list.
                RealmQuery<Word> results = realm.where(Word.class);
                results.equalTo("id", currentWordId);
                currentWord = results.findFirst();
                if (idToIndexMap.size() > 0) {
                    currentIndex = idToIndexMap.get(currentWord.getId());
                }
            }
        }

        // A word id alone gives a one-card deck holding that word.
        if (intent.hasExtra("wordId") && !intent.hasExtra("categoryId")) {
            int wordId = Integer.parseInt(intent.getStringExtra("wordId"));
            RealmQuery<Word> results = realm.where(Word.class);
            results.equalTo("id", wordId);
            currentWord = results.findFirst();
            words.add(currentWord);
        }

        this.isAvailable = (WordRepository.canAddToLeitner(currentWord.getId()));
        if (words.size() == 0) {
            finish();
        }
    }

    @Override
    public final void setOnline() {
        // The flag gates the pronunciation check, and the no-wifi icon mirrors it.
        isOnline = true;
        imgNoWifi.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setOffline() {
        isOnline = false;
        imgNoWifi.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_word_review);
        // setupExtraViews closes the screen when there is no word to review.
        if (isFinishing()) {
            return;
        }
        // The inherited speech player is shut down and replaced by one built on the application
        // context.
        speechEngine.player.shutdown();
        speechEngine = new TextToSpeechPlayer(getApplicationContext());

        instance = this;
        toolbarLayout.setVisibility(View.GONE);
        microphoneImage = (ImageView) findViewById(R.id.img_microphone);

        sparkBackground = (LinearLayout) findViewById(R.id.linear_sparkBackground);
        microphoneButton = (SparkButton) findViewById(R.id.sparkButton_microphone);
        microphoneButton.setClickable(false);
        microphoneButton.setEnabled(false);
        microphoneButton.setAnimationSpeed(2.0f);

        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        // Progress counts cards from 1: with 10 words the bar and label start at 1 and "1/10" even
        // on the first card.
        progressBar.setMax(words.size());
        progressBar.setProgress(1);

        txtCompletedWords = (TextView) findViewById(R.id.txt_completedWords);
        txtCompletedWords.setText("1/" + words.size());

        // A start past the first card, e.g. currentIndex 3 of 10 words, shows progress 4 and
        // "4/10".
        if (currentIndex > 0) {
            progressBar.setProgress(currentIndex + 1);
            txtCompletedWords.setText((currentIndex + 1) + "/" + words.size());
        }
        // The adapter receives this screen through the static instance, so instance must be
        // assigned before this line.
        mCardAdapter = new CardPagerAdapter(words, WordReviewActivity.instance, realm);
        viewPager = (ViewPager) findViewById(R.id.viewPager_card);

        viewPager.setAdapter(mCardAdapter);
        // Keeps one card built on each side of the shown one.
        viewPager.setOffscreenPageLimit(1);
        // jump straight to the starting card
        viewPager.setCurrentItem(currentIndex, true);

        btnMarkRead = (Button) findViewById(R.id.btn_markRead);

        // The listener is attached after the jump to currentIndex, so it does not run for the
        // starting card; the badge and the button label for that card are set further down in
        // onCreate.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Invoked when another card is selected.
            @Override
            public void onPageSelected(int position) {
                // Shutting down and replacing the player stops speech for the previous card, and
                // the microphone result and its backgrounds go back to neutral.
                speechEngine.player.shutdown();
                speechEngine = new TextToSpeechPlayer(getApplicationContext());
                microphoneButton.setChecked(false);
                microphoneButton.setVisibility(View.INVISIBLE);
                sparkBackground.setVisibility(View.INVISIBLE);
                // micBackground, the badge views and addToLeitnerButton are assigned later in
                // onCreate; this method runs only when a page change happens after that.
                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                currentWord = words.get(position);
                // Keeps the repository's current id on the shown card, as onResume also does.
                WordRepository.currentWordId = currentWord.getId();
                switch (currentWord.getLevel()) {
                    case -1: {
                        checkMarkImage.setVisibility(View.GONE);
                        minusImage.setVisibility(View.VISIBLE);
                        txtLeitnerLevelCurrent.setVisibility(View.GONE);
                        break;
                    }
                    case 8: {
                        checkMarkImage.setVisibility(View.VISIBLE);
                        minusImage.setVisibility(View.GONE);
                        txtLeitnerLevelCurrent.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        checkMarkImage.setVisibility(View.GONE);
                        minusImage.setVisibility(View.GONE);
                        txtLeitnerLevelCurrent.setVisibility(View.VISIBLE);
                        // Levels other than -1 and 8 land here, and negative ones show 0; e.g.
                        // level 3 shows "3" and level -2 shows "0".
                        txtLeitnerLevelCurrent.setText("" +
                                ((currentWord.getLevel() > -1)
                                        ? currentWord.getLevel() : 0) + "");
                        break;
                    }
                }
                // currentIndex follows the word's list position, and the word list screen receives
                // the same value as its scroll position.
                currentIndex = words.indexOf(currentWord);
                WordListActivity.scrollPosition = currentIndex;
                if (currentWord == null) {
                    finish();
                }
                // Progress is the page position plus one, e.g. position 4 of 10 words shows
                // "5/10".
                progressBar.setProgress(position + 1);
                txtCompletedWords.setText((position + 1) + "/" + words.size());
                // A word already in Leitner is offered the move to level zero, and any other word
                // is offered the add; only fa and en set a label here, so other languages keep the
                // previous label.
                if (currentWord.getLevel() > -1) {

                    if (AppSettings.language.equals("fa")) {
                        addToLeitnerButton.setText("انتقال به سطح صفر");
                    }
                    if (AppSettings.language.equals("en")) {
                        addToLeitnerButton.setText("Put In Zero Level");
                    }
                } else {
                    if (AppSettings.language.equals("fa")) {
                        addToLeitnerButton.setText("افزودن به لایتنر");
                    }
                    if (AppSettings.language.equals("en")) {
                        addToLeitnerButton.setText("Add To Leitner");
                    }
                }
                // When automatic pronunciation is on, the new word is spoken through the inherited
                // postDelayedDefault.
                if (AppSettings.automaticPronunciation) {
                    postDelayedDefault(currentWord.getWord());
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });

        RelativeLayout relativePronunciation = (RelativeLayout) findViewById(R.id.relative_pronounce);

        // An offline tap only shows the toast. An online tap opens the download dialog when
        // recognition is unavailable, or starts the check when it is available.
        relativePronunciation.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!isOnline) {
                    Toast.makeText(WordReviewActivity.this,
                            getLocalizedString(G.appContext,
                                    R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
                }
                if (!isSpeechRecognitionAvailable) {
                    if (isOnline)
                        showDownloadAppDialog();
                }
                if (isSpeechRecognitionAvailable) {
                    if (isOnline) {
                        // The microphone result is reset before listening starts.
                        microphoneButton.setChecked(false);
                        microphoneButton.playAnimation();
                        sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                        micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                        // Record-audio permission is requested before the recognizer is started.
                        requestRecordAudioPermission();
                        micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                        // The new dialog is also the shared alertDialog, which the finish button closes.
                        pronounceDialog = alertDialog = new androidx.appcompat.app.AlertDialog.Builder(WordReviewActivity.this).create();
                        ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_pronounce, null, false);
                        // put the pronunciation layout into the shared dialog
                        alertDialog.setView(dialogView);
                        Button finishPronunciationButton = dialogView.findViewById(R.id.btn_finishPronunciation);
                        // FinishPronounceListener and PronounceCancelListener both receive this
                        // screen, to handle the finish tap and the dialog's cancel.
                        finishPronunciationButton.setOnClickListener(new FinishPronounceListener(WordReviewActivity.this));
                        alertDialog.show();
                        alertDialog.setOnCancelListener(new PronounceCancelListener(WordReviewActivity.this));

                        // Listening uses the recognizerIntent built in onResume, with its language
                        // model and language.
                        speechRecognizer.startListening(recognizerIntent);

                        speechRecognizer.setRecognitionListener(new RecognitionListener() {
                            @Override
                            public void onReadyForSpeech(Bundle bundle) {

                            }

                            @Override
                            public void onBeginningOfSpeech() {

                            }

                            @Override
                            public void onRmsChanged(float v) {

                            }

                            @Override
                            public void onBufferReceived(byte[] bytes) {

                            }

                            @Override
                            public void onEndOfSpeech() {
                                // The pronunciation dialog closes when the speech ends.
                                if (pronounceDialog.isShowing()) {
                                    pronounceDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(int i) {
                                // Any recognizer error shows the deaf icon with red backgrounds.
                                microphoneButton.setActiveImage(R.drawable.ic_deaf_white);
                                microphoneButton.setChecked(true);
                                microphoneButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            }

                            @Override
                            public void onResults(Bundle bundle) {

                                // Each candidate transcript is split on spaces and lowercased into
                                // one token list; e.g. the candidates "Hello world" and "yellow
                                // word" give hello, world, yellow, word.
                                ArrayList<String> result = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                List<String> spokenWords = new ArrayList<>();
                                for (String resultText : result) {
                                    String[] resultWords = resultText.split(" ");
                                    for (String resultWord : resultWords) {
                                        spokenWords.add(resultWord.toLowerCase());
                                    }
                                }
                                // The check passes when any token equals the lowercased word, e.g.
                                // "World" matches the token world above. A match shows the green
                                // check, and no match shows the maroon cross.
                                if (spokenWords.size() > 0) {
                                    if (spokenWords.contains(currentWord.getWord().toLowerCase())) {
                                        microphoneButton.setActiveImage(R.drawable.ic_check_mark_green);
                                        microphoneButton.setChecked(true);
                                        microphoneButton.playAnimation();
                                        sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                        micBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                    } else {
                                        microphoneButton.setActiveImage(R.drawable.ic_cross_maroon);
                                        microphoneButton.setChecked(true);
                                        microphoneButton.playAnimation();
                                        sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                        micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);

                                    }
                                } else {
                                    // With no tokens at all, the microphone returns to its neutral
                                    // look.
                                    microphoneButton.setChecked(false);
                                    microphoneButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                                }
                            }

                            @Override
                            public void onPartialResults(Bundle bundle) {

                            }

                            @Override
                            public void onEvent(int i, Bundle bundle) {

                            }
                        });
                    }
                }
            }
        });

        micBackground = (LinearLayout) findViewById(R.id.linear_micBackground);
        imgNoWifi = (ImageView) findViewById(R.id.img_noWifi);

        checkMarkImage = (ImageView) findViewById(R.id.img_checkMark);
        minusImage = (ImageView) findViewById(R.id.img_minus);
        txtLeitnerLevelCurrent = (TextView) findViewById(R.id.txt_leitnerLevelCurrent);
        // Sets the badge for the starting word, using the same level mapping as onPageSelected.
        switch (currentWord.getLevel()) {
            case -1: {
                checkMarkImage.setVisibility(View.GONE);
                minusImage.setVisibility(View.VISIBLE);
                txtLeitnerLevelCurrent.setVisibility(View.GONE);
                break;
            }
            case 8: {
                checkMarkImage.setVisibility(View.VISIBLE);
                minusImage.setVisibility(View.GONE);
                txtLeitnerLevelCurrent.setVisibility(View.GONE);
                break;
            }
            default: {

                checkMarkImage.setVisibility(View.GONE);
                minusImage.setVisibility(View.GONE);
                txtLeitnerLevelCurrent.setVisibility(View.VISIBLE);
                txtLeitnerLevelCurrent.setText("" +
                        ((currentWord.getLevel() > -1) ? currentWord.getLevel() : 0) + "");
                break;
            }
        }
        addToLeitnerButton = (Button) findViewById(R.id.btn_addToLeitner);
        // Grey buttons show that neither level change is allowed for this word; taps on them open
        // showCannotUseDialog.
        if (!isAvailable) {
            addToLeitnerButton.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);

            btnMarkRead.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
            btnMarkRead.setTextColor(Color.GRAY);
            addToLeitnerButton.setTextColor(Color.GRAY);
        }
        // English is set first and replaced only for fa, so any other language gets the English
        // label.
        if (currentWord.getLevel() > -1) {
            addToLeitnerButton.setText("Put In Zero Level");
            if (AppSettings.language.equals("fa")) {
                addToLeitnerButton.setText("انتقال به سطح صفر");
            }
        } else {
            addToLeitnerButton.setText("Add To Leitner");
            if (AppSettings.language.equals("fa")) {
                addToLeitnerButton.setText("افزودن به لایتنر");
            }
        }

        addToLeitnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (isAvailable) {
                    realm.beginTransaction();
                    Word newWord = new
                            Word(currentWord.getId(), currentWord.getWord(),
                            currentWord.getMeaning(), currentWord.getPhonetic(),
                            currentWord.getExample(), currentWord.getExampleMeaning(),
                            currentWord.getCategory(), currentWord.getDescription());
                    // Adding to Leitner stores a copy of the word at level 0 with lastReviewed 0,
                    // and mirrors the new level in WordRepository.wordLevels so the cached map agrees
                    // with the stored row.
                    newWord.leitnerLevel = 0;
                    newWord.nextReview = 0L;
                    // setupExtraViews keeps only level -1 words for a category-only review, so a
                    // word added here is left out of the next one.
                    WordRepository.wordLevels.put(newWord.id, newWord.leitnerLevel);
                    realm.insertOrUpdate(newWord);
                    realm.commitTransaction();
                    // After the write the pager moves to the next card, and on the last card the
                    // screen is finished.
                    int i = viewPager.getCurrentItem();
                    if (i == mCardAdapter.getCount() - 1) {
                        finish();
                    }

                    viewPager.setCurrentItem(i + 1, true);
                    needsRefresh = true;
                } else {
                    showCannotUseDialog(WordReviewActivity.this);
                }
            }
        });
        btnMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (isAvailable) {
                    Realm defaultRealm = Realm.getDefaultInstance();
                    defaultRealm.beginTransaction();
                    Word newWord = new
                            Word(currentWord.getId(), currentWord.getWord(),
                            currentWord.getMeaning(), currentWord.getPhonetic(),
                            currentWord.getExample(), currentWord.getExampleMeaning(),
                            currentWord.getCategory(), currentWord.getDescription());
                    // Marking as read sets level 8, which gives the card the check-mark badge.
                    // Mirroring it in wordLevels makes category-only reviews skip the word as
                    // well.
                    newWord.leitnerLevel = 8;
                    newWord.nextReview = Long.valueOf("999999999999999");
                    WordRepository.wordLevels.put(newWord.id, newWord.leitnerLevel);
                    realm.insertOrUpdate(newWord);
                    realm.commitTransaction();
                    // Advances the deck in the same way as the add button.
                    int i = viewPager.getCurrentItem();
                    if (i == mCardAdapter.getCount() - 1) {
                        finish();
                    }

                    viewPager.setCurrentItem(i + 1, true);
                    needsRefresh = true;
                } else {
                    showCannotUseDialog(WordReviewActivity.this);
                }
            }
        });
        // When automatic pronunciation is on, the starting word is spoken through postDelayedTask
        // with 1000 as its delay; later cards use postDelayedDefault.
        if (AppSettings.automaticPronunciation) {
            postDelayedTask(1000, currentWord.getWord());
        }

        // Posting defers the tour until after onCreate has returned, when the pager's card views
        // can be looked up by tag.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {

                if (currentWord == null) {
                    finish();
                }
                // Any exception while building or starting the tour is swallowed, and the screen
                // then stays usable without the tour.
                try {
                    ShowcaseConfig config = new ShowcaseConfig();
                    // Tour steps follow each other with a 500 ms delay.
                    config.setDelay(500);

                    // The sequence has five steps: add to Leitner, mark read, microphone, show
                    // card, and the card's back speak icon. Each singleUse key lets the library
                    // show its step only once.
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(instance);
                    MaterialShowcaseView.Builder builder;
                    builder = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(addToLeitnerButton);
                    builder.setContentText(getLocalizedString(WordReviewActivity.this,
                            R.string.tour_word_review_put_in_zero_level));
                    builder.withRectangleShape();
                    builder.singleUse("addToLeitnerShowCase");
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();
                    builder.setDismissOnTouch(true);
                    sequence.addSequenceItem(builder.build());
                    builder = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(btnMarkRead);
                    builder.setContentText(getLocalizedString(WordReviewActivity.this,
                            R.string.tour_word_review_mark_as_read));
                    builder.withRectangleShape();
                    builder.singleUse("markReadShowCase");
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();
                    builder.setDismissOnTouch(true);
                    sequence.addSequenceItem(builder.build());
                    builder = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(microphoneImage);
                    builder.setContentText(getLocalizedString(WordReviewActivity.this,
                            R.string.tour_word_review_check_pronunciation));
                    builder.withCircleShape();
                    builder.singleUse("checkWordPronunciation");
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();
                    builder.setDismissOnTouch(true);
                    sequence.addSequenceItem(builder.build());

                    // The starting card's view is found by its tag, "cardView" plus currentIndex,
                    // e.g. "cardView3".
                    String tag = "cardView" + currentIndex;
                    View card = viewPager.findViewWithTag(tag);

                    Button flip = (Button) card
                            .findViewById(R.id.btn_flipCard);
                    ImageView backSpeak = (ImageView) card
                            .findViewById(R.id.img_backSpeak);

                    builder = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(showCardShowCase);
                    builder.setContentText(getLocalizedString(WordReviewActivity.this,
                            R.string.tour_word_review_show_card));
                    builder.withRectangleShape();
                    builder.singleUse("showCardShowCase");
                    builder.setDismissOnTouch(true);
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();
                    // The built show-card step is also stored in showCardShowCase.
                    sequence.addSequenceItem(showCardShowCase = builder.build());

                    builder = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(backSpeak);
                    builder.setContentText(getLocalizedString(WordReviewActivity.this,
                            R.string.tour_word_review_pronounce_word));
                    builder.withCircleShape();
                    builder.setDismissOnTouch(true);
                    builder.singleUse("pronounceWordShowCase");
                    builder.setShapePadding(insetDp);
                    builder.renderOverNavigationBar();
                    sequence.addSequenceItem(builder.build());
                    sequence.setConfig(config);
                    sequence.start();
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the recognizer from the last onResume and the Realm instance opened in
        // setupExtraViews.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        realm.close();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // checkSpeechRecognition runs before isSpeechRecognitionAvailable is read below.
        checkSpeechRecognition();
        // A new recognizer is made on every resume; the one made before is destroyed first, and
        // the last one is destroyed in onDestroy.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The recognizer uses the web search language model and the language from
        // AppSettings.speechLanguage.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.speechLanguage);

        // The microphone icon shows whether speech recognition is available.
        if (!isSpeechRecognitionAvailable) {
            microphoneImage.setImageResource(R.drawable.ic_microphone_disabled);
        } else {
            microphoneImage.setImageResource(R.drawable.ic_microphone);
        }
        txtLeitnerLevelCurrent.setTextSize(16);
        // Puts the repository's current id back on the shown card.
        WordRepository.currentWordId = currentWord.getId();
    }

    /**
     * Static so it can be called with any review screen. It shows the can't-use-Leitner dialog,
     * where confirm goes to BookAccessClickListener and no dismisses the dialog.
     */
    public static void showCannotUseDialog(final WordReviewActivity wre) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(wre, R.style.AlertDialogCustom);
        final AlertDialog dialog = alertDialogBuilder.create();

        String confirmString =
                getLocalizedString(wre, R.string.btn_confirm);
        String noString =
                getLocalizedString(wre, R.string.btn_no);
        String titleString =
                getLocalizedString(wre,
                        R.string.dialog_app_can_not_use_leitner_title);
        String descriptionString =
                getLocalizedString(wre,
                        R.string.dialog_app_can_not_use_leitner_desc);

        TextView titleTextview = new TextView(wre);
        titleTextview.setText(titleString);
        titleTextview.setPadding(50, 50, 50, 50);
        titleTextview.setTextColor(wre.getResources().getColor(R.color.colorTextLight));
        // Gravity is parsed as an integer from the localized left_right_dir string, so the
        // alignment follows the language resources.
        titleTextview.setGravity(Integer.parseInt(getLocalizedString(wre,
                R.string.left_right_dir)));
        titleTextview.setTextSize(20);

        dialog.setCustomTitle(titleTextview);

        dialog.setTitle(titleString);
        dialog.setMessage(descriptionString);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                confirmString, new BookAccessClickListener(wre));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noString, new DialogDismissListener());
        dialog.show();
        // The message view is looked up after show, because AlertDialog builds its views when it
        // is shown.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Integer.parseInt(getLocalizedString(wre, R.string.left_right_dir)));
        messageView.setTextSize(12);
    }

    /**
     * Finishes the screen; its View parameter fits a click handler set in a layout.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Opens Google Translate for the shown word in a WebView dialog, with source language auto and
     * target fa, plus a cancel button that dismisses it.
     */
    public void showGoogleTranslate(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://translate.google.com/?sl=auto&tl=fa&text=" + currentWord.getWord());
        // A plain WebViewClient keeps link loads inside the WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        alertDialog.setView(webView);
        alertDialog.setNeutralButton(getLocalizedString(G.appContext,
                R.string.btn_cancel), new DialogDismissListener());
        alertDialog.show();
    }

}
