/*
 * Runs a listening quiz for one category: it builds the shared question list from that category's
 * reading items, records for each item whether its audio file is on disk, and hands the list to a
 * RecyclerView adapter. Playback state is kept in static fields (one MediaPlayer, the current
 * index, the playing flag, a Handler with a posted PlaybackTask), so listeners and other classes
 * can reach it without an instance. The main play button, pause, rewind and lifecycle callbacks
 * all act on that one player. The end button opens the result screen only when no selected answer
 * is still -1, and that screen reads selectedAnswers and answers from this class.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FastBackwardClickListener;
import app.adapter.FastForwardClickListener;
import app.adapter.ListeningTestAdapter;
import app.leitner.callbacks.ListeningResetListener;
import app.leitner.callbacks.PlaybackTask;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

import me.tankery.lib.circularseekbar.CircularSeekBar;

import model.Category;
import model.ReadingItem;
import model.WordRepository;

public class ListeningTestActivity extends BaseActivity {
    /**
     * Created empty in onCreate and read by position; playButtons.get(currentIndex) expects an
     * entry at the current question's index.
     */
    public static ArrayList playButtons, seekBars, textViews;
    public static MediaPlayer mediaPlayer;
    public static PlaybackTask progressUpdater;
    /**
     * Playback position in milliseconds, the unit MediaPlayer.seekTo takes.
     */
    public static double position;
    public static ArrayList<ReadingItem> questions;
    public static ArrayList resultItems;
    public static ImageView imgTogglePersian, imgTogglePersianState, playStateImage;
    public static Handler handler = new Handler();
    public static CircularSeekBar circularSeekBar;
    /**
     * In selectedAnswers a value of -1 marks an unanswered question and blocks the end button; the
     * result screen looks up each key of answers in selectedAnswers.
     */
    public static HashMap<Integer, Integer> selectedAnswers, answers;
    public static ArrayList persianTexts, englishTexts;
    public static ArrayList titleViews;
    /**
     * Booleans from G.containsPersian on each question's text; only entry 0 is read, and it comes
     * from the first question.
     */
    public static ArrayList itemFlags = new ArrayList();
    /**
     * One entry per question in question order, because every path through the loop in onCreate
     * adds exactly one value.
     */
    public static ArrayList<Boolean> hasAudio = new ArrayList();
    /**
     * Doubles as the seek bar progress; text size is 14 + progress / 10, so the default 50 gives
     * 19. Being static, the last chosen value carries over to the next test.
     */
    public static int defaultFontSize = 50;
    public ListeningTestAdapter adapter;
    public RecyclerView recyclerView;
    public static RelativeLayout relativeTogglePersian, relativePlay,
            relativeFastForward, relativeFastBackward;
    public static boolean playing;
    public static int currentIndex;
    public boolean persianMode = false, hasSubItems = false;
    public SeekBar fontSizeSeekBar;
    public Button endTestButton;
    public String categoryId = "0";

    /**
     * Moves back 5000 ms only when more than that has played: 12000 becomes 7000, while 3000 is
     * left unchanged. If there is no player, only position changes.
     */
    public static void rewind() {
        if (position - 5000 > 0) {
            position -= 5000;
            if (mediaPlayer != null)
                mediaPlayer.seekTo((int) position);
        }
    }

    /**
     * The file name is cut at its last ".mp3", so "lesson1.mp3" plays
     * leitnerDirectory/listening/lesson1. A name without ".mp3" gives lastIndexOf -1 and makes
     * substring throw. Any exception is printed and swallowed, so callers must check mediaPlayer
     * themselves.
     */
    public static void playTrack(Context context, int index) {
        try {
            String audioFileName = questions.get(index).audioFile;
            audioFileName = audioFileName
                    .substring(0, audioFileName.lastIndexOf(".mp3"));

            // Same track again: toggles between start and pause on the existing player and returns
            // without resetting buttons or seek bars.
            if (currentIndex == index) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.pause();
                    }
                    return;
                }
            }
            // Reached only for a different track, or when there is no player yet: every play icon
            // and every item seek bar is reset before switching.
            for(Object image : playButtons) {
                ((ImageView) image).setImageResource(R.drawable.ic_play);
            }
            for(Object seekbar : seekBars) {
                ((CircularSeekBar) seekbar).setProgress(0);
            }

            // Set before the player is built, so a later call with this index takes the toggle
            // path above.
            currentIndex = index;

            // create the media player for the selected track
            if (mediaPlayer != null) mediaPlayer.release();
            // MediaPlayer.create returns null when the file cannot be opened. The next call then
            // throws into the catch, leaving mediaPlayer null, which the play button checks.
            mediaPlayer = MediaPlayer.create(context,
                    Uri.parse(leitnerDirectory + "/listening/" + audioFileName));

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context,
                        Uri.parse(leitnerDirectory + "/listening/" + audioFileName));
            }

            mediaPlayer.start();

            // set media player's completion listener
            mediaPlayer.setOnCompletionListener(new ListeningResetListener(index));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets both seek buttons visible before sliding them up over 400 ms; hideControls only
     * animates them down and does not change their visibility.
     */
    public static void showControls() {
        relativeFastForward.setVisibility(View.VISIBLE);
        relativeFastBackward.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(relativeFastForward);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(relativeFastBackward);
    }
    public static void hideControls() {
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(relativeFastForward);
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(relativeFastBackward);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test);

        // The maps and lists are rebuilt before the adapter and listeners are set up, because
        // those read them.
        selectedAnswers = new HashMap();
        answers = new HashMap();

        persianTexts = new ArrayList();
        englishTexts = new ArrayList();
        titleViews = new ArrayList();

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");

        List<ReadingItem> items = (List<ReadingItem>) ReadingItem.itemsByCategory.get(categoryId);

        // questions is a new list built from ReadingItem.copyList of the items stored under the
        // categoryId extra.
        questions = new ArrayList<>(ReadingItem.copyList(items));

        seekBars = new ArrayList();
        playButtons = new ArrayList();
        resultItems = new ArrayList();
        textViews = new ArrayList<>();
        itemFlags = new ArrayList();
        hasAudio = new ArrayList();

        relativePlay = (RelativeLayout) findViewById(R.id.relative_play);

        for (ReadingItem item : questions)
            itemFlags.add(G.containsPersian(item.text));

        // hasSubItems becomes true if any question has sub-items. It decides the end button's
        // label and whether a teacher goes to the result screen.
        for (ReadingItem item : questions) {
            itemFlags.add(G.containsPersian(item.text));

            if (item.subItems.size() > 0)
                hasSubItems = true;
            // test whether the audio file exist
            String audioFileName = item.audioFile;
            // An empty name, or "null" in any letter case, counts as no audio and skips the file
            // check.
            if (audioFileName.equals("") || audioFileName.toLowerCase().equals("null")) {
                hasAudio.add(false);
                continue;
            }
            audioFileName = audioFileName
                    .substring(0, audioFileName.lastIndexOf(".mp3"));

            // Same path rule as playTrack, so an item marked true here is one playTrack can open.
            String path = leitnerDirectory + "/listening/" + audioFileName;
            File file = new File(path);
            boolean exists = file.exists();

            if (item.audioFile.length() == 0 || item.audioFile.toLowerCase().equals("null") || !exists)
                hasAudio.add(false);
            else
                hasAudio.add(true);
        }

        endTestButton = (Button) findViewById(R.id.btn_endTest);
        if (!hasSubItems)
            endTestButton.setText(getLocalizedString(currentActivity, R.string.activity_learn_english_end_learning));

        endTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The button is enabled unless some selected answer is still -1; an empty map
                // leaves it enabled.
                boolean enabled = true;

                for (Object value : selectedAnswers.values())
                    if ((int) value == -1)
                        enabled = false;

                if (enabled) {
                    // A teacher's finish marks the category in
                    // LearnEnglishCategoriesActivity.currentCategoryId as "d-f" and saves the map.
                    // Without sub-items the screen then closes without showing results.
                    if (userRole == Category.TEACHER) {
                        // record the test status for this category
                        AppSettings.learnedCategoryMap.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "d-f");
                        saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
                        if (!hasSubItems) {
                            finish();
                            return;
                        }
                    }

                    // The result screen receives the same categoryId so it loads the same
                    // category.
                    Intent result = new Intent(ListeningTestActivity.this, ListeningTestResultActivity.class);
                    result.putExtra("categoryId", categoryId + "");
                    result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(result);
                    finish();
                } else
                    Toast.makeText(ListeningTestActivity.this, getLocalizedString(G.appContext, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
            }
        });

        // initialize items in recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_listening);

        initLayout();

        adapter = new ListeningTestAdapter(this, questions);
        // The adapter is refreshed before it is attached to the RecyclerView.
        adapter.refresh();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // These views are looked up before any click can call showControls or hideControls on
        // them.
        relativeFastForward = findViewById(R.id.relative_fastForward);
        relativeFastBackward = findViewById(R.id.relative_fastBackward);
        playStateImage = findViewById(R.id.img_playState);

        ImageView playImage = findViewById(R.id.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // playTrack is called with the current index, so if that track already has a
                // player, it resumes instead of restarting. When no player could be made, the
                // icons and the playing flag stay unchanged.
                if (!playing) {
                    playTrack(getApplicationContext(), currentIndex);
                    if (mediaPlayer == null) return;
                    ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_pause);
                    playStateImage.setImageResource(R.drawable.ic_pause);
                    showControls();
                    playing = true;
                    // The old task is removed and the new one is posted on the fresh Handler that
                    // replaces the static one, where later removals look for it.
                    final int playIndex = currentIndex;
                    if (handler != null) {
                        handler.removeCallbacks(progressUpdater);
                        handler = new Handler();
                    }
                    // The task gets the index it follows and is posted with no delay, so it runs
                    // on the next pass of the main looper.
                    progressUpdater = new PlaybackTask(playIndex);
                    handler.postDelayed(progressUpdater, 0);
                } else {
                    ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_play);
                    playStateImage.setImageResource(R.drawable.ic_play);
                    hideControls();
                    mediaPlayer.pause();
                    playing = false;
                }
            }
        });

        // Display only: the activity's circular bar takes no touch input.
        circularSeekBar = (CircularSeekBar) findViewById(R.id.ActivityCircularSeekBar);
        circularSeekBar.setClickable(false);
        circularSeekBar.setEnabled(false);

        ImageView imgFastForward = findViewById(R.id.activityImgFastForward);
        imgFastForward.setOnClickListener(new FastForwardListener());

        ImageView imgFastBackward = findViewById(R.id.activityImgFastBackward);
        imgFastBackward.setOnClickListener(new FastBackwardListener());

        imgTogglePersian = findViewById(R.id.img_togglePersian);
        imgTogglePersianState = findViewById(R.id.img_togglePersianState);

        // Flips persianMode and its icon, then rewrites every title from englishTexts or
        // persianTexts at the same index. Each body text is rewritten from questions.get(i).text
        // via G.extractMarked with "en" or "fa", so textViews must follow question order.
        imgTogglePersian.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (persianMode) {
                    imgTogglePersianState.setImageResource(R.drawable.ic_en_language);
                    persianMode = false;
                } else {
                    imgTogglePersianState.setImageResource(R.drawable.ic_fa_en_languages);
                    persianMode = true;
                }

                for (int i = 0; i < titleViews.size(); i++) {
                    TextView title = (TextView) titleViews.get(i);
                    if (!persianMode) {
                        BaseActivity.setStyledText(title, (String) englishTexts.get(i));
                    } else {
                        BaseActivity.setStyledText(title, (String) persianTexts.get(i));
                    }
                }

                for (int i = 0; i < textViews.size(); i++) {
                    TextView txtView = (TextView) textViews.get(i);

                    if (persianMode) {
                        txtView.setText(G.extractMarked(questions.get(i).text, "fa"));
                    } else {
                        txtView.setText(G.extractMarked(questions.get(i).text, "en"));
                    }
                }
            }
        });

        fontSizeSeekBar = (SeekBar) findViewById(R.id.seekBar_fontSize);
        fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeListener());
        // Restores the last stored size to the bar, and the listener resizes the titles from it.
        fontSizeSeekBar.setProgress(defaultFontSize);

        relativeTogglePersian = (RelativeLayout) findViewById(R.id.relative_togglePersian);

        // The Persian toggle and its tour are shown only when the first question's text contains
        // Persian; otherwise the toggle is removed from the layout.
        if ((Boolean) itemFlags.get(0)) {
            // introduce the Persian toggle with a showcase tour
            ShowcaseConfig options = new ShowcaseConfig();
            options.setDelay(100L);
            // The sequence id lets the showcase library remember that this tour was shown, so it
            // does not repeat on later visits.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            sequence.setConfig(options);
            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
            builder.setTarget(imgTogglePersian);
            builder.setContentText(R.string.tour_listening_test_toggle_persian);
            builder.withCircleShape();
            builder.setDismissOnTouch(true);
            builder.setMaskColour(BaseActivity.themeColor);
            builder.renderOverNavigationBar();
            sequence.addSequenceItem(builder.build());
            sequence.start();
            relativeTogglePersian.setVisibility(View.VISIBLE);
        } else {
            relativeTogglePersian.setVisibility(View.GONE);
        }
    }

    /**
     * The player is released and nulled so later code treats it as absent, and any pending
     * progress task is removed from the handler.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
    }

    /**
     * Pauses only a playing player but always clears the playing flag and resets the icons. A
     * later tap on the main button calls playTrack with the same index, which resumes from the
     * paused point.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                hideControls();
            }

            playing = false;

            if (playButtons.size() > 0)
                ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_play);
            playStateImage.setImageResource(R.drawable.ic_play);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resets the shared WordRepository.index each time this screen comes to the front.
        WordRepository.index = 0;
    }

    public final void initLayout() {
        toolbarLayout.setVisibility(View.GONE);
    }

    public static final class FastForwardListener extends FastForwardClickListener {
        public FastForwardListener() {
            super(null);
        }
    }

    public static final class FastBackwardListener extends FastBackwardClickListener {
    }

    // The texts grow one point per 10 steps of the bar
    public static final class FontSizeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the title views are resized, using integer division: progress 35 gives 14 + 3 =
            // 17.
            defaultFontSize = progress;
            for (Object view : titleViews)
                ((TextView) view).setTextSize(14 + progress / 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
