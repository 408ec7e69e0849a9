/*
 * Robolectric tests of the spelling screen on book "sb1", whose one word is "tree". setUp builds
 * the activity stage by stage, cancelling the countdown before start and resetting secondsLeft. It
 * then idles a second of main-looper time so the word is spoken before any test acts. Tests press
 * keys through keyPressed with the view tagged by the letter on qwertyKeyboard, and read the first
 * word's cells from the static letterViews. Here score and secondsLeft are instance fields, unlike
 * in the hangman screen.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.Session;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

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
public class SpellingBeeGameTest {
    SpellingBeeGameActivity game;

    @Before
    public void setUp() {
        GameTestSupport.forgetScoreDialog();
        GameTestSupport.words("sb1", "tree");
        BaseActivity.userRole = Category.SPECIAL;
        BaseActivity.gameMode = 2;
        BaseActivity.selectedGame = 3;
        PuzzleGrid.rows = PuzzleGrid.columns = 10;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpellingBeeGameActivity.class).putExtra("parentCategoryId", "sb1");
        ActivityController<SpellingBeeGameActivity> start = Robolectric.buildActivity(SpellingBeeGameActivity.class, intent).create();
        // The countdown is created during create, so it can be cancelled before start runs.
        start.get().countdownTimer.cancel(); // stopped as it starts: the real time of a slow start costs no points
        game = start.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        game.secondsLeft = 12; // the ticks that real time queued during a slow start cost nothing
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    void press(String key) {
        // Calls the key handler directly with the key view, without a click.
        game.keyPressed(game.qwertyKeyboard.findViewWithTag(key));
    }

    String cells() {
        StringBuilder s = new StringBuilder();
        // Concatenates the text of the first word's cells; empty cells add nothing.
        for (TextView cell : SpellingBeeGameActivity.letterViews.get(0)) s.append(cell.getText());
        return s.toString();
    }

    @Test
    public void theWordIsHeardThenSpelledLetterByLetter() {
        // The word is read aloud through the speech engine's player and checked through its
        // Robolectric shadow.
        assertEquals("tree", shadowOf(BaseActivity.speechEngine.player).getLastSpokenText());
        press("r");
        // Cells fill in order: tree starts with t, so r is refused and no cell is filled.
        assertEquals("", cells());
        // A wrong key costs 10 from the starting 200.
        assertEquals(190, game.score);
        press("t");
        press("r");
        assertEquals("tr", cells());
        // Each right letter adds 2: 190 + 2 + 2 = 194.
        assertEquals(194, game.score);
    }

    @Test
    public void theLastSpelledWordEndsTheGameAndSendsTheScore() throws Exception {
        Session.useServer();
        Session.signIn("09125550002");
        for (String k : new String[]{"t", "r", "e", "e"}) press(k);
        assertEquals("tree", cells());
        // Four right letters plus 20 for the finished word: 200 + 8 + 20 = 228.
        assertEquals(200 + 8 + 20, game.score);
        // A second of main-looper time lets the game end and send the score.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        Session.await(() -> GameTestSupport.scoreMessage().contains("record"));
        assertEquals("A new record for this game!", BaseActivity.newHighScoreText.getText().toString());
        // Scores per game and book sit under "3-sb1", game 3 and book sb1, and hold the same 228.
        assertEquals(228, Session.call("getAllScore").getJSONObject("game_book_scores").getJSONObject("3-sb1").getJSONObject("userScore").getInt("score"));
    }

    @Test
    public void aWordWithNoImageNameIsSpelledWithoutAPicture() {
        GameTestSupport.words("sb2", "rain");
        GameTestSupport.withoutImages("sb2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpellingBeeGameActivity.class).putExtra("parentCategoryId", "sb2");
        SpellingBeeGameActivity other = Robolectric.buildActivity(SpellingBeeGameActivity.class, intent).setup().get();
        other.countdownTimer.cancel();
        // With a null image name the image frame is hidden.
        assertEquals(View.GONE, other.wordPager.getChildAt(0).findViewById(R.id.relative_wordImg).getVisibility());
    }

    @Test
    public void aBookWithNoWordToSpellClosesTheGame() {
        // The book's only word has a hyphen, so nothing can be spelled.
        GameTestSupport.words("sb3", "T-shirt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpellingBeeGameActivity.class).putExtra("parentCategoryId", "sb3");
        // The screen is already finishing after create alone.
        assertTrue(Robolectric.buildActivity(SpellingBeeGameActivity.class, intent).create().get().isFinishing());
    }
}
