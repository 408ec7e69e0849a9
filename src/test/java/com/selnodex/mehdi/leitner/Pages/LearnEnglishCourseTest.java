/*
 * Robolectric tests of the Learn-English course screens: the unit's lesson grid, the lesson test
 * pager, and the listening and reading tests with their audio. setUp starts a StubApiServer,
 * points G.apiUrl at it, rebuilds Category's static maps from the server's "categories" array,
 * gives every clip a length and sets the user role. tearDown waits for pending requests before
 * stopping the server. The helpers read static state that the activities also use, such as
 * currentCategoryId, questionPager, hasAudio and mediaPlayer. Static values set or edited in one
 * test carry over to later ones unless they are reset.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.leitner.callbacks.CategoriesSyncRunnable;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.Category;
import model.CategoryProgress;
import model.ReadingItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubApiServer;
import util.AppSettings;

/** The Learn-English course on the stand-in server's seed categories and the bundled course asset. */
@RunWith(RobolectricTestRunner.class)
public class LearnEnglishCourseTest {
    /**
     * The current test's server. Tests edit its seed data in server.data directly, for example to
     * give the first user a known token.
     */
    StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StubApiServer.start(0);
        // The port the server reports is written into G.apiUrl, so the app's requests reach this
        // test's server.
        G.apiUrl = "http://127.0.0.1:" + server.port() + "/api/v1";
        // Category's maps are static and outlive a test. They are emptied first so that only the
        // seed categories, synced below, are present.
        Category.categoryMap.clear();
        Category.categoryList.clear();
        Category.subCategoryMap.clear();
        new CategoriesSyncRunnable(new JSONObject().put("categories", server.data.getJSONArray("categories"))).run();
        // Every media source reports a length of 250 ms with no preparation delay, so empty files
        // can be prepared and played. Tests that need a clip that cannot be opened swap in a
        // provider returning null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        BaseActivity.userRole = Category.ROLE_LEARN_ENGLISH;
        // A fresh map means no lesson counts as learned unless the test calls learned().
        AppSettings.learnedCategoryMap = new HashMap<>();
    }

    @After
    public void tearDown() {
        Session.awaitRequests(); // the clips' download is answered before its server stops
        server.stop();
    }

    // The lesson states as the app keeps them (RefLearnEnglishCategoryIdIsLearnedMap)
    static void learned(String states) throws Exception {
        // Takes a JSON array of one-key objects, such as [{"44": "t-f"}], and puts every key/value
        // pair into the in-memory map. The raw string is also saved to default preferences, so
        // anything that rereads the preference sees the same states.
        AppSettings.learnedCategoryMap = new HashMap<>();
        org.json.JSONArray array = new org.json.JSONArray(states);
        for (int i = 0; i < array.length(); i++)
            for (java.util.Iterator<String> it = array.getJSONObject(i).keys(); it.hasNext(); ) {
                String key = it.next();
                AppSettings.learnedCategoryMap.put(key, array.getJSONObject(i).getString(key));
            }
        // commit() writes synchronously, so the preference is stored before the next activity is
        // built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("RefLearnEnglishCategoryIdIsLearnedMap", states).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through creation and resume. Idling the main looper then runs
        // posted work before the caller asserts.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowMainLooper().idle();
        return activity;
    }

    /**
     * Opens the lesson grid of unit 41 and lays out its list at exactly 1080x1920. Two seconds of
     * looper time let delayed posts run, so the cells are bound before lesson() searches them.
     */
    static LearnEnglishCategoriesActivity openUnit() {
        Intent intent = new Intent().putExtra("parentCategoryId", "41");
        LearnEnglishCategoriesActivity activity = start(LearnEnglishCategoriesActivity.class, intent);
        RecyclerView units = activity.findViewById(R.id.recycler_units);
        units.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        units.layout(0, 0, 1080, 1920);
        shadowMainLooper().idleFor(java.time.Duration.ofSeconds(2));
        return activity;
    }

    // The lesson cell (row item) whose name is the given title
    static View lesson(Activity activity, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, so the first matching
        // label is taken and its parent is returned as the cell. The assertion fails with the
        // title when nothing matches.
        activity.findViewById(R.id.recycler_units).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no lesson " + title, found.size() > 0);
        return (View) found.get(0).getParent();
    }

    @Test
    public void unitListsLessonsWithProgressLocksAndOwnership() throws Exception {
        // With only lesson 44 learned, the completion map is expected to be TRUE for 45 and FALSE
        // for 46. The TRUE entry is what lets "A new house" open further down.
        learned("[{\"44\": \"t-f\"}]");
        LearnEnglishCategoriesActivity activity = openUnit();
        assertEquals(Boolean.TRUE, LearnEnglishCategoriesActivity.lessonCompletionMap.get("45"));
        assertEquals(Boolean.FALSE, LearnEnglishCategoriesActivity.lessonCompletionMap.get("46"));
        assertEquals(View.GONE, lesson(activity, "Rooms").findViewById(R.id.linear_goToBuyPackage).getVisibility());
        // the course's third lesson is neither free nor owned: its package is offered
        assertEquals(View.VISIBLE, lesson(activity, "In town").findViewById(R.id.linear_goToBuyPackage).getVisibility());
        // and it opens the package of the course that holds it
        new app.leitner.callbacks.PackagesSyncRunnable(new JSONObject().put("packages", server.data.getJSONArray("packages"))).run();
        lesson(activity, "In town").findViewById(R.id.linear_goToBuyPackage).performClick();
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("package_id"));
        // the second lesson opens because the first is learned
        lesson(activity, "A new house").findViewById(R.id.img_lesson).performClick();
        assertEquals("45", LearnEnglishCategoriesActivity.currentCategoryId);
        // The tooltip text is compared after G.toPersianDigits, because the screen shows its row
        // label with converted digits.
        assertEquals(G.toPersianDigits("Row 1"), ((TextView) activity.findViewById(R.id.txt_toolTipTitle)).getText().toString());
        // with no progress on the first lesson the second stays locked
        learned("[]");
        activity = openUnit();
        ShadowToast.reset();
        lesson(activity, "A new house").findViewById(R.id.img_lesson).performClick();
        assertEquals(activity.getString(R.string.toast_learn_activity_should_learn_prev_lessons_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUnitRowOpensAsTheLessonGridOfItsUnitsWords() {
        // The role is changed for this test only; setUp sets it again for the next one.
        BaseActivity.userRole = 0;
        Session.category("526r1", "0", 0, "At home");
        LearnEnglishCategoriesActivity unit = start(LearnEnglishCategoriesActivity.class, new Intent().putExtra("parentCategoryId", "526r1"));
        int rows = 0;
        // Only children titled "Row…" are counted. Nine words at four per row give 4 + 4 + 1,
        // which is three rows.
        for (Category row : ((Category) unit.categoryItems.get(0)).getChildren()) if (row.title.startsWith("Row")) rows++;
        assertEquals(3, rows); // unit 526's nine words, four a row
    }

    @Test
    public void lessonTestWithRightAndWrongAnswersIsMarkedLearned() {
        // The test screen is started with an empty intent, so it takes its lesson from these
        // static ids, which must be set first.
        LearnEnglishCategoriesActivity.currentCategoryId = "44";
        LearnEnglishCategoriesActivity.parentCategoryId = "41";
        LearnEnglishTestActivity test = start(LearnEnglishTestActivity.class, new Intent());
        View next = test.findViewById(R.id.linear_continue);
        assertEquals(6, LearnEnglishTestActivity.questions.size());
        // fill in the blank, wrong: the question comes back at the end
        ((EditText) LearnEnglishTestActivity.questionPager.findViewById(R.id.edt_inputAnswer)).setText("home");
        // Every question takes two clicks of continue: the first checks the answer and shows the
        // right or wrong panel, and the second moves on.
        next.performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_wrongAnswer).getVisibility());
        // The wrong answer appends the question once more, so the count goes from 6 to 7.
        assertEquals(7, LearnEnglishTestActivity.questions.size());
        next.performClick();
        // match pairs: every pair tapped
        assertEquals(1, LearnEnglishTestActivity.currentIndex);
        tapPairs();
        next.performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_rightAnswer).getVisibility());
        next.performClick();
        // choices: the right one
        for (int id : new int[]{R.id.linear_choice1, R.id.linear_choice2, R.id.linear_choice3, R.id.linear_choice4}) {
            ViewGroup choice = LearnEnglishTestActivity.questionPager.findViewById(id);
            // Each choice's second child holds its text, so the choice is picked by text rather
            // than by its position.
            if (((TextView) choice.getChildAt(1)).getText().toString().equals("kitchen")) choice.performClick();
        }
        next.performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_rightAnswer).getVisibility());
        next.performClick();
        // two sentences put in order from their word pills
        for (String sentence : new String[]{"This is my house", "Open the door"}) {
            // Each sentence goes through G.normalizeAnswer and is split on single spaces, and its
            // words are tapped in sentence order.
            tapWords(G.normalizeAnswer(sentence).split(" "));
            next.performClick();
            assertEquals(View.VISIBLE, test.findViewById(R.id.linear_rightAnswer).getVisibility());
            next.performClick();
        }
        // the phrase: its missing words put in place
        tapWords("open", "window");
        next.performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_rightAnswer).getVisibility());
        next.performClick();
        // the first question again, now right: the lesson ends, is learned and its listening test follows
        ((EditText) LearnEnglishTestActivity.questionPager.findViewById(R.id.edt_inputAnswer)).setText("house");
        next.performClick();
        next.performClick();
        // The repeated first question, now answered right, ends the lesson. Lesson 44 is stored as
        // "t-f" and the listening test is started for the same category.
        assertEquals("t-f", AppSettings.learnedCategoryMap.get("44"));
        Intent listening = shadowOf(test).getNextStartedActivity();
        assertEquals(ListeningTestActivity.class.getName(), listening.getComponent().getClassName());
        assertEquals("44", listening.getStringExtra("categoryId"));
        // the hints of the lesson, and a tapped word's card
        LearnEnglishLessonHints hints = start(LearnEnglishLessonHints.class, new Intent());
        String page = shadowOf((android.webkit.WebView) hints.findViewById(R.id.web_Tips)).getLastLoadDataWithBaseURL().data;
        // Characters 3 to 19 of the lesson's hint are searched for in the loaded HTML. The hint
        // must be at least 20 characters long, or substring throws.
        assertTrue(page.contains(CategoryProgress.progressMap.get("44").hint.substring(3, 20)));
    }

    // Taps, in order, the word pills of the shown page: the one whose lower row holds them all
    static void tapWords(String... words) {
        for (int i = 0; i < LearnEnglishTestActivity.questionPager.getChildCount(); i++) {
            ViewGroup pills = LearnEnglishTestActivity.questionPager.getChildAt(i).findViewById(R.id.flowLayout_bottom);
            // A page qualifies when its bottom row holds both the first and the last word. The
            // pager also keeps neighbouring pages as children, and this check picks the right one.
            // Middle words are not checked first: a missing one makes pill() return null and the
            // click throw.
            if (pills == null || pill(pills, words[0]) == null || pill(pills, words[words.length - 1]) == null) continue;
            for (String word : words) pill(pills, word).performClick();
            return;
        }
        // Reached only when no page holds the words, so the failure names the words that were
        // looked for.
        throw new AssertionError("no page with the pills " + String.join(" ", words));
    }

    /**
     * Returns the first child whose text equals the given string exactly, or null. Every child is
     * cast to TextView.
     */
    static View pill(ViewGroup pills, String text) {
        for (int i = 0; i < pills.getChildCount(); i++)
            if (((TextView) pills.getChildAt(i)).getText().toString().equals(text)) return pills.getChildAt(i);
        return null;
    }

    /**
     * Pairs are matched by tag. Each top pill is clicked, then every bottom pill with an equal
     * tag, so a top pill with two matching bottoms would be clicked twice. Every bottom pill needs
     * a non-null tag.
     */
    static void tapPairs() {
        ViewGroup top = LearnEnglishTestActivity.questionPager.findViewById(R.id.flowLayout_top);
        ViewGroup bottom = LearnEnglishTestActivity.questionPager.findViewById(R.id.flowLayout_bottom);
        for (int i = 0; i < top.getChildCount(); i++) {
            View pill = top.getChildAt(i);
            for (int j = 0; j < bottom.getChildCount(); j++) {
                if (bottom.getChildAt(j).getTag().equals(pill.getTag())) {
                    pill.performClick();
                    bottom.getChildAt(j).performClick();
                }
            }
        }
    }

    @Test
    public void listeningFilesDownloadThenTestScoresAnswers() throws Exception {
        // The seed's first user gets a known token, and the same value is saved as the login
        // token, so the clip download is requested as that user.
        server.data.getJSONArray("users").getJSONObject(0).put("token", "listening-token");
        android.preference.PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("RefLoginToken", "listening-token").commit();
        LearnEnglishCategoriesActivity activity = openUnit();
        lesson(activity, "Rooms").findViewById(R.id.img_lesson).performClick();
        activity.findViewById(R.id.linear_goToLearnEnglishTest).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With the clips absent, the test button first shows a dialog, and its positive button
        // starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File clip = new File(BaseActivity.leitnerDirectory + "/listening/u44_dialog");
        Session.await(clip::exists); // the unit's clips are unpacked, without their extension
        // Once the clip file exists, the same button opens LearnEnglishTestActivity directly.
        activity.findViewById(R.id.linear_goToLearnEnglishTest).performClick();
        assertEquals(LearnEnglishTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListeningTestActivity listening = start(ListeningTestActivity.class, new Intent().putExtra("categoryId", "44"));
        RecyclerView items = listening.findViewById(R.id.recycler_listening);
        // A 4000-pixel-tall layout binds every listening item at once, so the radio buttons of
        // both questions can be found.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        assertEquals(true, ListeningTestActivity.hasAudio.get(0));
        listening.findViewById(R.id.img_play).performClick();
        assertTrue(ListeningTestActivity.playing);
        // Of these two chosen answers only one is expected to count, which the result screen shows
        // as "answered 1 of 2".
        for (String answer : new String[]{"In the kitchen", "Anna"}) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            items.findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
            // The text search also finds plain labels, so only RadioButtons are checked.
            for (View view : found) if (view instanceof RadioButton) ((RadioButton) view).setChecked(true);
        }
        listening.findViewById(R.id.btn_endTest).performClick();
        Intent result = shadowOf(listening).getNextStartedActivity();
        ListeningTestResultActivity results = start(ListeningTestResultActivity.class, result);
        assertEquals("answered 1 of 2", ((TextView) results.findViewById(R.id.txt_testResultText)).getText().toString());
        assertEquals("D", ((TextView) results.findViewById(R.id.txt_testResultRate)).getText().toString());
        assertEquals("Rooms", ((TextView) results.findViewById(R.id.txt_testTitle)).getText().toString());
        // a section bound again shows its questions once
        RecyclerView sections = results.findViewById(R.id.recycler_listeningResult);
        ViewGroup box = null;
        for (int pass = 0; pass < 2; pass++) {
            // The second pass calls refresh() and lays the list out again, so the box that is
            // counted comes from a rebinding of the same section.
            if (pass == 1) results.resultAdapter.refresh();
            sections.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            sections.layout(0, 0, 1080, 4000);
            box = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_questionBoxGroup);
        }
        assertEquals(2 + 2 + 2, box.getChildCount()); // two questions, each with its two choices
        // in the audio books' role a clip that cannot be opened shows no length
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        BaseActivity.userRole = Category.AUDIO;
        listening = start(ListeningTestActivity.class, new Intent().putExtra("categoryId", "44"));
        items = listening.findViewById(R.id.recycler_listening);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        assertEquals("00:00", ((TextView) items.findViewById(R.id.txt_fullTime)).getText().toString());
    }

    @Test
    public void listeningClipsPlayOneAtATimeOnceTheyAreDownloaded() throws Exception {
        // a unit of two listening texts, opened before and after its clips are downloaded
        openUnit();
        // Items of categories 44 and 31 are joined under the new key "4431", which gives one
        // screen with two listening texts.
        List<ReadingItem> two = new ArrayList<>(ReadingItem.itemsByCategory.get("44"));
        two.addAll(ReadingItem.itemsByCategory.get("31"));
        ReadingItem.itemsByCategory.put("4431", two);
        Intent unit = new Intent().putExtra("categoryId", "4431");
        start(ListeningTestActivity.class, unit);
        // Neither clip is on disk yet. After empty files with these names are created, a new
        // screen for the same unit finds both.
        assertEquals(Arrays.asList(false, false), ListeningTestActivity.hasAudio);
        File clips = new File(BaseActivity.leitnerDirectory + "/listening");
        clips.mkdirs();
        for (String clip : new String[]{"u44_dialog", "u31_dialog"}) new File(clips, clip).createNewFile();
        // The controller is kept so this screen can be paused, stopped and destroyed before the
        // next screen is started.
        ActivityController<ListeningTestActivity> screen = Robolectric.buildActivity(ListeningTestActivity.class, unit).setup();
        assertEquals(Arrays.asList(true, true), ListeningTestActivity.hasAudio);

        // the first clip plays and pauses, then the second plays in its place
        RecyclerView items = screen.get().findViewById(R.id.recycler_listening);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        View first = items.getChildAt(0).findViewById(R.id.img_play);
        first.performClick();
        // The static player is captured during the first clip. Starting the second clip is
        // expected to end it, which ShadowMediaPlayer reports as END.
        MediaPlayer firstClip = ListeningTestActivity.mediaPlayer;
        first.performClick();
        items.getChildAt(1).findViewById(R.id.img_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstClip).getState());
        screen.pause().stop().destroy();

        // a clip that can't be read leaves the play button on play, tap after tap
        ListeningTestActivity listening = start(ListeningTestActivity.class, new Intent().putExtra("categoryId", "44"));
        // Registering an IOException for this data source makes setting that clip fail, so
        // playback never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(listening, Uri.parse(clips + "/u44_dialog")), new IOException("unreadable"));
        // Both the shared play button and the row's own button are tapped twice, so a failed start
        // is not taken as playing on the second tap either.
        View play = listening.findViewById(R.id.relative_play).findViewById(R.id.img_play);
        play.performClick();
        play.performClick();
        assertFalse(ListeningTestActivity.playing);
        items = listening.findViewById(R.id.recycler_listening); // and so does its row's own button
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        items.getChildAt(0).findViewById(R.id.img_play).performClick();
        items.getChildAt(0).findViewById(R.id.img_play).performClick();
        assertFalse(ListeningTestActivity.playing);
    }

    @Test
    public void homesListeningButtonOpensTheListeningBookWhoseUnitTestOpensAfterItsClipsDownload() throws Exception {
        server.data.getJSONArray("users").getJSONObject(0).put("token", "listening-token");
        android.preference.PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("RefLoginToken", "listening-token").commit();
        // The product list is parsed from the seed's "ourProducts" before MainActivity starts.
        model.AppInfo.apps = model.AppInfo.parseList(server.data.getJSONArray("ourProducts"));
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_goToListening).performClick();
        BooksActivity books = start(BooksActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Listening", ((TextView) books.findViewById(R.id.txt_bookTitle)).getText().toString());
        books.findViewById(R.id.btn_start_learning).performClick();
        CategoryListType2Activity list = start(CategoryListType2Activity.class, shadowOf(books).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.recycler_categoryType2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getChildCount());
        View unit = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Unit 1", ((TextView) unit.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, unit.findViewById(R.id.linear_goToListeningTest).getVisibility());
        assertEquals("Test", ((TextView) unit.findViewById(R.id.txt_test)).getText().toString());
        unit.findViewById(R.id.linear_goToListeningTest).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File clip = new File(BaseActivity.leitnerDirectory + "/listening/u31_dialog");
        Session.await(clip::exists);
        unit.findViewById(R.id.linear_goToListeningTest).performClick();
        Intent test = shadowOf(list).getNextStartedActivity();
        assertEquals(ListeningTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("31", test.getStringExtra("categoryId"));
    }

    @Test
    public void readingPassageIsScoredAndMarksTheLesson() {
        LearnEnglishCategoriesActivity.currentCategoryId = "45";
        ReadingTestActivity reading = start(ReadingTestActivity.class, new Intent().putExtra("categoryId", "45"));
        View page = reading.findViewById(R.id.viewPager_reading).findViewWithTag("reading0");
        assertNotNull(page);
        assertTrue(((TextView) page.findViewById(R.id.txt_fullText)).getText().toString().contains("Tom has a new house"));
        page.findViewById(R.id.txt_showText).performClick();
        // Two taps hide the passage again, leaving the label on "Show" and the text gone.
        page.findViewById(R.id.txt_showText).performClick();
        assertEquals("Show", ((TextView) page.findViewById(R.id.txt_showText)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.txt_fullText).getVisibility());
        Button end = reading.findViewById(R.id.btn_endTest);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        page.findViewsWithText(found, "Two", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view instanceof RadioButton) ((RadioButton) view).setChecked(true);
        // The first tap of end marks the answers. The second stores "d-f" for lesson 45 and
        // finishes the screen.
        end.performClick();
        // the answers are shown: the chosen one wrong, the right one marked
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_questionBoxGroup).findViewById(R.id.img_choiceFalse).getVisibility());
        end.performClick();
        assertEquals("d-f", AppSettings.learnedCategoryMap.get("45"));
        assertTrue(reading.isFinishing());
    }

    @Test
    public void aUnitWithNoRowsAndARowWithNoLessonsAreListed() throws Exception {
        // Two more entries, "Row 2" and "Unit 2", are synced on top of the seed categories. The
        // grid is expected to keep its lessons and list "Unit 2".
        org.json.JSONArray more = new org.json.JSONArray()
                .put(new JSONObject().put("a", "47").put("b", "42").put("c", "42").put("e", "Row 2").put("g", "13").put("i", "2"))
                .put(new JSONObject().put("a", "48").put("b", "41").put("c", "41").put("e", "Unit 2").put("g", "13").put("i", "2"));
        new CategoriesSyncRunnable(new JSONObject().put("categories", more)).run();
        learned("[{\"44\": \"t-f\"}]");
        LearnEnglishCategoriesActivity activity = openUnit();
        assertEquals(Boolean.TRUE, LearnEnglishCategoriesActivity.lessonCompletionMap.get("45"));
        assertEquals(Boolean.FALSE, LearnEnglishCategoriesActivity.lessonCompletionMap.get("46"));
        lesson(activity, "Rooms");
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.findViewById(R.id.recycler_units).findViewsWithText(found, "Unit 2", View.FIND_VIEWS_WITH_TEXT);
        // Because the search matches contained text, exactly one hit also means "Unit 2" is not
        // shown in a second view.
        assertEquals(1, found.size());
    }

    @Test
    public void aPhraseWithClosingBracketsBeforeItsBlanksGivesItsWordPills() {
        CategoryProgress.PhraseItem phrase = null;
        // The last entry of lesson 44 with a phrase is taken, and ":))" is put before its body.
        // The finally block restores the body, because progressMap is static and later tests read
        // the same phrase.
        for (CategoryProgress.PhraseEntry entry : CategoryProgress.progressMap.get("44").items) if (entry.phraseItem != null) phrase = entry.phraseItem;
        String body = phrase.body;
        phrase.body = "Smile :)) " + body;
        try {
            LearnEnglishCategoriesActivity.currentCategoryId = "44";
            LearnEnglishCategoriesActivity.parentCategoryId = "41";
            start(LearnEnglishTestActivity.class, new Intent());
            // The phrase is expected on the last page. The pager jumps there and the looper is
            // drained so that page is bound before its pills are tapped.
            LearnEnglishTestActivity.questionPager.setCurrentItem(LearnEnglishTestActivity.questions.size() - 1);
            shadowMainLooper().idle();
            tapWords("open", "window");
        } finally {
            phrase.body = body;
        }
    }

    @Test
    public void eachReadingPlaysUnderItsOwnPlayIcon() throws Exception {
        // An empty file is created so the passage of lesson 45 has a clip on disk.
        File clip = new File(G.context.getExternalFilesDir(null), ".leitnerDls/listening/u45_reading");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        model.ReadingItem reading = model.ReadingItem.itemsByCategory.get("45").get(0);
        // The same passage twice under "45-twice" gives two pages. img_next moves to the second
        // one, whose page carries the tag "reading1".
        model.ReadingItem.itemsByCategory.put("45-twice", java.util.Arrays.asList(reading, reading));
        ReadingTestActivity test = start(ReadingTestActivity.class, new Intent().putExtra("categoryId", "45-twice"));
        test.findViewById(R.id.img_next).performClick();
        shadowMainLooper().idle();
        test.findViewById(R.id.relative_play).findViewById(R.id.img_play).performClick();
        android.widget.ImageView icon = test.findViewById(R.id.viewPager_reading).findViewWithTag("reading1").findViewById(R.id.img_playState);
        // The second page's own icon showing ic_pause means the shared play button acted on the
        // page that is shown.
        assertEquals(R.drawable.ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReadingWhoseClipCannotBeOpenedShowsNoLength() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // no clip can be opened
        BaseActivity.userRole = Category.LISTENING;
        ReadingTestActivity reading = start(ReadingTestActivity.class, new Intent().putExtra("categoryId", "45"));
        View page = reading.findViewById(R.id.viewPager_reading).findViewWithTag("reading0");
        assertEquals("00:00", ((TextView) page.findViewById(R.id.txt_fullTime)).getText().toString());
    }

    // The passage of lesson 45 with another id and sound file
    static ReadingItem reading(int id, String audioFile) {
        ReadingItem source = ReadingItem.itemsByCategory.get("45").get(0), copy = new ReadingItem();
        // Copies the listed fields of lesson 45's first passage into a new item, with only id and
        // audioFile changed. questions is assigned, not copied, so every copy shares the source's
        // list.
        copy.id = id;
        copy.type = source.type;
        copy.title = source.title;
        copy.text = source.text;
        copy.persianText = source.persianText;
        copy.hasTranslation = source.hasTranslation;
        copy.questions = source.questions;
        copy.audioFile = audioFile;
        return copy;
    }

    @Test
    public void readingSoundsPlayOneAtATimeAndOneThatCannotOpenDoesNotPlay() throws Exception {
        File clips = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".leitnerDls/listening");
        clips.mkdirs();
        // Files r1 and r2 are created without extensions, while the items name .mp3 files. r3 has
        // no file at all.
        new File(clips, "r1").createNewFile();
        new File(clips, "r2").createNewFile();
        // the third name has an upper-case extension
        ReadingItem.itemsByCategory.put("r", Arrays.asList(reading(101, "r1.mp3"), reading(102, "r2.mp3"), reading(103, "r3.MP3")));
        ReadingTestActivity test = start(ReadingTestActivity.class, new Intent().putExtra("categoryId", "r"));
        View play = test.findViewById(R.id.relative_play).findViewById(R.id.img_play);
        play.performClick();
        // The first player is captured while r1 plays and is then paused by the second tap.
        MediaPlayer first = ReadingTestActivity.mediaPlayer;
        play.performClick();
        // the second sound can no longer be opened
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clips + "/r2")), new IOException("unreadable"));
        test.readingPager.setCurrentItem(1);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(ReadingTestActivity.isAudioPlaying);
        play.performClick();
        assertFalse(ReadingTestActivity.isAudioPlaying);
        View pagePlay = test.readingPager.findViewWithTag("reading1").findViewById(R.id.img_play); // and so does its page's own button
        pagePlay.performClick();
        pagePlay.performClick();
        assertFalse(ReadingTestActivity.isAudioPlaying);
    }
}
