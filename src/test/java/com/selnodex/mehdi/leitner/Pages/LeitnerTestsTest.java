/*
 * Robolectric tests of the quiz screens reached from ChoseTestActivity: multiple choice, mix and
 * match, pronunciation, listen-and-reorder and translate-sentence. setUp gives each test the same
 * start: phone services, a fresh record of played sounds, words 1 to 4 at levels 0 to 3 due now,
 * and a built chooser. start() clicks a chooser button and builds the screen that click asked for.
 * Tests then reach pages through each screen's static pager and find them by their content, tap
 * views, compare LeitnerBox.sounds() with the expected raw resources, and check the final tally on
 * the pie chart through assertResult.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.next;
import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.put;
import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.tools.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.PronunciationPagerAdapter;

import io.realm.Realm;
import model.Word;
import model.WordRepository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LeitnerTestsTest {
    /**
     * Built anew in setUp for every test; start() clicks its buttons.
     */
    private ChoseTestActivity chooser;

    @Before
    public void setUp() {
        AppRunner.phoneServices(RuntimeEnvironment.getApplication()); // the speech recogniser of the pronunciation test
        // Clears the players recorded by the previous test and records each new MediaPlayer's
        // shadow. Every source gets a duration of 100 ms and no preparation delay, so sounds can
        // be played.
        LeitnerBox.listenForSounds();
        // Four words, enough for the four-word minimum that the test button enforces.
        put(1, 0, 2, 1, 3, 2, 4, 3);
        chooser = Robolectric.buildActivity(ChoseTestActivity.class).setup().get();
    }

    /**
     * Clicks the chooser button and then builds the screen from the intent the click started.
     * next() throws if a different screen was asked for.
     */
    private <T extends Activity> T start(int button, Class<T> test) {
        chooser.findViewById(button).performClick();
        return next(chooser, test);
    }

    private static void idle() {
        // Two seconds of main-looper time lets the delayed steps after a tap finish, such as a
        // sound or a page change.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
    }

    /** The views with this id under the root. */
    private static List<View> views(View root, int id, List<View> found) {
        // A pre-order walk that checks the root itself as well. Matches are added to the list
        // passed in, and that same list is returned. With View.NO_ID it collects every view that
        // has no id.
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), id, found);
        }
        return found;
    }

    /**
     * Returns the first TextView in walk order whose text is exactly the one given, or null if
     * none matches.
     */
    private static View withText(View root, int id, String text) {
        for (View v : views(root, id, new ArrayList<>())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        }
        return null;
    }

    private static void tapPill(View page, String text) {
        // Only the bottom row is searched, and the first pill with that exact text is clicked, so
        // a repeated word takes the earliest free copy. Every child is cast to TextView.
        ViewGroup row = (ViewGroup) page.findViewById(R.id.flowLayout_bottom);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no pill " + text);
    }

    /** The pager page whose pills are the words of this answer. */
    private static View pageOf(ViewPager pager, String answer) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            List<String> pills = new ArrayList<>();
            for (int row : new int[] {R.id.flowLayout_top, R.id.flowLayout_bottom}) {
                ViewGroup g = page.findViewById(row);
                for (int j = 0; j < g.getChildCount(); j++) pills.add(((TextView) g.getChildAt(j)).getText().toString());
            }
            List<String> words = new ArrayList<>(Arrays.asList(answer.split(" ")));
            pills.sort(null);
            words.sort(null);
            if (pills.equals(words)) return page;
        }
        throw new AssertionError("no page for " + answer);
    }

    private static void assertResult(Activity test, String... labelsAndCounts) {
        // Labels and counts alternate, so ("Correct", "1", "Wrong", "1") expects exactly two
        // entries in that order. Each count is parsed as a float and must match exactly.
        PieChartActivity chart = next(test, PieChartActivity.class);
        assertEquals("Your result", ((TextView) chart.findViewById(R.id.txt_pieCircleText)).getText().toString());
        assertEquals(labelsAndCounts.length / 2, BaseActivity.pieEntries.size());
        for (int i = 0; i < labelsAndCounts.length; i += 2) {
            assertEquals(labelsAndCounts[i], BaseActivity.pieEntries.get(i / 2).getLabel());
            assertEquals(Float.parseFloat(labelsAndCounts[i + 1]), BaseActivity.pieEntries.get(i / 2).getValue(), 0f);
        }
    }

    @Test
    public void theTestButtonNeedsFourWordsAndTheChooserStartsEachTest() {
        // Level -1 puts word 4 outside the box, leaving three words and so the "at least 4" toast.
        put(4, -1);
        chooser.updateLeitnerCounts();
        chooser.findViewById(R.id.linear_goToTestActivity).performClick();
        assertEquals("At least 4 words are needed in the Leitner box", ShadowToast.getTextOfLatestToast());
        put(4, 3);
        chooser.updateLeitnerCounts();
        chooser.findViewById(R.id.linear_goToTestActivity).performClick();
        // With four words, the click is expected to start ChoseTestActivity itself.
        assertEquals(ChoseTestActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Each row holds a button id, the screen it must start, and the testMode value that click
        // must set.
        Object[][] buttons = {{R.id.btn_choicesFillBlanks, ChoicesTestActivity.class, 1}, {R.id.btn_choicesMeaningToWord, ChoicesTestActivity.class, 2},
                {R.id.btn_choicesToPersian, ChoicesTestActivity.class, 3}, {R.id.btn_choicesToEnglish, ChoicesTestActivity.class, 4},
                {R.id.btn_mixAndMatchPersian, MixAndMatchTestActivity.class, 3}, {R.id.btn_mixAndMatchEnglish, MixAndMatchTestActivity.class, 4},
                {R.id.btn_pronunciationTest, PronunciationTestActivity.class, 0}, {R.id.btn_listenAndReorderTest, ListenAndReorderPhraseTestActivity.class, 0},
                {R.id.btn_translateSentenceTest, TranslateSentencePToETestActivity.class, 0}};
        for (Object[] b : buttons) {
            chooser.findViewById((int) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
            // b[2] is a boxed Integer, so the comparison is made on Integer values.
            assertEquals(b[2], BaseActivity.testMode);
        }
        assertEquals(4, WordRepository.allWords.size());
    }

    @Test
    public void choicesTestScoresARightAndAWrongChoice() {
        ChoicesTestActivity a = start(R.id.btn_choicesToPersian, ChoicesTestActivity.class);
        assertEquals("1/4", ((TextView) a.findViewById(R.id.txt_completedWords)).getText().toString());
        // Round 0 taps the card whose label is the word's meaning, and round 1 taps a card whose
        // label is not. The page is the grandparent of the txt_word view that shows the current
        // word. When several cards qualify, the last one in the loop is taken.
        for (int round = 0; round < 2; round++) {
            Word word = ChoicesTestActivity.currentWord;
            View page = null;
            for (View p : views(ChoicesTestActivity.viewPager, R.id.txt_word, new ArrayList<>())) {
                if (((TextView) p).getText().toString().equals(word.getWord())) page = (View) p.getParent().getParent();
            }
            View right = null;
            for (int i = 0; i < 4; i++) {
                int card = new int[] {R.id.card_choice1, R.id.card_choice2, R.id.card_choice3, R.id.card_choice4}[i];
                int label = new int[] {R.id.txt_choice1, R.id.txt_choice2, R.id.txt_choice3, R.id.txt_choice4}[i];
                boolean isRight = ((TextView) page.findViewById(label)).getText().toString().equals(word.getMeaning());
                if (isRight == (round == 0)) right = page.findViewById(card);
            }
            right.performClick();
            idle();
        }
        // One correct sound and then one wrong sound, in tap order.
        assertEquals(Arrays.asList(R.raw.correct, R.raw.wrong), sounds());
        a.findViewById(R.id.btn_close).performClick();
        assertResult(a, "Correct", "1", "Wrong", "1");
    }

    @Test
    public void mixAndMatchCountsMatchedPairs() {
        MixAndMatchTestActivity a = start(R.id.btn_mixAndMatchPersian, MixAndMatchTestActivity.class);
        View page = MixAndMatchTestActivity.viewPager.getChildAt(0);
        // The pills have no id, so they are found by their text. A matching pair moves the counter
        // to "1/4".
        withText(page, View.NO_ID, "house").performClick();
        withText(page, View.NO_ID, "خانه").performClick();
        assertEquals("1/4", ((TextView) page.findViewById(R.id.txt_completedWords)).getText().toString());
        // A non-matching pair leaves the counter at "1/4" and plays the wrong sound.
        withText(page, View.NO_ID, "kitchen").performClick();
        withText(page, View.NO_ID, "در").performClick();
        assertEquals("1/4", ((TextView) page.findViewById(R.id.txt_completedWords)).getText().toString());
        assertEquals(Arrays.asList(R.raw.correct, R.raw.wrong), sounds());
        a.findViewById(R.id.btn_continue).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pronunciationTestHearsTheWordAndCountsTheRest() {
        PronunciationTestActivity a = start(R.id.btn_pronunciationTest, PronunciationTestActivity.class);
        // Sends the connectivity broadcast and idles, so any receiver the screen registered runs
        // before the first tap.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The first attempt says the first word exactly, and the second says "nothing". Each tap
        // opens recognition, and the results are fed through the shadow of the latest recogniser.
        for (String said : new String[] {a.words.get(0).getWord(), "nothing"}) {
            a.findViewById(R.id.relative_pronounce).performClick();
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            idle();
        }
        // After one heard word and one miss, the position is expected to be 1. The tally is one
        // "Correct" and one "Incomplete".
        assertEquals(1, a.currentPosition);
        a.findViewById(R.id.btn_close).performClick();
        assertResult(a, "Correct", "1", "Incomplete", "1");
    }

    @Test
    public void aWordTappedInThePhraseOpensItsOwnCard() {
        PronunciationTestActivity a = start(R.id.btn_pronunciationTest, PronunciationTestActivity.class);
        // The object registered under the name "Android" on the first phrase WebView is the
        // bridge. Calling showWordPopUp on it directly is the same call the page's script would
        // make.
        PronunciationPagerAdapter.WordLookupBridge bridge = (PronunciationPagerAdapter.WordLookupBridge)
                shadowOf((WebView) a.viewPager.findViewWithTag("web_phrase_0")).getJavascriptInterface("Android");
        for (int id : new int[] {1, 2}) {
            String word = LeitnerBox.word(id).getWord();
            bridge.showWordPopUp(word);
            idle();
            // The newest fragment is the last in the list. Its txt_word must show the word that
            // was tapped, and not an earlier one.
            List<Fragment> sheets = a.getSupportFragmentManager().getFragments();
            assertEquals(word, ((TextView) sheets.get(sheets.size() - 1).getView().findViewById(R.id.txt_word)).getText().toString());
        }
        // A word that is not in the data gives a toast instead of a sheet.
        bridge.showWordPopUp("qzxq");
        assertEquals("No word matches", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePronounceDialogOpensAndClosesAndEachRecogniserIsReleased() {
        chooser.findViewById(R.id.btn_pronunciationTest).performClick();
        // Built through the controller, so the test can drive pause, resume and destroy later.
        ActivityController<PronunciationTestActivity> test = Robolectric.buildActivity(PronunciationTestActivity.class, shadowOf(chooser).getNextStartedActivity()).setup();
        PronunciationTestActivity a = test.get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        a.findViewById(R.id.relative_pronounce).performClick();
        assertTrue(a.pronounceDialog.isShowing());
        a.pronounceDialog.findViewById(R.id.btn_finishPronunciation).performClick();
        assertFalse(a.pronounceDialog.isShowing());
        SpeechRecognizer first = a.speechRecognizer;
        // Pausing and resuming is expected to destroy the first recogniser and put a new one in
        // speechRecognizer. Destroying the screen then releases that second one.
        test.pause().resume();
        assertTrue(shadowOf(first).isDestroyed());
        SpeechRecognizer second = a.speechRecognizer;
        test.pause().stop().destroy();
        assertTrue(shadowOf(second).isDestroyed());
    }

    @Test
    public void grantingTheMicrophoneStartsNoImageDownload() {
        // Denying RECORD_AUDIO makes the pronounce tap ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        PronunciationTestActivity a = start(R.id.btn_pronunciationTest, PronunciationTestActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        a.findViewById(R.id.relative_pronounce).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // 0 is PackageManager.PERMISSION_GRANTED. The grant must leave downloadDir unset.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals(null, a.downloadDir);
    }

    @Test
    public void listenAndReorderGradesThePhraseBuiltFromThePills() {
        ListenAndReorderPhraseTestActivity a = start(R.id.btn_listenAndReorderTest, ListenAndReorderPhraseTestActivity.class);
        // The first page's answer, tapped pill by pill in order, builds the right phrase. Grading
        // it plays only the correct sound and shows the English example.
        String answer = ListenAndReorderPhraseTestActivity.correctAnswers.get(0);
        View page = pageOf(ListenAndReorderPhraseTestActivity.viewPager, answer);
        for (String w : answer.split(" ")) tapPill(page, w);
        a.findViewById(R.id.relative_continue).performClick();
        assertEquals(Arrays.asList(R.raw.correct), sounds());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_englishExample).getVisibility());
        a.findViewById(R.id.btn_close).performClick();
        assertResult(a, "Correct", "1");
    }

    @Test
    public void listenAndReorderClosesWhenNoWordHasAnExample() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Each of the four words gets "null" as its example, and the screen is expected to finish
        // as soon as it starts.
        for (int id = 1; id <= 4; id++) LeitnerBox.word(id).example = "null";
        realm.commitTransaction();
        assertTrue(start(R.id.btn_listenAndReorderTest, ListenAndReorderPhraseTestActivity.class).isFinishing());
    }

    @Test
    public void translateSentenceGradesAWrongOrder() {
        TranslateSentencePToETestActivity a = start(R.id.btn_translateSentenceTest, TranslateSentencePToETestActivity.class);
        String answer = TranslateSentencePToETestActivity.expectedAnswers.get(0);
        View page = pageOf(TranslateSentencePToETestActivity.viewPager, answer);
        List<String> words = Arrays.asList(answer.split(" "));
        // The pills are tapped in reverse order, so the phrase built is graded wrong: one wrong
        // sound and a tally of "Wrong" 1.
        for (int i = words.size() - 1; i >= 0; i--) tapPill(page, words.get(i));
        a.findViewById(R.id.relative_continue).performClick();
        assertEquals(Arrays.asList(R.raw.wrong), sounds());
        a.findViewById(R.id.btn_close).performClick();
        assertResult(a, "Wrong", "1");
    }

    @Test
    public void translateSentenceEndsOnlyFromTheLastPage() {
        TranslateSentencePToETestActivity a = start(R.id.btn_translateSentenceTest, TranslateSentencePToETestActivity.class);
        ViewPager pager = TranslateSentencePToETestActivity.viewPager;
        // Going to the last page and back makes the pager create and drop pages before the answer
        // is given.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pager.setCurrentItem(0);
        idle();
        String answer = TranslateSentencePToETestActivity.expectedAnswers.get(0);
        View page = pageOf(pager, answer);
        for (String w : answer.split(" ")) tapPill(page, w);
        // The first continue grades the page, and the second moves on. The screen must then stay
        // open on page 1, because it ends only from the last page.
        a.findViewById(R.id.relative_continue).performClick();
        a.findViewById(R.id.relative_continue).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theInEnglishChoicesAreEnglishMeaningsAndTheRightOneScores() {
        start(R.id.btn_choicesToEnglish, ChoicesTestActivity.class);
        Word word = ChoicesTestActivity.currentWord;
        View page = null;
        for (View p : views(ChoicesTestActivity.viewPager, R.id.txt_word, new ArrayList<>())) {
            if (((TextView) p).getText().toString().equals(word.getWord())) page = (View) p.getParent().getParent();
        }
        List<String> meanings = new ArrayList<>();
        // Each label must be the English meaning of one of the four box words, and the card that
        // matches the current word's English meaning is the right one.
        for (int id = 1; id <= 4; id++) meanings.add(LeitnerBox.word(id).getEnglishMeaning());
        View right = null;
        for (int i = 0; i < 4; i++) {
            String label = ((TextView) page.findViewById(new int[] {R.id.txt_choice1, R.id.txt_choice2, R.id.txt_choice3, R.id.txt_choice4}[i])).getText().toString();
            assertTrue(label, meanings.contains(label));
            if (label.equals(word.getEnglishMeaning())) right = page.findViewById(new int[] {R.id.card_choice1, R.id.card_choice2, R.id.card_choice3, R.id.card_choice4}[i]);
        }
        right.performClick();
        idle();
        assertEquals(Arrays.asList(R.raw.correct), sounds());
    }

    /** The right card, or a wrong one, of the page of the test's word at this position. */
    private static View card(int position, boolean right) {
        // Finds the page through the txt_word text of the word at that position. It returns the
        // first card whose label-equals-meaning result is the one asked for, and throws if no page
        // shows the word.
        Word word = ChoicesTestActivity.words.get(position);
        for (View p : views(ChoicesTestActivity.viewPager, R.id.txt_word, new ArrayList<>())) {
            if (!((TextView) p).getText().toString().equals(word.getWord())) continue;
            View page = (View) p.getParent().getParent();
            for (int i = 0; i < 4; i++) {
                boolean isRight = ((TextView) page.findViewById(new int[] {R.id.txt_choice1, R.id.txt_choice2, R.id.txt_choice3, R.id.txt_choice4}[i])).getText().toString().equals(word.getMeaning());
                if (isRight == right) return page.findViewById(new int[] {R.id.card_choice1, R.id.card_choice2, R.id.card_choice3, R.id.card_choice4}[i]);
            }
        }
        throw new AssertionError("no page for " + word.getWord());
    }

    @Test
    public void aWrongChoiceCountsOnAPageLeftAndReachedAgain() {
        ChoicesTestActivity a = start(R.id.btn_choicesToPersian, ChoicesTestActivity.class);
        ViewPager pager = ChoicesTestActivity.viewPager;
        // A right answer on page 0, then the same right card tapped again. The second tap still
        // plays a correct sound, but the tally below expects only one "Correct".
        card(0, true).performClick();
        idle();
        pager.setCurrentItem(0); // back to the answered page, whose right card is tapped once more
        card(0, true).performClick();
        idle();
        // ViewPager keeps one page on each side by default, so at page 2 the first page is
        // dropped. Going back to page 1 rebuilds it, and page 1 is then answered wrong.
        pager.setCurrentItem(2); // on and back again: the first page is built anew
        idle();
        pager.setCurrentItem(1);
        idle();
        card(1, false).performClick();
        idle();
        assertEquals(Arrays.asList(R.raw.correct, R.raw.correct, R.raw.wrong), sounds());
        a.findViewById(R.id.btn_close).performClick();
        assertResult(a, "Correct", "1", "Wrong", "1");
    }

    @Test
    public void aFillInTheBlanksTestOfThreeWordsOffersThreeChoices() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        LeitnerBox.word(4).example = "Knock before you come in."; // no blank to fill: three words are left
        // Every "house" row, matched with exact case, gets an example with decimal numbers. The
        // test still expects house among the three words.
        for (Word w : realm.where(Word.class).equalTo("word", "house", io.realm.Case.SENSITIVE).findAll()) w.example = "This house costs 2.5 or 1.5 times that one.";
        realm.commitTransaction();
        start(R.id.btn_choicesFillBlanks, ChoicesTestActivity.class);
        assertEquals(3, ChoicesTestActivity.words.size());
        for (View speak : views(ChoicesTestActivity.viewPager, R.id.img_speak, new ArrayList<>())) speak.performClick(); // each sentence is read
        // With only three words, the fourth card is hidden on every page.
        for (View card : views(ChoicesTestActivity.viewPager, R.id.card_choice4, new ArrayList<>())) assertEquals(View.GONE, card.getVisibility());
        View page = ChoicesTestActivity.viewPager.getChildAt(0);
        List<String> choices = new ArrayList<>();
        for (int id : new int[] {R.id.txt_choice1, R.id.txt_choice2, R.id.txt_choice3}) choices.add(((TextView) page.findViewById(id)).getText().toString());
        choices.sort(null);
        // The three choices are the three words left in the test.
        assertEquals(Arrays.asList("house", "kitchen", "window"), choices);
    }

    @Test
    public void mixAndMatchBuildsAPageAgainWithItsOwnWords() {
        for (int id = 5; id <= 13; id++) put(id, 0); // thirteen words: pages of six, six and one
        // Six pills per page.
        AppSettings.mixAndMatchPillsCount = 6;
        start(R.id.btn_mixAndMatchPersian, MixAndMatchTestActivity.class);
        ViewPager pager = MixAndMatchTestActivity.viewPager;
        // Going to pages 1 and 2 and back to 1 drops and rebuilds page 0. Its top-row pills,
        // sorted, must then match the first six words of the adapter's allWords, and not words
        // from another page.
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        pager.setCurrentItem(1); // the first page is built anew
        idle();
        List<String> first = new ArrayList<>();
        for (Word w : ((app.adapter.MixAndMatchPagerAdapter) pager.getAdapter()).allWords.subList(0, 6)) first.add(w.getWord());
        first.sort(null);
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup top = pager.getChildAt(i).findViewById(R.id.flowLayout_top);
            List<String> pills = new ArrayList<>();
            for (int j = 0; j < top.getChildCount(); j++) pills.add(((TextView) top.getChildAt(j)).getText().toString());
            pills.sort(null);
            pages.add(pills);
        }
        assertTrue(pages.toString(), pages.contains(first));
    }
}
