/*
 * Runs a quiz lesson for the current category: onCreate builds a list of PhraseEntry questions,
 * from the category's words when userRole is 0 or from Category flags and the stored
 * CategoryProgress otherwise, and shows them one per page in a ViewPager. buildAnswerMaps fills
 * the static correctAnswers, translations and hints maps, keyed by question index, and
 * submitAnswer reads them to grade the current page. A wrong answer appends that question to the
 * end of the list so it is asked again. onPageSelected resets per-question state, speaks the
 * prompt and prepares audio or video, and finishLesson records the category's state, resets words
 * to Leitner level 0 and may open a follow-up listening or reading test. Many fields are static so
 * the pager adapter and callback classes can read and change them; setupVideoPlayer needs
 * exoPlayer built first.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import model.CategoryProgress;
import model.CategoryProgress.Choice;
import model.CategoryProgress.ChoiceSet;
import model.CategoryProgress.FillBlank;
import model.CategoryProgress.MatchPair;
import model.CategoryProgress.PhraseEntry;
import model.CategoryProgress.SentencePair;
import model.Category;
import model.ReadingItem;
import model.Word;
import model.WordRepository;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import app.leitner.callbacks.CantSpeakModeClickListener;
import callbacks.HighlightTextRunnable;
import listeners.SoundCompletionListener;
import app.leitner.callbacks.WordCardBottomSheet;
import app.leitner.callbacks.LearnTestAudioCompletionListener;
import callbacks.ProgressUpdater;
import app.leitner.callbacks.PronounceButtonClickListener;
import callbacks.ScriptRunnable;
import app.leitner.callbacks.SlowSpeakRunnable;

import util.AppSettings;
import util.TextToSpeechPlayer;


import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;


import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tankery.lib.circularseekbar.CircularSeekBar;


import util.ExerciseTypes;

import app.adapter.LearnTestPagerAdapter;

public class LearnEnglishTestActivity extends BaseActivity {

    /**
     * Reading items stored for this category; when present, the type of the first one picks
     * whether the follow-up test is the listening or the reading activity.
     */
    public List<ReadingItem> categoryItems;
    public static ViewPager questionPager;
    public Realm realm;
    public LearnTestPagerAdapter pagerAdapter;
    public ProgressBar progressBar;
    public TextView completedWordsText;
    /**
     * Starts at 1 so the counter reads "1/N" on the first page. It goes up on each correct answer
     * and on each automatic skip, and submitAnswer subtracts 1 again when it computes the finish
     * percentage.
     */
    public int answeredCount = 1;
    /**
     * Set once from the starting question count. Questions appended later for repeats do not
     * change it, so the progress bar maximum stays at the starting count.
     */
    public int totalCount;
    public int currentType;
    public CardView playerCard;
    public ExoPlayer exoPlayer;
    public CircularSeekBar soundSeekBar;
    public ImageView playStateIcon;
    public LinearLayout soundControls;
    public ImageView noWifiImage;
    public SparkButton micButton;
    public ImageView micImage;
    public TextView currentTimeText, fullTimeText, wrongTitleText;
    public LinearLayout micBackground;
    public LinearLayout sparkBackground;
    public RelativeLayout pronounceLayout;
    public LinearLayout cantSpeakLayout;
    public RelativeLayout hintLayout;
    /**
     * Gate for submitAnswer: unless this is true, submitAnswer shows a toast and returns without
     * grading.
     */
    public static boolean answerSelected;
    public static LinearLayout continueButton;
    /**
     * Makes the continue button work in two steps. While false, submitAnswer grades the page; once
     * grading has run it is set true, so the next submitAnswer call moves to the next page
     * instead.
     */
    public static boolean autoAdvance;
    public TextView praiseText;
    /**
     * The user's answer for the sentence types, compared case-insensitively with correctAnswers by
     * isAnswerCorrect.
     */
    public static String userAnswer;
    /**
     * Set after a correct answer on the last page, so the next press of the continue button calls
     * finishLesson.
     */
    public boolean testComplete = false;
    public TextView continueText;
    public ArrayList praises = new ArrayList<>();
    public androidx.appcompat.app.AlertDialog dialog;
    public AlertDialog listeningDialog;
    /**
     * True while the pager shows its last page. It is recomputed on each page change from the
     * adapter count, which grows when wrong answers are re-queued.
     */
    public boolean isLastItem = false;
    public LinearLayout rightHintBox;
    public LinearLayout wrongHintBox;
    public LinearLayout rightAnswerBox;
    public LinearLayout rightTranslationBox;
    public LinearLayout wrongTranslationBox;
    public TextView wrongAnswerText;
    public TextView rightAnswerText;
    public TextView wrongHintText;
    public TextView rightHintText;
    /**
     * Remembers whether the last graded answer was wrong, so the hint button slides out when the
     * pager moves on.
     */
    public boolean lastWasWrong = false;
    public TextView rightTranslationText;
    public TextView wrongTranslationText;
    public TextView wrongTranslationTitle;
    public TextView rightTranslationTitle;
    public LinearLayout wrongAnswerBox;
    /**
     * Index of the question on screen. It is the key into every index-keyed map and into
     * questions.
     */
    public static int currentIndex;
    /**
     * The lesson's question list. It grows during the lesson, because each wrong answer appends
     * its question again.
     */
    public static ArrayList<PhraseEntry> questions;
    /**
     * Text typed into the blank of a fill-in question, read by matchesAnyAnswer and fillBlank.
     */
    public static String fillText;
    /**
     * Marks an answer text that holds several answers; only the text before it is spoken or
     * compared.
     */
    public String separator = "@@";
    /**
     * Lowercase words of the current pronunciation question, taken from wordsByIndex; it is null
     * for pages of other types.
     */
    public List<String> wordList = new ArrayList<>();
    public boolean hasQuestions = false;
    public boolean isPlaying = false;
    public MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, kept by the seek buttons and reset to 0 whenever
     * setupSoundPlayer runs.
     */
    public double playbackPosition;
    /**
     * Seek steps in milliseconds for the forward and backward buttons.
     */
    public int seekStep = 5000;
    public int rewindStep = 5000;
    /**
     * Answer for choice questions. It is compared with the stored correct-choice index, so it must
     * hold that index as text.
     */
    public static String typedAnswer = "";
    /**
     * Recognized speech, compared with the listening script for the spoken-answer type.
     */
    public static String spokenAnswer = "";
    /**
     * These three maps are keyed by question index. buildAnswerMaps rebuilds translations and
     * correctAnswers from scratch, but hints is created only in onCreate and is overwritten entry
     * by entry.
     */
    public static HashMap translations;
    public static HashMap correctAnswers;
    public static HashMap hints;
    /**
     * WebView and its HTML per question index. After a correct answer on a type-11 question,
     * submitAnswer runs the script text before the "<script>" tag into that WebView.
     */
    public static HashMap<Integer, WebView> webViews;
    public static HashMap webViewStates;
    public static HashMap<Integer, String> htmlScripts;
    public static HashMap<Integer, org.apmem.tools.layouts.FlowLayout> pendingViews = new HashMap<>();
    /**
     * Handler that runs progressUpdater while a sound file plays; the play button replaces it with
     * a new one on each start.
     */
    public Handler handler = new Handler();
    public ProgressUpdater progressUpdater;
    public LinearLayout rightAnswerPanel;
    public SpeechRecognizer recognizer = null;
    /**
     * Question index to its list of lowercase words, built in onCreate only for pronunciation
     * questions.
     */
    public HashMap wordsByIndex = new HashMap<>();
    public HashMap<Integer, String> normalizedByIndex = new HashMap<>();
    public HashMap choiceMap = new HashMap<>();


    /**
     * Bridge object for a WebView's JavaScript. showWordPopUp gets a tapped word and tries, in
     * order, the exact lowercase text with digits and the characters :;.?! removed, then an "ies"
     * ending turned into "y", then each suffix in BaseActivity.wordSuffixes cut off. Example:
     * "Studies2." becomes "studies"; if that has no entry, it tries "study". A bottom sheet opens
     * for the word found, otherwise a toast says nothing matched.
     */
    public final class WordPopUpBridge {
        @JavascriptInterface
        public void showWordPopUp(String verbId) {
            // Cleared first so that an id left over from an earlier tap cannot open the sheet when
            // this lookup finds nothing.
            WordRepository.selectedWordId = 0;
            String word = verbId.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            // Opens its own Realm instance, because Realm instances belong to the thread that
            // opened them and JavaScript interface calls arrive on a WebView thread, not the main
            // thread.
            Realm myRealm = Realm.getDefaultInstance();
            try {
                RealmQuery wordRealmQuery = myRealm.where(Word.class);
                // Case.SENSITIVE works here because the text has already been lowercased.
                wordRealmQuery.equalTo("word", word, Case.SENSITIVE);
                Word wordModel = (Word) wordRealmQuery.findFirst();
                if (wordModel != null) {
                    WordRepository.selectedWordId = wordModel.getId();
                } else if (word.endsWith("ies")) {
                    String singular = word.substring(0, word.length() - 3) + "y";
                    RealmQuery wordRealmQuery2 = myRealm.where(Word.class);
                    wordRealmQuery2.equalTo("word", singular, Case.SENSITIVE);
                    // When the singular form has no entry either, findFirst yields null and the
                    // exception from getId falls into the catch block, which shows the same
                    // no-match toast.
                    WordRepository.selectedWordId = ((Word) wordRealmQuery2.findFirst()).getId();
                } else {
                    // Each known suffix that ends the word is cut from its end and tried
                    // as a stem; the first stem found wins.
                    for (int i = 0; i < BaseActivity.wordSuffixes.length; i++) {
                        if (word.endsWith(BaseActivity.wordSuffixes[i])) {
                            String stem = word.substring(0, word.length() - BaseActivity.wordSuffixes[i].length());
                            RealmQuery wordRealmQuery2 = myRealm.where(Word.class);
                            wordRealmQuery2.equalTo("word", stem, Case.SENSITIVE);
                            Word wordModel2 = (Word) wordRealmQuery2.findFirst();
                            if (wordModel2 != null) {
                                WordRepository.selectedWordId = wordModel2.getId();
                                break;
                            }
                        }
                    }

                }

                // Ids above zero come only from a successful lookup, since the id was reset to 0
                // at the start.
                if (WordRepository.selectedWordId > 0) {
                    WordCardBottomSheet addToCartBottomSheet = new WordCardBottomSheet();
                    addToCartBottomSheet.show(getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                // Runs on every path, including the exception path, so the per-call instance is
                // always closed.
                myRealm.close();
            }
        }
    }

    @Override
    public final void setOnline() {
        isOnline = true;
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setOffline() {
        isOnline = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showDownloadAppDialog() {
        androidx.appcompat.app.AlertDialog downloadDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

        String positiveBtnText = BaseActivity.getLocalizedString(this, R.string.btn_accept);
        String negativeBtnText = BaseActivity.getLocalizedString(this, R.string.btn_cancel);

        String title = BaseActivity.getLocalizedString(this, R.string.dialog_download_GoogleApp_app_title);
        String message = BaseActivity.getLocalizedString(this, R.string.dialog_download_GoogleApp_app_desc);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(getResources().getColor(R.color.colorTextLight));
        titleView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this, R.string.left_right_dir)));
        titleView.setTextSize(Float.parseFloat("20"));
        downloadDialog.setCustomTitle(titleView);

        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);

        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnText, new AcceptDownloadListener());
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText, new CancelDownloadListener());

        downloadDialog.show();

        // The message view is looked up only after show(), once the dialog has built its content
        // views.
        TextView textView = (TextView) downloadDialog.findViewById(android.R.id.message);
        textView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this, R.string.left_right_dir)));
        textView.setTextSize(Float.parseFloat("12"));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_english_test);
        realm = Realm.getDefaultInstance();
        toolbarLayout.setVisibility(View.GONE);
        questions = new ArrayList();
        currentIndex = 0;
        webViews = new HashMap<>();
        webViewStates = new HashMap<>();
        htmlScripts = new HashMap<>();
        autoAdvance = false;
        answerSelected = false;
        userAnswer = "";
        correctAnswers = new HashMap<>();
        hints = new HashMap<>();
        wrongAnswerBox = (LinearLayout) findViewById(R.id.linear_wrongAnswer);
        wrongHintBox = (LinearLayout) findViewById(R.id.linear_wrongAnswerHint);
        rightAnswerPanel = (LinearLayout) findViewById(R.id.linear_rightAnswer);
        rightHintBox = (LinearLayout) findViewById(R.id.linear_rightAnswerHint);
        rightAnswerBox = (LinearLayout) findViewById(R.id.linear_rightAnswerBox);
        rightTranslationBox = (LinearLayout) findViewById(R.id.linear_rightAnswerTranslationBox);
        wrongTranslationBox = (LinearLayout) findViewById(R.id.linear_wrongAnswerTranslationBox);
        continueButton = (LinearLayout) findViewById(R.id.linear_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer(false);
            }
        });
        continueText = (TextView) findViewById(R.id.txt_continue);
        wrongAnswerText = (TextView) findViewById(R.id.txt_wrongAnswer);
        wrongHintText = (TextView) findViewById(R.id.txt_wrongAnswerHint);
        wrongTitleText = (TextView) findViewById(R.id.txt_wrongAnswerTitle);
        rightAnswerText = (TextView) findViewById(R.id.txt_rightAnswer);
        rightHintText = (TextView) findViewById(R.id.txt_rightAnswerHint);
        praiseText = (TextView) findViewById(R.id.txt_rightAnswerTitle);
        rightTranslationText = (TextView) findViewById(R.id.txt_rightAnswerTranslation);
        wrongTranslationText = (TextView) findViewById(R.id.txt_wrongAnswerTranslation);
        wrongTranslationTitle = (TextView) findViewById(R.id.txt_wrongAnswerTranslationTitle);
        rightTranslationTitle = (TextView) findViewById(R.id.txt_rightAnswerTranslationTitle);
        pronounceLayout = (RelativeLayout) findViewById(R.id.relative_pronounce);
        cantSpeakLayout = (LinearLayout) findViewById(R.id.linear_cantSpeak);
        playerCard = (CardView) findViewById(R.id.card_player);
        hintLayout = (RelativeLayout) findViewById(R.id.relative_hint);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LearnEnglishLessonHints.class);
                startActivity(intent);
            }
        });
        CategoryProgress categoryProgress = null;
        // For userRole 0, the text after the first "c" in the category id picks the exercise set.
        // Example: "12c4" gives "4", the example-sentence choice test. An id with no "c" gives ""
        // and falls to the default mixed choices.
        if (BaseActivity.userRole == 0) {
            List<Word> categoryWordList = WordRepository.findWords(LearnEnglishCategoriesActivity.currentCategoryId);
            String smallUnitId = "";
            if (LearnEnglishCategoriesActivity.currentCategoryId.contains("c")) {
                smallUnitId = LearnEnglishCategoriesActivity.currentCategoryId.substring(LearnEnglishCategoriesActivity.currentCategoryId.indexOf("c") + 1, LearnEnglishCategoriesActivity.currentCategoryId.length());
            }
            switch (smallUnitId) {
                case "1":
                    // Choice questions need four words for one answer and three distractors, so
                    // small word lists are topped up from the parent category first.
                    padChoices(categoryWordList);
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildMixedItems(categoryWordList), "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
                case "2":
                    // Passing 3 makes buildHintItems pair every word with its meaning in one
                    // matching entry.
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, new ArrayList<CategoryProgress.PhraseEntry>(Arrays.asList(buildHintItems(categoryWordList, 3))), "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
                case "3":
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildQuestions(1, categoryWordList), "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
                case "4":
                    padChoices(categoryWordList);
                    ArrayList<PhraseEntry> phraseEntryList = new ArrayList<>();
                    for (Word wordModel : categoryWordList) {
                        String example = wordModel.getExamples();
                        String meaning = wordModel.getExampleTranslations();
                        if (example.trim().equals("")) {
                            continue;
                        }
                        // Examples and their translations are stored one per line and matched by
                        // line position. \R splits on any line break, and the shorter list sets
                        // the number of pairs, so unmatched extra lines are dropped.
                        List<String> examples = Arrays.asList(example.split("\\R"));
                        List<String> meanings = Arrays.asList(meaning.split("\\R"));

                        int smallestLength = Math.min(examples.size(), meanings.size());

                        for (int i = 0; i < smallestLength; i++) {
                            String exampleText = G.removeTags(examples.get(i)).trim();
                            String meaningText = G.removeTags(G.cleanSentence(meanings.get(i), true)).trim();
                            if (!exampleText.trim().equals("")) {
                                // Serial 1 builds a blank-filling choice from the sentence: the
                                // highlighted word becomes the answer and is replaced by "...." in
                                // the prompt.
                                phraseEntryList.add(LearnEnglishTestActivity.buildChoiceItem(wordModel, categoryWordList, 1, exampleText, meaningText));
                            }
                        }
                    }
                    Collections.shuffle(phraseEntryList);
                    ArrayList<PhraseEntry> shuffledEntries = new ArrayList<>(phraseEntryList);
                    // buildChoiceItem returns null for words stored as the literal "null"; those
                    // entries are removed here, after the shuffle.
                    shuffledEntries.removeAll(Collections.singleton(null));
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, shuffledEntries, "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
                case "5":
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildQuestions(2, categoryWordList), "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
                default:
                    categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildMixedItems(categoryWordList), "", new ArrayList<CategoryProgress.PhraseEntry>());
                    break;
            }
        } else {
            int userCategory = Category.parseId(LearnEnglishCategoriesActivity.currentCategoryId);
            Category category = Category.find(userCategory);
            // For other roles, the category's choiceTest and sentenceTest flags decide whether
            // generated items go before the stored progress items. When neither flag is 1, the
            // stored CategoryProgress is used as it is and may be null, which leaves questions
            // empty.
            if (category.choiceTest == 1 || category.sentenceTest == 1) {
                ArrayList<PhraseEntry> finalItems = new ArrayList<>();
                int choice = category.choiceTest;
                int sentence = category.sentenceTest;
                List<Word> wordList = WordRepository.findWords(LearnEnglishCategoriesActivity.currentCategoryId);
                ArrayList<PhraseEntry> introItems = new ArrayList<>();
                if (choice == 1) {
                    introItems.addAll(buildMixedItems(wordList));
                    ArrayList<PhraseEntry> hintItems = new ArrayList<PhraseEntry>(Arrays.asList(buildHintItems(wordList, 3)));
                    introItems.addAll(hintItems);
                }
                if (sentence == 1) {
                    introItems.addAll(LearnEnglishTestActivity.buildQuestions(2, wordList));
                }
                finalItems.addAll(introItems);
                if (CategoryProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId) != null) {
                    finalItems.addAll(((CategoryProgress) CategoryProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId)).getItems());
                }
                // Drops null entries that came from the stored list.
                finalItems.removeAll(Collections.singleton(null));
                categoryProgress = new CategoryProgress(LearnEnglishCategoriesActivity.currentCategoryId, finalItems, "", new ArrayList<CategoryProgress.PhraseEntry>());
            } else {
                categoryProgress = (CategoryProgress) CategoryProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
            }

        }
        if (categoryProgress != null) {
            questions = categoryProgress.getItems();
        }
        categoryItems = (List<ReadingItem>) ReadingItem.itemsByCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);
        if (categoryItems != null) {
            // For the listening role, the follow-up test exists only if the first reading item has
            // questions; for any other role, having reading items is enough.
            if (BaseActivity.userRole == Category.TYPE_LISTENING)
                hasQuestions = categoryItems.get(0).questions.size() > 0;
            else
                hasQuestions = true;
        }
        // With no questions, the lesson is skipped: either the follow-up test opens directly or a
        // toast reports an empty lesson. In both cases this activity finishes and setup stops
        // here.
        if (LearnEnglishTestActivity.questions.size() == 0) {
            if (hasQuestions) {
                Intent intent = null;
                switch (ExerciseTypes.ordinal(categoryItems.get(0).type)) {
                    case 0:
                        intent = new Intent(this, ListeningTestActivity.class);
                        break;
                    case 1:
                        intent = new Intent(this, ReadingTestActivity.class);
                        break;
                }
                intent.putExtra("categoryId", LearnEnglishCategoriesActivity.currentCategoryId + "");
                startActivity(intent);
            } else {
                Toast.makeText(this, "!!!!!!!!this lesson is empty!!!!!!!", Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }
        currentType = ((PhraseEntry) questions.get(0)).type;
        // For these sentence types, when the question has no audio or video of its own, the
        // sentence is read aloud by text to speech after the default delay.
        if ((currentType == 7 || currentType == 9 || currentType == 7)
                && !((PhraseEntry) questions.get(0)).hasAudio && !((PhraseEntry) questions.get(0)).hasVideo) {
            BaseActivity.postDelayedDefault(((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence);
        }
        // The pronounce and "can't speak" buttons are shown only for types 5 and 4.
        if (currentType == 5 || currentType == 4) {
            pronounceLayout.setVisibility(View.VISIBLE);
            cantSpeakLayout.setVisibility(View.VISIBLE);
        } else {
            pronounceLayout.setVisibility(View.GONE);
            cantSpeakLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        completedWordsText = (TextView) findViewById(R.id.txt_completedWords);
        totalCount = questions.size();
        // A one-question lesson starts on its last page, because onPageSelected does not fire for
        // the initial page.
        if (totalCount == 1)
            isLastItem = true;
        progressBar.setMax(totalCount);
        progressBar.setProgress(answeredCount);
        completedWordsText.setText(answeredCount + "/" + questions.size());
        currentType = ((PhraseEntry) questions.get(0)).type;
        // Must run before the first grading, since submitAnswer and isAnswerCorrect read the maps
        // by index.
        buildAnswerMaps();

        // Pre-build word lists for the pronunciation questions
        for (int i = 0; i < questions.size(); i++) {
            boolean b = false;
            String original = "";

            PhraseEntry phrase = (PhraseEntry) questions.get(i);
            switch (ExerciseTypes.ordinal(phrase.type)) {
                case 3:
                case 4:
                    b = true;
                    original = phrase.sentencePair.sentence.toLowerCase();
                    break;
                default:
                    break;
            }

            if (b) {
                ArrayList<String> modified = new ArrayList<>();
                String[] sentence;
                // The lowercased sentence is cleaned and normalized before splitting on single
                // spaces, so the word list follows whatever G.normalizeAnswer keeps.
                String mod = G.normalizeAnswer(G.cleanSentence(original, false));
                sentence = mod.split(" ");
                for (String word : sentence) {
                    modified.add(word);
                }
                ArrayList<String> lowCase = new ArrayList<>();
                for (String w : modified)
                    lowCase.add(w.toLowerCase());
                wordsByIndex.put(i, lowCase);
                // Keeps the whole normalized sentence as well, under the same index.
                String joined = G.normalizeSentence(original);
                normalizedByIndex.put(i, joined);
            }

        }

        noWifiImage = (ImageView) findViewById(R.id.img_noWifi);
        continueText = (TextView) findViewById(R.id.txt_continue);
        micButton = (SparkButton) findViewById(R.id.sparkButton_microphone);
        // The microphone spark button starts disabled and not clickable.
        micButton.setClickable(false);
        micButton.setEnabled(false);
        micButton.setAnimationSpeed(2.0f);
        sparkBackground = (LinearLayout) findViewById(R.id.linear_sparkBackground);
        micBackground = (LinearLayout) findViewById(R.id.linear_micBackground);
        micImage = (ImageView) findViewById(R.id.img_microphone);

        pronounceLayout.setOnClickListener(new PronounceButtonClickListener(LearnEnglishTestActivity.this));
        cantSpeakLayout.setOnClickListener(new CantSpeakModeClickListener(LearnEnglishTestActivity.this));
        // Word list for the first page, set here because onPageSelected does not run for page 0.
        wordList = (List) wordsByIndex.get(0);
        pagerAdapter = new LearnTestPagerAdapter(LearnEnglishTestActivity.this);
        questionPager = (ViewPager) findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        questionPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so the pages next to the current one keep their
        // state.
        questionPager.setOffscreenPageLimit(1);

        questionPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard(BaseActivity.currentActivity);
                LearnEnglishTestActivity.setAnswerSelected(false);

                // The adapter count grows when wrong answers are re-queued, so the last-page test
                // uses the live count, not totalCount.
                if (questionPager.getAdapter().getCount() - 1 == position) {
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }
                currentIndex = position;
                currentType = ((PhraseEntry) questions.get(currentIndex)).type;
                if ((currentType == 7 || currentType == 9 || currentType == 7)
                        && !((PhraseEntry) questions.get(position)).hasAudio && !((PhraseEntry) questions.get(position)).hasVideo) {
                    BaseActivity.postDelayedDefault(((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence);
                }

                if (currentType == 5 || currentType == 4) {
                    pronounceLayout.setVisibility(View.VISIBLE);
                    cantSpeakLayout.setVisibility(View.VISIBLE);
                } else {
                    pronounceLayout.setVisibility(View.GONE);
                    cantSpeakLayout.setVisibility(View.GONE);
                }
                autoAdvance = false;
                userAnswer = "";
                continueText.setText(BaseActivity.getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));
                Techniques animationSlideOutDown = Techniques.SlideOutDown;
                YoYo.with(animationSlideOutDown).delay(100).duration(200).playOn(rightAnswerPanel);
                YoYo.with(animationSlideOutDown).delay(100).duration(200).playOn(wrongAnswerBox);
                progressBar.setProgress(answeredCount);
                completedWordsText.setText(answeredCount + "/" + totalCount);
                // The 300 ms delay matches the slide-out animation (100 ms delay + 200 ms
                // duration), so a new praise text is picked only after the right-answer panel has
                // left the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Collections.shuffle(praises);
                        praiseText.setText((String) praises.get(0));
                    }
                }, 300);
                wordList = (List) wordsByIndex.get(currentIndex);

                // When pronunciation tests are turned off in settings, pronunciation pages are
                // skipped: submitAnswer(true) counts them and moves on, and on the last page the
                // lesson ends instead.
                if (!AppSettings.pronunciationTestsEnabled) {
                    if (currentType == 5 || currentType == 4) {
                        if (!isLastItem) {
                            submitAnswer(true);
                            return;
                        }
                        finishLesson();
                    }
                }
                if (!((PhraseEntry) questions.get(currentIndex)).silent) {
                    speakQuestion();
                }
                if (((PhraseEntry) questions.get(currentIndex)).hasAudio) {
                    soundControls.setVisibility(View.VISIBLE);
                } else {
                    soundControls.setVisibility(View.GONE);
                }
                // Video is set up before sound. setupSoundPlayer hides the player card when the
                // question has no video, and hides the sound controls when it has.
                setupVideoPlayer();
                setupSoundPlayer();
            }

            @Override
            public void onPageScrolled(int i0, float v, int i1) {
            }
        });
        // Praises must be loaded before the first shuffle and read; an empty list would fail on
        // get(0).
        loadPraises();
        Collections.shuffle(praises);
        praiseText.setText((String) praises.get(0));
        if (!((PhraseEntry) questions.get(currentIndex)).silent) {
            speakQuestion();
        }

        // Runs after the first page is set up. The ExoPlayer is built after setupSoundPlayer but
        // before setupVideoPlayer, which calls stop() on it at once.
        BaseActivity.saveReviewedBook();
        setupSoundPlayer();
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        exoPlayer = playerBuilder.build();
        setupVideoPlayer();
    }

    public void close(View v) {
        finish();
    }

    /**
     * Builds one multiple-choice entry for word, with up to three distractors drawn at random from
     * pool. serialt picks the prompt: 1 uses the sentence s1 with its highlighted word blanked
     * out, 2 the word's meaning, 3 the word itself without a progress bar, and 4 the description
     * without its colored spans. s2 is stored as the entry's translation.
     */
    public static CategoryProgress.PhraseEntry buildChoiceItem(Word word, List<Word> pool, int serialt, String s1, String s2) {
        // keep the word and three other random words
        ArrayList<Word> choiceWords = new ArrayList<>(pool);
        // Computed before the word is removed, so what remains is three other words. Example: a
        // pool of 10 gives 6; after removing the word 9 remain, dropping 6 leaves 3, and adding
        // the word back makes 4. A pool under 4 gives a negative count, so no words are dropped.
        int extraCount = choiceWords.size() - 4;
        choiceWords.remove(word);
        Collections.shuffle(choiceWords);
        for (int i = 0; i < extraCount; i++) {
            choiceWords.remove(0);
        }
        choiceWords.add(word);
        String s = "";
        String question = word.getWord();
        String ss = word.getWord();
        // Returns null for words stored as the literal text "null"; every caller strips nulls from
        // its list.
        if (ss.equals("null"))
            return null;
        Boolean hasProgressBar = true;
        if (serialt == 1) {
            // Takes the text of the first span whose inline color matches this pattern, removes
            // inner tags and all Latin and Extended Arabic-Indic digits, and uses it as the
            // answer. Then every occurrence of it in the sentence is replaced by "....", tags are
            // stripped and HTML entities are decoded to build the prompt.
            Matcher matcher = Pattern.compile("color:#[89abcdf][0-9a-f]{5}[^>]*>(.*?)</span>").matcher(s1);
            if (matcher.find()) {
                question = matcher.group(1).replaceAll("<[^>]*>", "");
                question = question.replaceAll("[0-9\u06f0-\u06f9]", "").trim();
            }
            else{
                question = "";
            }
            question = G.normalizeText(question);
            ss = G.normalizeText(s1);
            s = Html.fromHtml(s1.replace(question,"....").replaceAll("\\<[^>]*>","")).toString();
        }
        if (serialt == 2) {
            s = word.getMeaning().trim();
        }
        if (serialt == 3) {
            s = word.getWord().trim();
            hasProgressBar = false;
        }
        if (serialt == 4) {
            s = word.getDescription();
            // Removes spans with these two background colors, together with their text, before
            // stripping the remaining tags for the prompt.
            s = s.replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "");
            s = s.replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "");
            s = Html.fromHtml(s.trim().replaceAll("\\<[^>]*>","")).toString();
        }
        List<Choice> choices = new ArrayList<>();
        // The correct choice is added first, then the distractors in shuffled order. The answer
        // text follows answerText: for serial 1 it is the extracted highlighted word.
        choices.add(new Choice(answerText(word, serialt, question), word.getSound(), true));
        // add three random choices
        List<Word> otherWords = new ArrayList<>(choiceWords);
        otherWords.remove(word);
        Collections.shuffle(otherWords);
        for (int i = 0; i < otherWords.size(); i++) {
            Word choiceWord = otherWords.get(i);
            choices.add(new Choice(answerText(choiceWord, serialt, choiceWord.getWord()), choiceWord.getSound(), false));
        }

        // Passes 1 in this slot when the pool has fewer than four words, and 0 otherwise.
        CategoryProgress.ChoiceSet choiceSet = new CategoryProgress.ChoiceSet(s, ss, "", null, pool.size() < 4 ? 1 : 0, false, false, hasProgressBar, choices, "");
        return new CategoryProgress.PhraseEntry(choiceSet, "", false, "", false, s2);
    }
    /**
     * Picks the text shown on a choice from serialt: 1 keeps s unchanged, 3 gives the meaning, and
     * 2, 4 and any other value give the word. Example: with serialt 2 the prompt is the meaning
     * and each choice is a word; with serialt 3 it is the other way round.
     */
    public static String answerText(Word word, int serialt, String s) {
        switch (serialt - 1) {
            case 0:
                break;
            case 1:
                s = word.getWord().trim();
                break;
            case 2:
                s = word.getMeaning().trim();
                break;
            case 3:
                s = word.getWord().trim();
                break;
            default:
                s = word.getWord().trim();
                break;
        }
        return s;
    }
    /**
     * Turns the example sentences of every word into sentence questions: t = 2 builds type 6
     * entries in file order, t = 1 builds type 7 entries shuffled within each word. Any other t
     * gives an empty list. Words whose examples are null or the text "null" are skipped.
     */
    public static ArrayList buildQuestions(int t, List<Word> where) {

        ArrayList<CategoryProgress.PhraseEntry> merged = new ArrayList();
        ArrayList orders = new ArrayList();
        ArrayList items = new ArrayList();
        CategoryProgress.PhraseEntry itm;
        List<CategoryProgress.PhraseEntry> readingItems;

        for (Word w : where) {
            if (w.getExamples() == null) {
                continue;
            }
            if (w.getExamples().equals("null")) {
                continue;
            }
            if (t == 2) {
                readingItems = new ArrayList<>();
                String meanings = w.getExampleTranslations();
                String examples = w.getExamples();

                if (meanings == null || examples == null) {
                    readingItems = Collections.emptyList();
                } else {
                    // Examples and translations are paired by line position and limited to the
                    // shorter list. A pair is skipped when its cleaned translation is empty or
                    // "null", and periods are stripped from the example.
                    List<String> meaningList = Arrays.asList(meanings.split("\\R"));
                    List<String> exampleList = Arrays.asList(examples.split("\\R"));

                    int size = Math.min(meaningList.size(), exampleList.size());
                    for (int i = 0; i < size; i++) {
                        String meaning = G.cleanSentence(G.cleanMeaning(G.removeTags(meaningList.get(i))), true).trim();
                        String example = G.cleanSentence(G.removeTags(exampleList.get(i)), false).replaceAll("\\.", "").trim();

                        if (meaning.equals("null") || meaning.equals("")) {
                            continue;
                        }

                        meaning = meaning.trim();
                        example = example.trim();
                        // The translation goes into the first argument and the example sentence
                        // into the second.
                        CategoryProgress.SentencePair sentencePair = new CategoryProgress.SentencePair(meaning, example, "", "");
                        itm = new CategoryProgress.PhraseEntry(sentencePair, 6, "", false, "", false);
                        readingItems.add(itm);
                    }
                }
                items.addAll(new ArrayList<>(readingItems));
            } else if (t == 1) {
                readingItems = new ArrayList<>();
                String meanings = w.getExampleTranslations();
                String examples = w.getExamples();
                if (meanings == null || examples == null) {
                    readingItems = Collections.emptyList();
                } else {
                    List<String> meaningList = Arrays.asList(meanings.split("\\R"));
                    List<String> exampleList = Arrays.asList(examples.split("\\R"));

                    int size = Math.min(meaningList.size(), exampleList.size());
                    for (int i = 0; i < size; i++) {
                        String meaning = G.cleanSentence(G.cleanMeaning(G.removeTags(meaningList.get(i))), true).trim();
                        String example = G.cleanSentence(G.removeTags(exampleList.get(i)), false).replaceAll("\\.", "").trim();

                        if (meaning.equals("null") || meaning.equals("")) {
                            continue;
                        }

                        meaning = meaning.trim();
                        example = example.trim();
                        CategoryProgress.SentencePair sentencePair = new CategoryProgress.SentencePair(meaning, example, "", "");
                        itm = new CategoryProgress.PhraseEntry(sentencePair, 7, "", false, "", false);
                        readingItems.add(itm);
                    }
                    Collections.shuffle(readingItems);
                }
                items.addAll(new ArrayList<>(readingItems));
            }
        }

        orders.removeAll(Collections.singleton(null));
        Collections.shuffle(orders);
        items.removeAll(Collections.singleton(null));
        Collections.shuffle(orders);

        merged.addAll(orders);
        merged.addAll(items);
        return merged;
    }

    /**
     * Returns up to two choice questions per word: for every word a serial 3 item (word as prompt,
     * meanings as choices) and a serial 2 item (meaning as prompt, words as choices). Each group
     * is shuffled on its own, and the serial 3 group comes first. Null entries from "null" words
     * are removed.
     */
    public static ArrayList buildMixedItems(List<Word> where) {
        ArrayList<CategoryProgress.PhraseEntry> choices = new ArrayList();
        int t = 2;
        CategoryProgress.PhraseEntry itm;
        for (Word w : where) {
            itm = buildChoiceItem(w, where, t, "", "");
            choices.add(itm);
        }
        Collections.shuffle(choices);
        ArrayList<CategoryProgress.PhraseEntry> choices2 = new ArrayList();
        int t2 = 3;
        for (Word w : where) {
            itm = buildChoiceItem(w, where, t2, "", "");
            choices2.add(itm);
        }
        Collections.shuffle(choices2);
        ArrayList<CategoryProgress.PhraseEntry> mergedChoices = new ArrayList();

        mergedChoices.addAll(choices2);
        mergedChoices.addAll(choices);
        mergedChoices.removeAll(Collections.singleton(null));
        return mergedChoices;
    }

    /**
     * Packs every word into a single matching entry of word and definition pairs. thesaurus 3 uses
     * the meaning, and 4 uses the description without its colored spans, skipping words whose
     * description ends up empty or "null". Any other value pairs each word with an empty
     * definition.
     */
    public static CategoryProgress.PhraseEntry buildHintItems(List<Word> where, int thesaurus) {
        ArrayList<CategoryProgress.MatchPair> pairs = new ArrayList();
        for (Word w : where) {
            String definition = "";
            switch (thesaurus - 1) {
                case 2:
                    definition = w.getMeaning();
                    break;
                case 3:
                    definition = w.getDescription();
                    definition = definition.replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "");
                    definition = definition.replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "");
                    if (definition.equals("null") || definition.trim().equals(""))
                        continue;
                    break;
            }
            CategoryProgress.MatchPair matchPair = new CategoryProgress.MatchPair(w.getWord(), definition);
            pairs.add(matchPair);
        }
        pairs.removeAll(Collections.singleton(null));
        CategoryProgress.PhraseEntry result = new CategoryProgress.PhraseEntry(pairs, 0, "", "", "", false, "", false);
        return result;
    }
    /**
     * Case-insensitive full-string comparison of userAnswer with the stored answer. An entry for
     * currentIndex must exist, or the call fails.
     */
    public static boolean isAnswerCorrect() {
        return userAnswer.toLowerCase().equals(((String) correctAnswers.get(currentIndex)).toLowerCase());
    }


    /**
     * Reads the correct answer slowly after 400 ms. For type 7 it is first cut at the separator or
     * has its single letters joined, then only the text before the first "00" is spoken.
     */
    public void slowSpeak(View v) {
        String ans = (String) correctAnswers.get(currentIndex);
        if (currentType == 7)
            ans = prepareSpeech(ans);
        ans = firstSegment(ans);
        BaseActivity.handler = new Handler();
        BaseActivity.handler.postDelayed(new SlowSpeakRunnable(ans), 400);
    }

    /**
     * Same preparation as slowSpeak, but at the default speed and delay.
     */
    public void speak(View v) {
        String ans = (String) correctAnswers.get(currentIndex);
        if (currentType == 7)
            ans = prepareSpeech(ans);
        ans = firstSegment(ans);
        BaseActivity.postDelayedDefault(ans);
    }

    public void speakChoicesQuestion(View v) {
        BaseActivity.postDelayedDefault(((PhraseEntry) questions.get(currentIndex)).choiceSet.question);
    }

    public void speakFillInTheBlanksQuestion(View v) {
        BaseActivity.postDelayedDefault(((PhraseEntry) questions.get(currentIndex)).getFillBlank().sentence);
    }


    /**
     * Turns an answer into speakable text. A multi-answer text is cut before "@@" and returned as
     * is. Otherwise, if every space-separated part has at most one character, the spaces are
     * removed, so "c a t" becomes "cat" while "a cat" stays unchanged.
     */
    public final String prepareSpeech(String s) {
        if (s.indexOf(separator) > -1) // multiple answers
            return s.substring(0, s.indexOf(separator));
        // if every part is a single letter, join the letters
        String[] characters = s.trim().split(" ");
        boolean onlyLetters = true;
        for (String character : characters) {
            if (character.trim().length() > 1) {
                onlyLetters = false;
            }
        }
        if (onlyLetters) {
            s = s.replaceAll(" ", "");
        }
        return s;
    }

    /**
     * Refills the praise list in the app language: a Persian list when the language is "fa", an
     * English list otherwise. It is called on create and on every resume, so callers must shuffle
     * again afterwards.
     */
    public final void loadPraises() {
        praises = new ArrayList();
        if (AppSettings.language.equals("fa")) {
            praises.add("آفرین !");
            praises.add("مرحبا !");
            praises.add("عالی بود !");
            praises.add("گل کاشتی !");
        } else {
            praises.add("Awesome !");
            praises.add("Great !");
            praises.add("Cool !");
            praises.add("Excellent !");
            praises.add("Well done !");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TextToSpeechPlayer engine = BaseActivity.speechEngine;
        if (engine != null) {
            engine.player.stop();
        }
        LearnEnglishCategoriesActivity.isCaredScrollOnLeave = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        ExoPlayer player = exoPlayer;
        if (player != null) {
            player.release();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        wrongTitleText.setText(BaseActivity.getLocalizedString(this, R.string.activity_learn_english_incorrect_txt));
        loadPraises();
        checkSpeechRecognition();
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.speechLanguage);
        if (!BaseActivity.isSpeechRecognitionAvailable) {
            micImage.setImageResource(R.drawable.ic_microphone_disabled);
        } else {
            micImage.setImageResource(R.drawable.ic_microphone);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            isPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Ends the lesson. The category and its parent get one of two state strings, chosen by whether
     * the stored progress has type 5 or 4 items and whether tests are enabled. Each word of the
     * category whose recorded level is -1 or 0 is written back with Leitner level 0 and nextReview
     * 0. If reading items have questions, the matching test activity opens, and then this activity
     * finishes.
     */
    public final void finishLesson() {
        boolean showQuestions = false;

        CategoryProgress categoryProgress = (CategoryProgress) CategoryProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
        if (categoryProgress != null) {
            ArrayList db = new ArrayList<PhraseEntry>(categoryProgress.items);
            // Looks for a pronunciation item (type 5 or 4) in the stored progress; the first one
            // found ends the search.
            if (db.size()!=0){
                for (int i = 0; i < db.size(); i++) {
                    if (((PhraseEntry) db.get(i)).type == 5
                            || ((PhraseEntry) db.get(i)).type == 4) {
                        showQuestions = true;
                        break;
                    }
                }
            }

        }
        if (showQuestions && !LearnEnglishCategoriesActivity.testsEnabled){
            AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId, "np-t-f");
            AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.parentCategoryId, "np-t-f");
        }else{
            AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId, "t-f");
            AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.parentCategoryId, "t-f");
        }
        saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
        List<Word> finishedWords = WordRepository.findWords(LearnEnglishCategoriesActivity.currentCategoryId);
        for (Word wordModel : finishedWords) {
            if (wordModel == null) {
                continue;
            }
            // Every word needs an entry in wordLevels, since the unboxing here fails on null.
            // Words that already have another level are left untouched.
            if (((Integer) WordRepository.wordLevels.get(wordModel.getId())).intValue() != -1
                    && ((Integer) WordRepository.wordLevels.get(wordModel.getId())).intValue() != 0) {
                continue;
            }
            // Each word is saved in its own transaction as a rebuilt Word, so only the fields
            // passed to the constructor and the two reset values are written.
            realm.beginTransaction();
            Word wordModelFinal = new Word(wordModel.getId(), wordModel.getWord(), wordModel.getMeaning(), wordModel.getPronunciation(), wordModel.getExamples(), wordModel.getExampleTranslations(), wordModel.getCategoryId(), wordModel.getDescription());
            wordModelFinal.leitnerLevel = 0;
            wordModelFinal.nextReview = 0L;
            WordRepository.wordLevels.put(wordModelFinal.id, wordModelFinal.leitnerLevel);
            realm.insertOrUpdate(wordModelFinal);
            realm.commitTransaction();
            // Marks that screens shown later must reload their word data.
            needsRefresh = true;
        }

        if (hasQuestions) {
            Intent intent = null;
            switch (ExerciseTypes.ordinal(categoryItems.get(0).type)) {
                case 0:
                    intent = new Intent(this, ListeningTestActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, ReadingTestActivity.class);
                    break;

            }
            intent.putExtra("categoryId", LearnEnglishCategoriesActivity.currentCategoryId + "");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Reads the current prompt aloud after the default delay. Nothing is said for questions with
     * their own audio, for muted choice sets, for ordinal 10, or when the text is empty, "null" or
     * Persian. Fill-in and choice prompts speak only their first "00" variant; sentence ordinals 6
     * and 8 are also cut at the separator, normalized and joined by prepareSpeech.
     */
    public final void speakQuestion() {
        CategoryProgress.PhraseEntry item = (CategoryProgress.PhraseEntry) questions.get(currentIndex);
        if (item.hasAudio)
            return;
        int type = item.type;
        String s = "";
        boolean disableSpeech = false;
        switch (ExerciseTypes.ordinal(type)) {
            case 0:
                s = item.getFillBlank().sentence;
                s = firstSegment(s);
                break;
            case 2:
                disableSpeech = item.choiceSet.muted;
                s = item.choiceSet.question;
                s = firstSegment(s);
                break;
            case 6:
            case 8:
                s = item.sentencePair.sentence;
                if (s.indexOf(separator) > -1) // multiple answers
                    s = s.substring(0, s.indexOf(separator));
                s = G.normalizeAnswer(s);
                s = firstSegment(s);
                s = prepareSpeech(s);
                break;
            case 10:
                disableSpeech = true;
                break;
        }
        if (!G.isPersian(s) && !s.equals("") && !s.equals("null") && !disableSpeech)
            BaseActivity.postDelayedDefault(s);
    }

    /**
     * Resets the sound-file controls for the current question. Any previous player and progress
     * updater are dropped, the file length is read with a temporary MediaPlayer that is released
     * at once, and the seek and play buttons are rewired for this question. For the listening
     * role, every question is treated as having audio.
     */
    public final void setupSoundPlayer() {
        // Check previous media player ans release it
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        this.playbackPosition = 0;
        playStateIcon = (ImageView) findViewById(R.id.img_playState);
        soundSeekBar = (CircularSeekBar) findViewById(R.id.seek_soundFile);
        soundSeekBar.setClickable(false);
        soundSeekBar.setEnabled(false);
        soundSeekBar.setProgress(0);
        soundControls = (LinearLayout) findViewById(R.id.linear_controls_sound_file);
        ImageView fastForwardFile = (ImageView) findViewById(R.id.img_soundFileFastForward);
        ImageView fastBackwardFile = (ImageView) findViewById(R.id.img_soundFileFastBackward);
        fullTimeText = (TextView) findViewById(R.id.txt_soundFileFullTime);
        currentTimeText = (TextView) findViewById(R.id.txt_soundFileCurrentTime);
        double duration = 0;
        String filename = "";
        boolean hasAudio = false;
        if (BaseActivity.userRole == Category.TYPE_LISTENING) {
            filename = ((PhraseEntry) questions.get(currentIndex)).audioFile;
            // audioFile must contain ".mp3"; the name without that ending is looked up under the
            // listening folder. Example: "unit1.mp3" becomes "unit1".
            filename = filename.substring(0, filename.lastIndexOf(".mp3"));
            hasAudio = true;
        } else {
            if (((PhraseEntry) questions.get(currentIndex)).hasAudio) {
                soundControls.setVisibility(View.VISIBLE);
                filename = ((PhraseEntry) questions.get(currentIndex)).audioFile;
                filename = filename.substring(0, filename.lastIndexOf(".mp3"));
                hasAudio = true;
            } else {
                soundControls.setVisibility(View.GONE);
            }
            if (((PhraseEntry) questions.get(currentIndex)).hasVideo) {
                soundControls.setVisibility(View.GONE);
            } else {
                playerCard.setVisibility(View.GONE);
            }
        }
        if (hasAudio) {
            this.mediaPlayer = MediaPlayer.create(BaseActivity.currentActivity, Uri.parse(BaseActivity.leitnerDirectory + "/listening/" + filename));
            // The length shows as mm:ss. Example: 125000 ms gives 2 minutes and 125 - 120 = 5
            // seconds, shown as "02:05".
            duration = mediaPlayer.getDuration(); // In milliseconds
            fullTimeText.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) duration),
                    TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))));
            // This player exists only to read the length. Playback later creates a fresh player on
            // the first press of play.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            soundSeekBar.setMax((int) duration);
        }
        final double finalDuration = duration;
        fastForwardFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seekForwardTime = (int) finalDuration; // in milliseconds
                double playingCurrentPos = playbackPosition;
                // check if we can go forward at time or not
                if (playingCurrentPos + seekStep <= seekForwardTime) {
                    playbackPosition += seekStep;
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo((int) playbackPosition);
                }
            }
        });
        fastBackwardFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double seekBackwardTime = playbackPosition - rewindStep;
                // Moves back only if the result stays above zero. Example: from 5000 ms the result
                // is 0, so the position does not change.
                if (seekBackwardTime > 0) {
                    playbackPosition = seekBackwardTime;
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo((int) playbackPosition);
                }
            }
        });
        ((ImageView) findViewById(R.id.img_playSoundFile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback: starts or resumes when stopped, pauses when playing. The first
                // start creates the player and attaches the completion listener that resets the
                // controls.
                if (!isPlaying) {
                    try {
                        String filename = "";
                        if (((PhraseEntry) questions.get(currentIndex)).hasAudio) {
                            filename = ((PhraseEntry) questions.get(currentIndex)).audioFile;
                            filename = filename.substring(0, filename.lastIndexOf(".mp3"));
                        }
                        if (mediaPlayer != null) {
                            if (!isPlaying) {
                                mediaPlayer.start();
                            } else {
                                mediaPlayer.stop();
                            }
                        } else {
                            soundSeekBar.setProgress(0);
                            playStateIcon.setImageResource(R.drawable.ic_play);
                            mediaPlayer = MediaPlayer.create(G.context, Uri.parse(BaseActivity.leitnerDirectory + "/listening/" + filename));
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(G.context, Uri.parse(BaseActivity.leitnerDirectory + "listening/" + filename));
                            }
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new LearnTestAudioCompletionListener(LearnEnglishTestActivity.this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    isPlaying = true;
                    // Updating progress bar on the handler that was current before the swap
                    Handler previousHandler = handler;
                    if (previousHandler != null) {
                        previousHandler.removeCallbacks(progressUpdater);
                        handler = new Handler();
                    }
                    // The new updater is posted on the handler saved before the swap, while the
                    // field already points to the new one.
                    progressUpdater = new ProgressUpdater(LearnEnglishTestActivity.this);
                    previousHandler.postDelayed(progressUpdater, 0);
                } else {
                    playStateIcon.setImageResource(R.drawable.ic_play);
                    mediaPlayer.pause();
                    isPlaying = false;
                }
            }
        });
    }

    public static void setAnswerSelected(Boolean h) {
        // Static so the pager's pages can mark an answer as chosen. It also colors the continue
        // button green when true and gray when false.
        answerSelected = h;
        if (h)
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
        else
            continueButton.setBackgroundResource(R.drawable.bg_gray_gradient_button);
    }


    /**
     * Handles the continue button and automatic skips. With autoSubmit, or once a page has been
     * graded (autoAdvance is true), it just moves the pager to the next page. Otherwise it grades
     * the current page by its exercise ordinal, shows the right or wrong panel with the answer,
     * hint and translation, plays a sound, and speaks the answer. A wrong answer is appended to
     * the list to be asked again.
     */
    public final void submitAnswer(boolean autoSubmit) {
        if (autoSubmit) {
            answerSelected = true;
            autoAdvance = true;
            answeredCount++;
        }
        BaseActivity.hideKeyboard(BaseActivity.currentActivity);
        rightAnswerBox.setVisibility(View.GONE);
        // After the last question was answered correctly, this press finishes the lesson.
        if (testComplete) {
            finishLesson();
        }
        if (!answerSelected) {
            Toast.makeText(this, BaseActivity.getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            isPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
        // Second press after grading: the pager moves on, and the new page's setup runs in
        // onPageSelected.
        if (autoAdvance) {
            int nextIndex = questionPager.getCurrentItem();
            questionPager.setCurrentItem(nextIndex + 1);
            if (lastWasWrong) {
                YoYo.with(Techniques.SlideOutRight).delay(100).duration(200).playOn(hintLayout);
            }
            TextToSpeechPlayer engine = BaseActivity.speechEngine;
            if (engine != null) {
                engine.player.stop();
            }
            return;
        }
        String correctAnswer;
        rightTranslationBox.setVisibility(View.GONE);
        wrongTranslationBox.setVisibility(View.GONE);
        // Default answer text for both panels; the cases below replace it for each type.
        correctAnswer = (String) correctAnswers.get(currentIndex);
        wrongAnswerText.setText((String) correctAnswers.get(currentIndex));
        if (currentType == 11) {
            String html = highlightBlanks(((PhraseEntry) questions.get(currentIndex)).listening.script);
            wrongAnswerText.setText(Html.fromHtml(html, null, null));
        }
        rightAnswerText.setText((String) correctAnswers.get(currentIndex));
        rightTranslationText.setText((String) translations.get(currentIndex));
        wrongTranslationText.setText((String) translations.get(currentIndex));
        // When the translation is not Persian text, both titles are replaced with a fixed Persian
        // label.
        if (translations.containsKey(currentIndex) && !G.isPersian((String) translations.get(currentIndex))) {
            wrongTranslationTitle.setText("عبارت انگلیسی");
            rightTranslationTitle.setText("عبارت انگلیسی");
        }

        // Every question needs a non-null hint entry from buildAnswerMaps. Blank hints hide both
        // hint boxes.
        String hint = (String) hints.get(currentIndex);
        if (hint.trim().equals("") || hint.equals("")) {
            rightHintBox.setVisibility(View.GONE);
            wrongHintBox.setVisibility(View.GONE);
        } else {
            rightHintBox.setVisibility(View.VISIBLE);
            wrongHintBox.setVisibility(View.VISIBLE);
            rightHintText.setText(hint);
            wrongHintText.setText(hint);
        }
        boolean success = false;
        switch (ExerciseTypes.ordinal(currentType)) {
            case 0:
                CategoryProgress.FillBlank item = ((PhraseEntry) questions.get(currentIndex)).getFillBlank();
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                // Fill-in questions are right when the typed blank matches any "00" variant. On
                // success the sentence is shown with the typed text filled in; otherwise it is
                // shown with the first variant in place of "....".
                boolean correct = matchesAnyAnswer();
                if (correct) {
                    correctAnswer = fillBlank(item.sentence);
                    success = true;
                } else {
                    correctAnswer = firstSegment(item.answer);
                    if (item.sentence.indexOf("....") > 0)
                        correctAnswer = item.sentence.replace("....", correctAnswer);
                    wrongAnswerText.setText(correctAnswer);
                }
                break;

            case 1:
                success = true;
                break;

            case 2:
                CategoryProgress.PhraseEntry item2 = (PhraseEntry) questions.get(currentIndex);
                CategoryProgress.ChoiceSet choiceSet = item2.choiceSet;
                List<Choice> choices = choiceSet.choices;
                for (Choice choice : choices) {
                    if (choice.correct) {
                        correctAnswer = choice.text;
                        if (choiceSet.question.indexOf("....") > -1)
                            correctAnswer = choiceSet.question.replace("....", correctAnswer);
                        wrongAnswerText.setText(correctAnswer);
                        if (BaseActivity.userRole == 0) {
                            rightTranslationBox.setVisibility(View.VISIBLE);
                            wrongTranslationBox.setVisibility(View.VISIBLE);
                            rightTranslationText.setText(item2.translation);
                            wrongTranslationText.setText(item2.translation);
                        }
                        break;
                    }
                }
                if (!item2.choiceSet.answer.equals(null) && !item2.choiceSet.answer.equals(""))
                    correctAnswer = item2.choiceSet.answer;
                // For choice questions the stored answer is the index of the correct choice, so
                // typedAnswer must hold the chosen index as text. Example: if the correct choice
                // was added first, the expected value is "0".
                success = typedAnswer.toLowerCase().equals(((String) correctAnswers.get(currentIndex)).toLowerCase());
                break;

            case 3:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                rightAnswerBox.setVisibility(View.VISIBLE);
                success = true;
                break;

            case 4:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                success = true;
                break;

            case 5:
            case 6:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                // These types are judged by isAnswerCorrect, and the text spoken afterwards comes
                // from the raw sentence, cut at the separator or with its single letters joined.
                success = isAnswerCorrect();
                correctAnswer = prepareSpeech(((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence);
                break;

            case 7:
                // Missing word
                success = matchesAnyAnswer();
                correctAnswer = ((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence;
                // Accepted variants are stored joined by "00". On a wrong answer all of them are
                // shown, one per line. Example: "went00had gone" shows as "went" and "had gone" on
                // two lines.
                String[] items = correctAnswer.split("00");
                if (success) {
                    correctAnswer = fillBlank(((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence);
                } else {
                    correctAnswer = items[0];
                    String tmp = "";
                    for (int i = 0; i < items.length; i++) {
                        String singleItem = items[i];
                        // if not first item
                        if (i != 0)
                            tmp += "\n";
                        tmp += singleItem;
                    }
                    wrongAnswerText.setText(tmp);
                }
                break;
            case 8:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                // Missing word
                success = matchesAnyAnswer();
                items = ((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence.split("00");
                if (success) {
                    correctAnswer = fillBlank(((PhraseEntry) questions.get(currentIndex)).sentencePair.sentence);
                } else {
                    correctAnswer = items[0];
                    String tmp = "";
                    for (int i = 0; i < items.length; i++) {
                        String singleItem = items[i];
                        // if not first item
                        if (i != 0)
                            tmp += "\n";
                        tmp += singleItem;
                    }
                    wrongAnswerText.setText(tmp);
                }
                break;
            case 9:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                success = isAnswerCorrect();
                correctAnswer = prepareSpeech(((PhraseEntry) questions.get(currentIndex)).translationPair.sentence);
                break;

            case 10:
                correctAnswer = (String) correctAnswers.get(currentIndex);
                // remove the verb parentheses
                success = spokenAnswer.toLowerCase().replaceAll("\\(\\(", "").replaceAll("\\)\\)", "")
                        .replaceAll(" ", "").replaceAll("\n","").trim().equals(
                                correctAnswer.replaceAll("\\(\\(", "").replaceAll("\\)\\)", "").replaceAll("\n","").replaceAll(" ", "").toLowerCase().trim());
                break;

            default:
                success = false;
                break;
        }
        // A correct answer counts toward progress. On the last page the button becomes the
        // end-test button and the next press calls finishLesson.
        if (success) {
            answeredCount++;
            continueText.setText(BaseActivity.getLocalizedString(getApplicationContext(), R.string.btn_continue_text));
            if (isLastItem) {
                continueText.setText(BaseActivity.getLocalizedString(getApplicationContext(), R.string.btn_end_test));
                testComplete = true;
            }
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
            rightAnswerPanel.setVisibility(View.VISIBLE);
            wrongAnswerBox.setVisibility(View.GONE);
            MediaPlayer correctPlayer = MediaPlayer.create(BaseActivity.currentActivity, R.raw.correct);
            correctPlayer.setOnCompletionListener(new SoundCompletionListener());
            correctPlayer.start();
            Techniques animationSlideInUp = Techniques.SlideInUp;
            YoYo.with(animationSlideInUp).delay(0).duration(400).playOn(rightAnswerPanel);
            lastWasWrong = false;
        } else {
            PhraseEntry questionModel = (PhraseEntry) questions.get(currentIndex);
            // Re-queues the missed question at the end and rebuilds the answer maps, so the new
            // index has its own entries before the adapter shows the extra page. The pager is then
            // no longer on its last page.
            questions.add(questionModel);
            buildAnswerMaps();
            pagerAdapter.notifyDataSetChanged();

            answerSelected = true;
            continueText.setText(BaseActivity.getLocalizedString(getApplicationContext(), R.string.btn_got_it_text));
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_red_gradient_round_button);
            wrongAnswerBox.setVisibility(View.VISIBLE);
            rightAnswerPanel.setVisibility(View.GONE);
            Techniques animationSlideInRightInfinite = Techniques.SlideInUp;
            YoYo.with(animationSlideInRightInfinite).delay(0).duration(400).playOn(wrongAnswerBox);
            isLastItem = false;
            MediaPlayer incorrectPlayer = MediaPlayer.create(BaseActivity.currentActivity, R.raw.wrong);
            incorrectPlayer.setOnCompletionListener(new SoundCompletionListener());
            incorrectPlayer.start();
            if (BaseActivity.userRole != 0) {
                hintLayout.setVisibility(View.VISIBLE);
                animationSlideInRightInfinite = Techniques.SlideInRight;
                YoYo.with(animationSlideInRightInfinite).delay(0).duration(400).playOn(hintLayout);
            }
            lastWasWrong = true;
        }
        // For silent questions, the answer is spoken only for type 1.
        if (((PhraseEntry) questions.get(currentIndex)).silent) {
            if (currentType == 1) {
                BaseActivity.postDelayedTask(400, correctAnswer);
            }
        } else {
            // For type 11 answers that are not hidden, a correct answer re-renders the WebView
            // with the script HTML before its "<script>" tag, and a wrong one redraws the
            // wrong-answer text with the blanks highlighted; both run 400 ms later.
            if (currentType == 11) {
                if (!((PhraseEntry) questions.get(currentIndex)).listening.hideAnswer) {
                    if (success) {
                        String filteredScript = (String) htmlScripts.get(currentIndex);
                        filteredScript = filteredScript.substring(0, filteredScript.indexOf("<script>"));
                        WebView editedWebView = (WebView) webViews.get(currentIndex);
                        BaseActivity.handler = new Handler();
                        BaseActivity.handler.postDelayed(new ScriptRunnable(editedWebView, filteredScript), 400);
                    } else {
                        String orgText = highlightBlanks(((PhraseEntry) questions.get(currentIndex)).listening.script);
                        TextView editedTextView = wrongAnswerText;
                        BaseActivity.handler = new Handler();
                        BaseActivity.handler.postDelayed(new HighlightTextRunnable(editedTextView, orgText), 400);
                    }
                }
            } else {
                BaseActivity.postDelayedTask(400, correctAnswer);
            }
        }
        autoAdvance = true;
        if (LearnEnglishCategoriesActivity.canGoToTest) {
            // answeredCount started at 1, so 1 is subtracted. Example: answeredCount 4 with 10
            // questions gives (3 / 10) * 100 = 30, stored as "30" for the category.
            int finishPercentage = (int) (((float) (answeredCount - 1) / totalCount) * 100);
            AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId + "", finishPercentage + "");
            saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
        }
        BaseActivity.needsRefresh = true;
    }

    /**
     * Stops any current video and shows the player card only when the question has video. It then
     * strips a list of known video extensions from the file name, looks for the result under the
     * listening folder, and if that file exists, plays it with controls that stay visible.
     * Example: "clip.mp4" is looked up as ".../listening/clip".
     */
    public final void setupVideoPlayer() {
        ExoPlayer player = exoPlayer;
        player.stop();
        PlayerView playerView = (PlayerView) findViewById(R.id.playerView);
        if (((PhraseEntry) questions.get(currentIndex)).hasVideo) {
            playerCard.setVisibility(View.VISIBLE);
        } else {
            playerCard.setVisibility(View.GONE);
        }
        String videoName = ((PhraseEntry) questions.get(currentIndex)).videoFile;
        videoName = videoName.replace(".mp4", "").replace(".mkv", "").replace(".mov", "").replace(".mpeg4", "").replace(".mpeg", "")
                .replace(".MP4", "").replace(".MKV", "").replace(".MOV", "").replace(".MPEG4", "").replace(".MPEG", "");

        String videoPath = BaseActivity.leitnerDirectory + "/listening/" + videoName;
        File videoFile = new File(videoPath);

        // A missing file is only logged; the card stays as set above.
        if (!videoFile.exists()) {
            android.util.Log.e("VideoTest", "File not found: " + videoPath);
            return;
        }

        playerView.setPlayer(exoPlayer);
        Uri videoUri = Uri.fromFile(videoFile);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        ExoPlayer videoPlayer = exoPlayer;
        videoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();

        playerView.setUseController(true);
        playerView.setControllerShowTimeoutMs(0);
    }

    /**
     * Checks fillText against each "00" variant of the stored answer. Both sides are lowercased
     * and keep only ASCII letters, spaces included, so each is compared as one string. Example:
     * typed "Don't!" becomes "dont" and matches the variant "don't".
     */
    public static boolean matchesAnyAnswer() {
        boolean correct;
        String[] correctVariations = ((String) correctAnswers.get(currentIndex)).split("00");
        for (String var : correctVariations) {
            correct = true;
            String[] userAnswerItems = fillText.replaceAll("[^A-Za-z]+", "").toLowerCase().replaceAll("[^A-Za-z]+", "").split(" ");
            String[] correctAnswerItems = var.replaceAll("[^A-Za-z]+", "").toLowerCase().split(" ");
            if (userAnswerItems.length == correctAnswerItems.length) {
                for (int i = 0; i < userAnswerItems.length; i++) {
                    if (!userAnswerItems[i].equals(correctAnswerItems[i])) {
                        correct = false;
                        break;
                    }
                }
            } else {
                correct = false;
            }
            if (correct)
                return true;
        }
        return false;
    }

    /**
     * Builds the sentence as answered. When "...." appears after the first character, it is
     * replaced by fillText; an answer starting with an apostrophe also replaces the space before
     * the blank, so "John ...." with "'s" becomes "John's". Otherwise the answer alone is
     * returned. fillText must not be empty.
     */
    public static String fillBlank(String s) {
        if (s.indexOf("....") > 0) // missing word
            if (fillText.charAt(0) == '\'')
                s = s.replace(" ....", fillText);
            else
                s = s.replace("....", fillText);
        else
            s = fillText;
        return s;
    }


    /**
     * Returns the text before the first "00". Example: "go00went" gives "go"; a text without "00"
     * comes back unchanged.
     */
    public static String firstSegment(String s) {
        String[] varAnswers = s.split("00");
        s = varAnswers[0];
        return s;
    }

    /**
     * Replaces each "((word))" pair with bold, underlined, blue-colored HTML, working from the
     * first "((" and the first "))" each time. Example: "I ((go)) home" becomes "I <b><u><font
     * color='blue'>go</u></b> home". The loop stops as soon as either marker is missing.
     */
    public static String highlightBlanks(String originalText) {
        String mod = new String(originalText);
        // missing word
        while (mod.contains("((") || mod.contains("))")) {
            int start = mod.indexOf("((");
            int end = mod.indexOf("))");
            if (start > -1 && end > -1) {
                String before = mod.substring(0, start);
                String after = mod.substring(end + 2, mod.length());
                mod = before +
                        "<b><u><font color='blue'>" + mod.substring(start + 2, end) + "</u></b>" +
                        after;
            } else {
                break;
            }
        }
        return mod;
    }

    /**
     * Rebuilds correctAnswers and translations for every index of questions; hints keeps its map
     * and has entries added or overwritten. It must run again whenever questions grows, so the
     * appended copy of a question gets entries under its new index.
     */
    public final void buildAnswerMaps() {
        correctAnswers = new HashMap<>();
        translations = new HashMap<>();
        Integer index = 0;
        for (int i = 0; i < questions.size(); i++) {
            CategoryProgress.PhraseEntry item = (CategoryProgress.PhraseEntry) questions.get(i);
            String s;
            switch (ExerciseTypes.ordinal(item.type)) {
                case 0:
                    correctAnswers.put(i, item.getFillBlank().answer);
                    translations.put(i, item.getFillBlank().translation);
                    hints.put(i, item.getFillBlank().hint);
                    break;
                case 1:
                    hints.put(i, item.hint);
                    break;
                case 2:
                    hints.put(i, item.choiceSet.hint);
                    // Choice questions store the position of the first correct choice as text, not
                    // its wording.
                    List<Choice> answer = item.choiceSet.choices;
                    for (index = 0; index < answer.size(); index++) {
                        if (answer.get(index).correct) {
                            correctAnswers.put(i, "" + index);
                            break;
                        }
                    }
                    break;
                case 3:
                    hints.put(i, item.sentencePair.hint);
                    correctAnswers.put(i, item.sentencePair.sentence);
                    break;
                case 4:
                    hints.put(i, item.sentencePair.hint);
                    translations.put(i, item.sentencePair.translation);
                    break;
                case 5:
                case 7:
                    hints.put(i, item.sentencePair.hint);
                    s = item.sentencePair.sentence;
                    // For ordinals 5 and 7, only the text before the separator is kept, then
                    // normalized.
                    if (s.indexOf(separator) > -1) // multiple answers
                        s = s.substring(0, s.indexOf(separator));
                    s = G.normalizeAnswer(s);
                    correctAnswers.put(i, s);
                    translations.put(i, item.sentencePair.translation);

                    break;
                case 6:
                case 8:
                    hints.put(i, item.sentencePair.hint);
                    translations.put(i, item.sentencePair.translation);
                    s = item.sentencePair.sentence;
                    // Ordinals 6, 8 and 9 are shortened at the separator and normalized before
                    // they are stored.
                    if (s.indexOf(separator) > -1) // multiple answers
                        s = s.substring(0, s.indexOf(separator) + 1);
                    s = G.normalizeAnswer(s);
                    correctAnswers.put(i, s);

                    break;
                case 9:
                    hints.put(i, item.translationPair.hint);
                    translations.put(i, item.translationPair.translation);
                    s = item.translationPair.sentence;
                    if (s.indexOf(separator) > -1) // multiple answers
                        s = s.substring(0, s.indexOf(separator) + 1);
                    s = G.normalizeAnswer(s);
                    correctAnswers.put(i, s);
                    break;
                case 10:
                    hints.put(i, item.listening.hint);
                    // The listening answer is the script with its "((" and "))" markers removed
                    // and surrounding whitespace trimmed.
                    s = item.listening.script.replaceAll("\\(\\(","").replaceAll("\\)\\)","");
                    correctAnswers.put(i, s.trim());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Button listeners for the download dialog; both only close the dialog.
     */
    public static final class AcceptDownloadListener implements DialogInterface.OnClickListener {
        public AcceptDownloadListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static final class CancelDownloadListener implements DialogInterface.OnClickListener {
        public CancelDownloadListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Tops up the list passed in to four words, so choice questions always have three distractors.
     * The extra words are picked at random from findWords for the part of the category id before
     * the first "r", when the id contains both "r" and "c"; words already in the list are
     * excluded. Example: "12r3c1" with two words adds two random words from category "12". There
     * must be enough other words to fill the gap.
     */
    public final void padChoices(List<Word> questionList){
        if (questionList.size() < 4) {
            int remaining = 4 - questionList.size();
            String limitedCategoryId = null;
            if (LearnEnglishCategoriesActivity.currentCategoryId.contains("r") && LearnEnglishCategoriesActivity.currentCategoryId.contains("c")) {
                limitedCategoryId = LearnEnglishCategoriesActivity.currentCategoryId.substring(0, LearnEnglishCategoriesActivity.currentCategoryId.indexOf("r"));
            }
            List<Word> wordList = new ArrayList<>(WordRepository.findWords(realm, limitedCategoryId));
            wordList.removeAll(questionList);
            Collections.shuffle(wordList);
            for(int i=0;i<remaining;i++){
                questionList.add(wordList.get(i));
            }

        }
    }
}
