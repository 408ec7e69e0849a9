/*
 * Robolectric tests of the hangman screen on book "hm1", whose one word is "house". setUp sets the
 * shared static game settings and builds the activity stage by stage. This lets the timer be
 * cancelled between create and start and the clock be reset before any test acts. Tests click
 * letter keys found by tag on the pager's first page and read the letter boxes back. Score,
 * hintCount and answers are static fields of the activity and are read fresh after each action.
 * After each test, pending server requests are awaited.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.Session;

import app.leitner.callbacks.HangmanTimerTask;

import java.time.Duration;

import model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import puzzle.PuzzleGrid;

@RunWith(RobolectricTestRunner.class)
public class HangmanGameTest {
    HangmanGameActivity game;

    @Before
    public void setUp() {
        GameTestSupport.forgetScoreDialog();
        GameTestSupport.words("hm1", "house");
        BaseActivity.userRole = Category.BOOK;
        BaseActivity.gameMode = 2;
        BaseActivity.selectedGame = 1;
        PuzzleGrid.rows = PuzzleGrid.columns = 10;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HangmanGameActivity.class).putExtra("parentCategoryId", "hm1");
        ActivityController<HangmanGameActivity> start = Robolectric.buildActivity(HangmanGameActivity.class, intent).create();
        // cancel() must come before start(), since the timer is created during create.
        start.get().timer.cancel(); // stopped as it starts: the real time of a slow start costs no points
        game = start.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        HangmanGameActivity.secondsLeft = 15; // the ticks that real time queued during a slow start cost nothing
        // Runs the main-thread work queued by the stages above before any test clicks a letter.
        shadowMainLooper().idle();
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    /**
     * Letter keys carry their lower-case letter as their tag.
     */
    void guess(String letter) {
        game.viewPager.getChildAt(0).findViewWithTag(letter).performClick();
    }

    String boxes() {
        StringBuilder s = new StringBuilder();
        android.view.ViewGroup flow = game.viewPager.getChildAt(0).findViewById(R.id.flowWord);
        // Unrevealed boxes add no text, so after "o" in house only "O" is returned.
        for (int i = 0; i < flow.getChildCount(); i++) s.append(((TextView) flow.getChildAt(i).findViewById(R.id.txt_wordLetter)).getText());
        return s.toString();
    }

    @Test
    public void aRightLetterFillsItsBoxesAndAWrongOneCostsTenPoints() {
        guess("o");
        // A right letter adds 3 to the starting 350, giving 353 for the single o.
        assertEquals("O", boxes());
        assertEquals(353, HangmanGameActivity.score);
        guess("z");
        // A wrong letter costs 10: 353 - 10 = 343.
        assertEquals(343, HangmanGameActivity.score);
        assertEquals(1, HangmanGameActivity.hintCount);
        guess("z");
        // Guessing the same wrong letter again costs nothing.
        assertEquals(343, HangmanGameActivity.score);
    }

    @Test
    public void eachSecondOfTheClockIsAHundredTicksAndTheLastSevenCostEightPointsEach() {
        HangmanGameActivity.secondsLeft = 8;
        HangmanGameActivity.timerProgress = 0;
        // 200 runs of the task are two seconds at a hundred ticks each, taking secondsLeft from 8
        // to 6.
        for (int i = 0; i < 200; i++) new HangmanTimerTask(game).run();
        shadowMainLooper().idle();
        assertEquals(6, HangmanGameActivity.secondsLeft);
        // Both seconds fall in the last seven, so the score is 350 - 16 = 334.
        assertEquals(350 - 8 * 2, HangmanGameActivity.score);
        assertEquals("6", HangmanGameActivity.letterCounter.getText().toString());
    }

    @Test
    public void fiveMissesLoseTheWordAndShowIt() {
        // Five letters that are not in house, so the fifth miss loses the word.
        for (String l : new String[]{"a", "b", "c", "d", "f"}) guess(l);
        assertEquals(HangmanGameActivity.AnswerState.Wrong, HangmanGameActivity.answers.get(0));
        // Idling two seconds of main-looper time lets the delayed reveal run before the boxes are
        // read.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("HOUSE", boxes());
        assertEquals(View.VISIBLE, HangmanGameActivity.wordCard.getVisibility());
        assertEquals("house", game.wordText.getText().toString());
    }

    @Test
    public void aSolvedWordEndsTheGameAndTheScoreIsSentAndCanBeResent() throws Exception {
        Session.useServer();
        Session.signIn("09125550001");
        String url = BaseActivity.submitScoreUrl;
        // Port 1 on localhost refuses the connection, so the first send fails and the resend
        // prompt appears.
        BaseActivity.submitScoreUrl = "http://127.0.0.1:1/none";
        for (String l : new String[]{"h", "o", "u", "s", "e"}) guess(l);
        assertEquals(HangmanGameActivity.AnswerState.Correct, HangmanGameActivity.answers.get(0));
        // Each of the five right letters adds 3, and the solved word adds 20: 350 + 15 + 20 = 385.
        assertEquals(350 + 5 * 3 + 20, HangmanGameActivity.score);
        game.findViewById(R.id.linear_skip).performClick();
        shadowMainLooper().idleFor(Duration.ofMillis(300));
        Session.await(() -> BaseActivity.resendScoreLayout != null && BaseActivity.resendScoreLayout.getVisibility() == View.VISIBLE);
        assertEquals("Send the score again", BaseActivity.newHighScoreText.getText().toString());

        // The real URL is restored before the resend click, so the second send reaches the server.
        BaseActivity.submitScoreUrl = url;
        ((View) BaseActivity.resendScoreLayout.getParent()).findViewById(R.id.img_resendScore).performClick();
        Session.await(() -> GameTestSupport.scoreMessage().contains("record"));
        assertEquals("A new record for this game!", BaseActivity.newHighScoreText.getText().toString());
        // The server stores the same 385 under game 1.
        assertEquals(385, Session.call("getAllScore").getJSONObject("game_scores").getJSONObject("1").getInt("user_game_score"));
    }

    @Test
    public void aWordWithNoImageNameIsPlayedWithoutAPicture() {
        GameTestSupport.words("hm2", "tree");
        GameTestSupport.withoutImages("hm2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HangmanGameActivity.class).putExtra("parentCategoryId", "hm2");
        HangmanGameActivity other = Robolectric.buildActivity(HangmanGameActivity.class, intent).setup().get();
        other.timer.cancel();
        // With a null image name the picture view is hidden rather than shown empty.
        assertEquals(View.GONE, other.viewPager.getChildAt(0).findViewById(R.id.img_word).getVisibility());
    }

    @Test
    public void aBookWithNoWordToPlayClosesTheGame() {
        GameTestSupport.words("hm3", "cat", "dog"); // three letters are too short for the game
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HangmanGameActivity.class).putExtra("parentCategoryId", "hm3");
        assertTrue(Robolectric.buildActivity(HangmanGameActivity.class, intent).setup().get().isFinishing());
    }
}
