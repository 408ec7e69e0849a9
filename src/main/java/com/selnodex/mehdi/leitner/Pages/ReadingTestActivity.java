/*
 * Runs one reading test: it shows the readings of a category in a pager, plays a page's audio,
 * switches texts between English and Persian, resizes the texts, and reveals each reading's
 * answers before the test can be ended. onCreate resets the static state, fills per-reading flag
 * lists in the same order as the readings, then wires the buttons, pager and reading list. The
 * play button, the seek buttons, the end-test button and the page listener all read and write the
 * same static index, player and handler. The end-test button first draws the results of the
 * current reading, and only when every reading with questions is answered and the last page is
 * shown does a further press mark the category done and close the screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ReadingPagerAdapter;
import app.leitner.callbacks.ProgressRunnable;
import app.leitner.callbacks.ReadingAudioCompletionListener;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import util.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import model.Category;
import model.Choice;
import model.Question;
import model.ReadingItem;
import model.WordRepository;

import com.minibugdev.sheetselection.SheetSelectionItem;
import com.minibugdev.sheetselection.SheetSelection;

/**
 * Most of the state is static, so it is shared by every instance and outlives the screen; onCreate
 * resets it before any handler reads it.
 */
public class ReadingTestActivity extends BaseActivity {

    /**
     * True while texts show the Persian version; users with the PAGE role start in this mode.
     */
    public boolean isPersianMode = false;
    public static ArrayList<CircularSeekBar> circularSeekBars;
    public static ArrayList<ImageView> playIcons;
    public static ArrayList<LinearLayout> questionGroups;
    public static ArrayList<TextView> questionTextViews;
    public static ArrayList<TextView> resultViews;
    public static ArrayList<TextView> readingTextViews;
    public static ArrayList<String> persianTexts;
    public static ArrayList<String> englishTexts;
    public static ArrayList<ReadingItem> readings;
    /**
     * Holds one flag per reading, at the same index as in readings; true only when the reading
     * names an ".mp3" whose file exists in the listening folder.
     */
    public static ArrayList<Boolean> audioAvailable = new ArrayList<>();
    public static ArrayList<Boolean> persianAvailable = new ArrayList<>();
    /**
     * Last value of the font size bar, kept in a static so the next opening restores it.
     */
    public static int defaultFontSize = 50;
    /**
     * Keyed by reading id; each value maps question id to the chosen choice id, as the result view
     * reads it.
     */
    public static HashMap<Integer, Map> userAnswers;
    public static HashMap<Integer, Map> choiceSelections;
    /**
     * Keyed by reading id with a Boolean value; the result view is drawn only when the value for
     * the current reading is true.
     */
    public static HashMap submittedReadings;
    public static CircularSeekBar progressSeekBar;
    public static MediaPlayer mediaPlayer;
    public static boolean isAudioPlaying;
    public static Handler handler = new Handler();
    public static ProgressRunnable progressUpdater;
    /**
     * Playback position in milliseconds used by the seek buttons.
     */
    public static double playbackPosition;
    /**
     * Index of the page shown in the pager; the page listener and the reading list both set it.
     */
    public static int currentIndex = 0;
    /**
     * Index of the reading whose audio was last loaded into the player, which may differ from the
     * page being shown.
     */
    public static int playingIndex;
    public static ImageView playStateIcon;
    public static ImageView togglePersianButton;
    public static ImageView togglePersianIcon;
    public static RelativeLayout fastForwardLayout;
    public static RelativeLayout fastBackwardLayout;
    public static RelativeLayout togglePersianLayout;
    public static RelativeLayout showReadingListLayout;
    public static ImageView showReadingListButton;
    public RelativeLayout playLayout;
    public RelativeLayout nextLayout;
    public TextView currentReadingText;
    public LinearLayout currentReadingLayout;
    public RelativeLayout prevLayout;
    public Button endTestButton;
    public ViewPager readingPager;
    public SeekBar fontSizeSeekBar;
    public String categoryId = "0";
    public SheetSelection.Builder sheetBuilder;
    /**
     * Keyed by reading id; an entry is added once that reading's results have been shown.
     */
    public HashMap answeredReadings = new HashMap();
    /**
     * Set only by updateCompletion, apart from a reading set with no questions at all, where
     * onCreate sets it up front.
     */
    public boolean allAnswered = false;
    /**
     * Once true it is never set back to false, so the next end-test press finishes the screen.
     */
    public boolean canEndTest = false;
    /**
     * True when no reading in the set has any questions; this decides whether the last page ends
     * the test without answers.
     */
    public boolean hasNoQuestions = true;

    /**
     * Marks the test complete when every reading that has questions has an entry in
     * answeredReadings; readings without questions are skipped. For example, with three readings
     * where only the second has questions, showing the second reading's results is enough.
     */
    public static void updateCompletion(ReadingTestActivity activity) {
        activity.allAnswered = true;
        for (ReadingItem reading : readings) {
            if (reading.questions.size() > 0 && !activity.answeredReadings.containsKey(reading.id)) {
                activity.allAnswered = false;
                break;
            }
        }

        // Ending is allowed only from the last page: with 4 readings, currentIndex must be 3.
        if (currentIndex == readings.size() - 1 && activity.allAnswered) {
            activity.canEndTest = true;
        }
    }

    /**
     * Steps back 5 seconds only while the result stays above zero, so at 4000 ms nothing happens
     * rather than going to the start; 12000 becomes 7000. The position changes even with no
     * player.
     */
    public static void seekBackward() {
        if (playbackPosition - 5000 > 0) {
            playbackPosition = playbackPosition - 5000;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) playbackPosition);
            }
        }
    }

    /**
     * Plays the audio of the current page. A second call for the same page toggles the existing
     * player, while a call for another page resets all page icons and rings and loads a fresh
     * player. The caller checks the static player and index afterwards to update the buttons.
     */
    public static void playCurrentAudio() {
        try {
            String audioAddr;
            ReadingItem readingItem = readings.get(currentIndex);
            audioAddr = "";
            // With no audio for the page the address stays empty.
            if (audioAvailable.get(currentIndex)) {
                audioAddr = readingItem.audioFile;
                // The file on disk is addressed without its ".mp3" suffix, so the name is cut at
                // the last ".mp3"; a name without it counts as no audio in onCreate.
                audioAddr = audioAddr.substring(0, audioAddr.lastIndexOf(".mp3"));
            }

            // The toggle only runs while a player exists; after onDestroy or a failed load the
            // player is null, so a new one is made even for the same index.
            if (playingIndex == currentIndex) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.stop();
                    }
                    return;
                }
            }
            // Every page's play icon and progress ring go back to the start state so only the new
            // page shows progress.
            for (ImageView statusIcon : playIcons) {
                statusIcon.setImageResource(R.drawable.ic_play);
            }
            for (CircularSeekBar seekBar : circularSeekBars) {
                seekBar.setProgress(0);
            }

            playingIndex = currentIndex;
            // The old player is released before the field is replaced, so each screen holds at
            // most one player.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(G.appContext, Uri.parse(leitnerDirectory + "/listening/" + audioAddr));
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(G.appContext, Uri.parse(leitnerDirectory + "listening/" + audioAddr));
            }
            // The completion listener is set after start, on the new player only.
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new ReadingAudioCompletionListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The seek buttons are made visible first so the slide-in animation can be seen.
     */
    public static void showControls() {
        fastForwardLayout.setVisibility(View.VISIBLE);
        fastBackwardLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastBackwardLayout);
    }

    /**
     * The buttons slide out but their visibility is not changed here.
     */
    public static void hideControls() {
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastBackwardLayout);
    }

    /**
     * Writes a 1-based position and the total, so index 2 of 5 readings reads "3 of 5"; PAGE users
     * see "page", others "reading", and the Persian branch uses the same numbers.
     */
    public final void updatePageLabel() {
        if (AppSettings.language.equals("fa")) {
            if (userRole == Category.PAGE) {
                currentReadingText.setText(" صفحه " + (currentIndex + 1) + " از " + readings.size());
            } else {
                currentReadingText.setText(" متن " + (currentIndex + 1) + " از " + readings.size());
            }
        } else {
            if (userRole == Category.PAGE) {
                currentReadingText.setText(" page " + (currentIndex + 1) + " of " + readings.size());
            } else {
                currentReadingText.setText(" reading " + (currentIndex + 1) + " of " + readings.size());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test);

        // The static maps and index are reset here because their values survive from an earlier
        // opening of the screen.
        userAnswers = new HashMap();
        choiceSelections = new HashMap();
        submittedReadings = new HashMap();
        currentIndex = 0;

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        // PAGE users start in Persian mode before the texts are built.
        if (userRole == Category.PAGE)
            isPersianMode = true;

        // The category's readings are looked up by the id passed in the intent; the code below
        // reads readings.get(0), so the list must hold at least one reading.
        List<ReadingItem> list = (List<ReadingItem>) ReadingItem.itemsByCategory.get(categoryId);
        readings = new ArrayList(ReadingItem.copyList(list));

        audioAvailable = new ArrayList<>();
        persianAvailable = new ArrayList<>();

        // Adds exactly one entry per reading to each flag list, in the same order, so indexes into
        // these lists match indexes into readings.
        for (ReadingItem readingItem : readings) {
            persianAvailable.add(G.containsPersian(readingItem.persianText));

            // An empty name, the literal "null" in any case, or a name without ".mp3" means no
            // audio, and the file is never checked.
            if (readingItem.audioFile.equals("") || readingItem.audioFile.toLowerCase().equals("null") || !readingItem.audioFile.contains(".mp3")) {
                audioAvailable.add(false);
                continue;
            }
            String audioAddr = readingItem.audioFile;
            // For example "lesson1.mp3" becomes "lesson1", which is then looked for as
            // leitnerDirectory + "/listening/lesson1".
            audioAddr = audioAddr.substring(0, audioAddr.lastIndexOf(".mp3"));

            String fileAddr = leitnerDirectory + "/listening/" + audioAddr;
            File audioFile = new File(fileAddr);
            boolean exists = audioFile.exists();

            // Given the checks above, the result here rests only on whether the file exists.
            if (readingItem.audioFile.length() != 0 && !readingItem.audioFile.toLowerCase().equals("null") && exists) {
                audioAvailable.add(true);
            } else {
                audioAvailable.add(false);
            }
        }

        // The view and text lists start empty here; the font size and language handlers walk
        // whatever they hold by index.
        circularSeekBars = new ArrayList<CircularSeekBar>();
        playIcons = new ArrayList<ImageView>();
        questionGroups = new ArrayList<LinearLayout>();
        questionTextViews = new ArrayList<TextView>();
        resultViews = new ArrayList<TextView>();
        readingTextViews = new ArrayList<TextView>();
        persianTexts = new ArrayList<String>();
        englishTexts = new ArrayList<String>();

        endTestButton = findViewById(R.id.btn_endTest);
        // Handles both steps of the test: a press on an unfinished test shows the current
        // reading's results, and a press once canEndTest is set ends the test.
        endTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                updateCompletion(ReadingTestActivity.this);
                // The category is stored as "d-f" in the learned map and saved before the screen
                // closes.
                if (allAnswered && canEndTest) {
                    AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "d-f");
                    saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
                    finish();
                    return;
                }

                // The reading is taken from the current page, so results are drawn only for the
                // page being viewed.
                final ReadingItem readingItem = ReadingTestActivity.readings.get(currentIndex);
                if (answeredReadings.containsKey(readingItem.id)) {
                    View currentPageView = readingPager.findViewWithTag("reading" + currentIndex);
                    ScrollView scrollView = currentPageView.findViewById(R.id.scroll_readingContent);
                    // A large offset scrolls the page to its bottom, where the results are drawn.
                    scrollView.smoothScrollTo(0, 9999999);
                    if (!canEndTest) {
                        Toast.makeText(ReadingTestActivity.this, getLocalizedString(G.appContext, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                    }
                }

                // Looks up the current page by its "reading" plus index tag, which works because
                // the pager keeps every page alive.
                if ((Boolean) submittedReadings.get(readingItem.id)) {
                    final View currentPageView = readingPager.findViewWithTag("reading" + currentIndex);

                    final LinearLayout linearResults = currentPageView.findViewById(R.id.linearTestResults);
                    final LinearLayout questionLinearLayout = currentPageView.findViewById(R.id.linear_questionBoxGroup);
                    PieChart pieChart = currentPageView.findViewById(R.id.pie_chart);
                    final TextView resultText = currentPageView.findViewById(R.id.txt_pieCircleText);
                    TextView scoreText = currentPageView.findViewById(R.id.txt_testResultText);

                    // The question box is emptied and refilled with a read-only view of each
                    // question, the user's choice and the correct choice.
                    questionLinearLayout.removeAllViews();

                    LinearLayout.LayoutParams questionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    questionLayoutParams.setMargins(10, 50, 10, 20);
                    LinearLayout.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    radioButtonParams.setMargins(30, 0, 0, 10);

                    // Questions are numbered from 1, and a question with no stored choice keeps
                    // -1, so none of its choices is marked red.
                    Map userSelections = (Map) userAnswers.get(readingItem.id);
                    for (Integer i = 0; i < readingItem.questions.size(); i++) {
                        final Question question = readingItem.questions.get(i);
                        List<Choice> choices = question.choices;
                        TextView questionTextView = new TextView(getApplicationContext());
                        questionTextView.setTextColor(getResources().getColor(R.color.colorTextLight));
                        questionTextView.setText(((i + 1) + ". ") + question.text);

                        questionTextView.setLayoutParams(questionLayoutParams);
                        questionLinearLayout.addView(questionTextView);

                        // A value of -1 means no choice was recorded for this question.
                        int userSelectedChoice = -1;
                        if (userSelections.containsKey(question.id)) {
                            userSelectedChoice = (int) userSelections.get(question.id);
                        }

                        for (Integer j = 0; j < choices.size(); j++) {
                            final Choice choice = choices.get(j);
                            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            linearLayoutParams.setMargins(80, 15, 15, 0);

                            LinearLayout choiceLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.reading_test_result_choice_item, null, false);
                            final TextView choiceTextView = choiceLayout.findViewById(R.id.txt_choice);
                            choiceTextView.setText(choice.text);
                            ImageView checker = choiceLayout.findViewById(R.id.img_choiceTrue);
                            ImageView unChecker = choiceLayout.findViewById(R.id.img_choiceFalse);

                            // The user's choice is marked wrong first; a correct choice overrides it below
                            if (userSelectedChoice != -1 && userSelectedChoice == choice.id) {
                                linearLayoutParams.setMargins(0, 15, 15, 0);
                                choiceLayout.setBackground(getResources().getDrawable(R.drawable.bg_red_choice_wrong));
                                checker.setVisibility(View.GONE);
                                unChecker.setVisibility(View.VISIBLE);
                            }

                            // Example: choices 1, 2 and 3 with 2 correct and 3 picked give 3 red
                            // with a cross, 2 green with a tick, and 1 plain at the 80 px indent;
                            // a correct pick ends green.
                            if (choice.isCorrect) {
                                linearLayoutParams.setMargins(0, 15, 15, 0);
                                choiceLayout.setBackground(getResources().getDrawable(R.drawable.bg_green_choice_correct));
                                checker.setVisibility(View.VISIBLE);
                                unChecker.setVisibility(View.GONE);
                            }
                            choiceLayout.setLayoutParams(linearLayoutParams);
                            questionLinearLayout.addView(choiceLayout);
                        }
                    }
                    // Recording the reading here is what updateCompletion counts.
                    answeredReadings.put(readingItem.id, true);
                } else {
                    Toast.makeText(ReadingTestActivity.this, getLocalizedString(G.appContext, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                }

                // Example with 3 readings: on index 2 with all answered, this press shows results
                // and sets canEndTest, and the next press ends the test.
                updateCompletion(ReadingTestActivity.this);
                if (allAnswered && (readings.size() - 1 == currentIndex)) {
                    endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    canEndTest = true;
                }
            }

        });

        readingPager = findViewById(R.id.viewPager_reading);
        // All pages are kept alive so lookups by tag and the per-page view lists stay valid for
        // every reading.
        readingPager.setOffscreenPageLimit(readings.size());
        prepareReadingViews();
        ReadingPagerAdapter readingPagerAdapter = new ReadingPagerAdapter(this, readings);
        readingPager.setAdapter(readingPagerAdapter);

        fastForwardLayout = findViewById(R.id.relative_fastForward);
        fastBackwardLayout = findViewById(R.id.relative_fastBackward);

        playLayout = findViewById(R.id.relative_play);
        // The play control starts hidden when the first reading has no audio.
        if (!audioAvailable.get(0)) {
            playLayout.setVisibility(View.INVISIBLE);
        }

        playStateIcon = findViewById(R.id.img_playState);

        ImageView playButton = findViewById(R.id.img_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first moves the pager back to the page that is playing, so its icon and
                // the shared controls match what is heard.
                if (isAudioPlaying) {
                    readingPager.setCurrentItem(playingIndex);
                    playIcons.get(playingIndex).setImageResource(R.drawable.ic_play);
                    playStateIcon.setImageResource(R.drawable.ic_play);
                    hideControls();
                    mediaPlayer.pause();
                    isAudioPlaying = false;
                } else {
                    playCurrentAudio();
                    // A file the player could not open leaves no player, and nothing plays.
                    if (mediaPlayer == null) return;
                    playIcons.get(playingIndex).setImageResource(R.drawable.ic_pause);
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    showControls();
                    isAudioPlaying = true;
                    // The current handler is kept, its pending updater is removed, and a fresh
                    // handler is stored. The new updater is posted on the fresh handler, where later
                    // removals find it, so only one progress loop runs.
                    Handler myHandler = handler;
                    int idx = currentIndex;
                    if (myHandler != null) {
                        myHandler.removeCallbacks(progressUpdater);
                        handler = new Handler();
                    }
                    // The runnable is given the page index at the time of the press, and a delay
                    // of 0 runs it on the next turn of the main loop.
                    progressUpdater = new ProgressRunnable(idx);
                    handler.postDelayed(progressUpdater, 0);
                }
            }
        });

        progressSeekBar = findViewById(R.id.ActivityCircularSeekBar);
        // The activity's progress ring only shows progress and cannot be dragged.
        progressSeekBar.setClickable(false);
        progressSeekBar.setEnabled(false);

        ImageView forwardButton = findViewById(R.id.activityImgFastForward);
        forwardButton.setOnClickListener(new FastForwardClickListener());


        ImageView backwardButton = findViewById(R.id.activityImgFastBackward);
        backwardButton.setOnClickListener(new FastBackwardClickListener());

        togglePersianButton = findViewById(R.id.img_togglePersian);
        togglePersianIcon = findViewById(R.id.img_togglePersianState);
        togglePersianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the mode and the icon, then rewrites the texts of every reading in the new
                // language.
                if (isPersianMode) {
                    togglePersianIcon.setImageResource(R.drawable.ic_en_language);
                    isPersianMode = false;
                } else {
                    togglePersianIcon.setImageResource(R.drawable.ic_fa_en_languages);
                    isPersianMode = true;
                }
                // Readings without a translation keep their current text; index i must point to
                // the same reading in readingTextViews, readings and both text lists.
                for (int i = 0; i < readingTextViews.size(); i++) {
                    TextView readingTextView = readingTextViews.get(i);
                    ReadingItem readingItem = readings.get(i);
                    if (readingItem.hasTranslation) {
                        if (!isPersianMode) {
                            setStyledText(readingTextView, englishTexts.get(i));
                        } else {
                            setStyledText(readingTextView, persianTexts.get(i));
                        }
                    }
                }

                // Question labels are taken again from the reading's marked text for the chosen
                // language, by the same index as readings.
                for (int i = 0; i < questionTextViews.size(); i++) {
                    TextView questionTextView = questionTextViews.get(i);
                    if (isPersianMode) {
                        questionTextView.setText(G.extractMarked(readings.get(i).text, "fa"));
                    } else {
                        questionTextView.setText(G.extractMarked(readings.get(i).text, "en"));
                    }
                }

            }
        });

        currentReadingText = findViewById(R.id.txt_currentReading);
        currentReadingLayout = findViewById(R.id.linear_currentReading);

        updatePageLabel();

        // With a single reading the position label is hidden and its height set to 0, because
        // INVISIBLE alone would still take up space.
        if (readings.size() == 1) {
            currentReadingLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentReadingLayout.getLayoutParams();
            params.height = 0;
            currentReadingLayout.setLayoutParams(params);
        }

        ImageView nextButton = findViewById(R.id.img_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and previous stay inside 0 to size minus 1; the page listener then updates
                // the index.
                if (currentIndex < readings.size() - 1) {
                    readingPager.setCurrentItem(currentIndex + 1);
                }
            }
        });

        ImageView prevButton = findViewById(R.id.img_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentIndex > 0) {
                    readingPager.setCurrentItem(currentIndex - 1);
                }
            }
        });

        nextLayout = findViewById(R.id.relative_next);
        prevLayout = findViewById(R.id.relative_prev);

        readingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is set first because updateCompletion and updatePageLabel below read
                // it.
                currentIndex = position;
                // Keeps the reading list's highlight on the page just shown.
                sheetBuilder.selectedPosition(position);

                ReadingItem readingItem = readings.get(position);

                // The end button is hidden on pages without questions, but the last-page check
                // below shows it again.
                if (readingItem.questions.size() == 0) {
                    endTestButton.setVisibility(View.GONE);
                } else {
                    endTestButton.setVisibility(View.VISIBLE);
                }

                if (currentIndex == readings.size() - 1) {
                    endTestButton.setVisibility(View.VISIBLE);

                    updateCompletion(ReadingTestActivity.this);
                    if (canEndTest) {
                        endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    }
                }

                // The play control stays visible while audio plays, so it can be paused from a
                // page without audio.
                if (!audioAvailable.get(position) && !isAudioPlaying) {
                    playLayout.setVisibility(View.INVISIBLE);
                } else {
                    playLayout.setVisibility(View.VISIBLE);
                }

                // Later in this method, pages without a translation hide the toggle again, so that
                // check wins over this one.
                if (persianAvailable.get(position)) {
                    togglePersianLayout.setVisibility(View.VISIBLE);
                } else {
                    togglePersianLayout.setVisibility(View.GONE);
                }

                updatePageLabel();

                if (currentIndex == readings.size() - 1) {
                    nextLayout.setVisibility(View.INVISIBLE);

                    // In a test with no questions at all, reaching the last page is enough to end
                    // it.
                    if (hasNoQuestions) {
                        canEndTest = true;
                        endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    }
                } else {
                    nextLayout.setVisibility(View.VISIBLE);
                }
                if (currentIndex == 0) {
                    prevLayout.setVisibility(View.INVISIBLE);
                } else {
                    prevLayout.setVisibility(View.VISIBLE);
                }

                // Until the test can end, the button reads as "see test result".
                updateCompletion(ReadingTestActivity.this);
                if (!canEndTest) {
                    endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_see_test_result));
                } else {
                    endTestButton.setVisibility(View.VISIBLE);
                }

                if (!readingItem.hasTranslation) {
                    togglePersianLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        showReadingListButton = findViewById(R.id.img_showReadingList);
        ArrayList<SheetSelectionItem> sheetItems = new ArrayList<>();

        // Each list item's key is its index as text and its label the reading's marked text in the
        // app language.
        int index = 0;
        for (ReadingItem readingItem : readings) {
            sheetItems.add(new SheetSelectionItem("" + index, G.extractMarked(readingItem.text, getLanguageCode()), null));
            index++;
        }

        SheetSelection.Builder builder = new SheetSelection.Builder(this);
        builder.title("Sheet Selection");
        builder.items(sheetItems);
        builder.selectedPosition(currentIndex);
        builder.showDraggedIndicator(true);
        builder.searchEnabled(true);
        builder.searchNotFoundText("Nothing!!");
        builder.onItemClickListener(new Function2() {
            @Override
            public Object invoke(Object sheetItem, Object position) {
                // The library passes the position as an Integer; it becomes the index before the
                // pager moves.
                Integer integer = (Integer) position;
                currentIndex = integer;
                readingPager.setCurrentItem(currentIndex);
                sheetBuilder.selectedPosition(currentIndex);

                // Uses the same play control rule as the page listener, because the pager does not
                // call that listener when the chosen page is already shown.
                if (!audioAvailable.get(integer) && !isAudioPlaying) {
                    playLayout.setVisibility(View.INVISIBLE);
                } else {
                    playLayout.setVisibility(View.VISIBLE);
                }
                return null;
            }
        });
        sheetBuilder = builder;

        showReadingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadingTestActivity.this.sheetBuilder.show();
            }
        });

        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeChangeListener());
        // The listener is attached first so that restoring the stored size can reach it; the
        // default 50 gives 14 + 50 / 10 = 19.
        fontSizeSeekBar.setProgress(defaultFontSize);

        // The tour that points at the language toggle is set up only for users without the PAGE
        // role.
        if (userRole != Category.PAGE) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);

            // The sequence id lets the library remember that this tour has been shown.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            sequence.setConfig(config);

            MaterialShowcaseView.Builder tourBuilder = new MaterialShowcaseView.Builder(this);
            tourBuilder.setTarget(togglePersianButton);
            tourBuilder.setContentText(R.string.tour_listening_test_toggle_persian);
            tourBuilder.withCircleShape();
            tourBuilder.setDismissOnTouch(true);
            tourBuilder.setShapePadding(insetDp);
            tourBuilder.renderOverNavigationBar();
            sequence.addSequenceItem(tourBuilder.build());

            sequence.start();
        }

        togglePersianLayout = findViewById(R.id.relative_togglePersian);
        // For PAGE users the toggle is hidden and its width set to 0, so it takes no space in the
        // bar.
        if (userRole == Category.PAGE) {
            togglePersianLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) togglePersianLayout.getLayoutParams();
            params.width = 0;
            togglePersianLayout.setLayoutParams(params);
        } else if (persianAvailable.get(0)) {
            togglePersianLayout.setVisibility(View.VISIBLE);
        } else {
            togglePersianLayout.setVisibility(View.GONE);
        }

        showReadingListLayout = findViewById(R.id.relative_showReadingList);
        if (readings.size() == 1) {
            showReadingListLayout.setVisibility(View.INVISIBLE);
        }

        // A set with no questions at all gets the "end reading" label and counts as fully answered
        // from the start.
        boolean noQuestions = true;
        for (ReadingItem readingItem : readings) {
            if (readingItem.questions.size() > 0) {
                noQuestions = false;
                break;
            }
        }

        if (noQuestions) {
            endTestButton.setVisibility(View.VISIBLE);
            allAnswered = true;
            endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_Reading));
        }

        // The button's visibility is decided again by the checks below, so only the last of them
        // counts.
        endTestButton.setVisibility(View.GONE);

        // Clears hasNoQuestions as soon as any reading has questions.
        for (ReadingItem readingItem : readings) {
            if (readingItem.questions.size() > 0) {
                if(readings.size()>0) {
                    hasNoQuestions = false;
                    break;
                }
            }
        }

        if (hasNoQuestions) {
            endTestButton.setVisibility(View.GONE);
        } else {
            endTestButton.setVisibility(View.VISIBLE);
        }

        // canEndTest is still false at this point, so this hides the button on the first page.
        // Traced together: with 3 readings the button starts hidden, and with 1 reading the next
        // check shows it.
        if (currentIndex == 0 && !canEndTest) {
            endTestButton.setVisibility(View.GONE);
        }

        // A single reading is also the last page, so the button is shown from the start.
        if(readings.size() ==1){
            endTestButton.setVisibility(View.VISIBLE);
        }

        // The first page's translation check comes last so it overrides the toggle settings above.
        if (!readings.get(0).hasTranslation) {
            togglePersianLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The player is released and set to null so a later playCurrentAudio makes a new one
        // instead of using a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Removing the pending updater stops the progress loop once the screen is gone.
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
    }

    @Override
    public final void onPause() {
        // Leaving the screen pauses playback and resets the play icons, so on return the play
        // button starts or toggles again.
        super.onPause();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                hideControls();
            }

            isAudioPlaying = false;
            // playingIndex must be a valid index into playIcons when the list is not empty.
            if (playIcons.size() > 0) {
                playIcons.get(playingIndex).setImageResource(R.drawable.ic_play);
            }
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The shared mode is set back to 0 each time the screen comes back to the front.
        WordRepository.mode = 0;
    }

    public final void prepareReadingViews() {
        // Only the shared toolbar is hidden; it runs before the adapter is set.
        toolbarLayout.setVisibility(View.GONE);
    }

    public static final class FastForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Skips forward 5 seconds only while the result stays within the audio length; with
            // 60000 ms of audio, 57000 would give 62000 and nothing happens.
            if (mediaPlayer != null && playbackPosition + 5000 <= mediaPlayer.getDuration()) {
                playbackPosition += 5000;
                mediaPlayer.seekTo((int) playbackPosition);
            }
        }
    }

    public static final class FastBackwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Uses the same 5 second backward rule as the static method.
            seekBackward();
        }
    }

    // The texts grow one point per 10 steps of the bar
    public static final class FontSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stores the value and resizes every reading text; setTextSize takes sp, so 0 gives 14
            // and both 50 and 59 give 19.
            defaultFontSize = progress;
            for (TextView view : readingTextViews)
                view.setTextSize(14 + progress / 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
