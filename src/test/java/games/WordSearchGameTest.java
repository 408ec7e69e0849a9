/*
 * Robolectric tests of the word-search screen on book "ws1", which holds lamp, desk and book at
 * Leitner level 0. start() builds the screen, waits until the puzzle exists and the grid shows,
 * and cancels the static countdown. It then lays the grid out at 600x600, so its cellSize turns
 * rows and columns into touch points. drag() sends down, move and up at cell centres, draws one
 * frame to a bitmap and idles the looper, so both the drawing and the posted work run. Score,
 * bonus, penalty and the word pills are static fields of the activity.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.Session;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.Arrays;
import java.util.List;

import model.Category;
import model.WordPlacement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WordSearchGameTest {
    static final List<String> BOX = Arrays.asList("lamp", "desk", "book");
    WordSearchActivity game;
    WordSearchView grid;

    void start(Intent intent) {
        GameTestSupport.forgetScoreDialog();
        game = Robolectric.buildActivity(WordSearchActivity.class, intent).setup().get();
        // The puzzle is built off the main thread, so the grid is waited for rather than read at
        // once.
        Session.await(() -> WordSearchActivity.puzzle != null && game.findViewById(R.id.wordsGrid).getVisibility() == View.VISIBLE);
        WordSearchActivity.countdownTimer.cancel();
        grid = game.findViewById(R.id.wordsGrid);
        // Layout must come before a drag, because drag reads cellSize.
        grid.layout(0, 0, 600, 600);
    }

    @Before
    public void setUp() {
        GameTestSupport.words("ws1", 0, "lamp", "desk", "book");
        BaseActivity.userRole = Category.BOOK;
        BaseActivity.wordSearchMode = 4;
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    void drag(int r1, int c1, int r2, int c2) {
        int size = grid.cellSize;
        touch(MotionEvent.ACTION_DOWN, r1, c1, size);
        touch(MotionEvent.ACTION_MOVE, r2, c2, size);
        touch(MotionEvent.ACTION_UP, r2, c2, size);
        grid.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        shadowMainLooper().idle();
    }

    void touch(int action, int row, int column, int size) {
        // Touches land at cell centres: with a cellSize of 60, row 2 and column 3 give x = 3*60+30
        // = 210 and y = 2*60+30 = 150.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, column * size + size / 2f, row * size + size / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void leitnerModeHidesTheBoxWordsAndADragAlongOneFindsIt() throws Exception {
        BaseActivity.gameMode = 1;
        start(new Intent(RuntimeEnvironment.getApplication(), WordSearchActivity.class));
        // In Leitner mode every placed word comes from the box words.
        for (WordPlacement p : grid.words) assertTrue(BOX.contains(p.text));
        WordPlacement word = grid.words[0];
        int before = WordSearchActivity.score;
        // The drag runs from the word's end to its start, so a reversed drag also counts.
        drag(word.endRow, word.endColumn, word.startRow, word.startColumn);
        assertTrue(word.found);
        assertEquals(before + WordSearchActivity.foundWordBonus, WordSearchActivity.score);
        TextView pill = (TextView) WordSearchActivity.pillViews.get(word.text);
        assertEquals(word.text, pill.getText().toString());
        // A found word's pill is struck through.
        assertTrue((pill.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A single cell at the top left cannot match a four-letter word, so this drag is a miss.
        drag(0, 0, 0, 0);
        assertEquals(before + WordSearchActivity.foundWordBonus - WordSearchActivity.missPenalty, WordSearchActivity.score);
        drag(word.startRow, word.startColumn, word.endRow, word.endColumn);
        // Dragging an already found word neither adds nor takes away points.
        assertEquals(before + WordSearchActivity.foundWordBonus - WordSearchActivity.missPenalty, WordSearchActivity.score);
    }

    @Test
    public void findingEveryWordInChampionModeSendsTheScore() throws Exception {
        Session.useServer();
        Session.signIn("09125550003");
        BaseActivity.gameMode = 2;
        BaseActivity.selectedGame = 2;
        start(new Intent(RuntimeEnvironment.getApplication(), WordSearchActivity.class).putExtra("parentCategoryId", "ws1"));
        // Each placement is dragged start to end, which finds all three words and ends the game.
        for (WordPlacement p : grid.words) drag(p.startRow, p.startColumn, p.endRow, p.endColumn);
        Session.await(() -> GameTestSupport.scoreMessage().contains("record"));
        assertEquals("A new record for this game!", GameTestSupport.scoreMessage());
        // The server keeps the final static score under book key "-ws1".
        assertEquals(WordSearchActivity.score, Session.call("getAllScore")
                .getJSONObject("book_scores").getJSONObject("-ws1").getInt("user_game_score"));
    }

    @Test
    public void aBookWithNoWordToPlaceClosesTheGame() {
        GameTestSupport.words("ws2", 0, "T-shirt", "ice cream"); // no word of plain letters
        // Both words have twelve letters.
        GameTestSupport.words("ws3", 0, "refrigerator", "encyclopedia"); // longer than the grid's side
        for (String book : new String[]{"ws2", "ws3"}) {
            WordSearchActivity closing = Robolectric.buildActivity(WordSearchActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WordSearchActivity.class).putExtra("parentCategoryId", book)).setup().get();
            // The screen closes after the words load, so finishing is awaited.
            Session.await(closing::isFinishing);
        }
    }

    /**
     * Two screens share the static countdown. The first is destroyed after the second has started,
     * and the second's elapsedTicks must still grow, so the first's teardown must leave the
     * running clock alone.
     */
    @Test
    public void aGameClosedWhileItsWordsLoadLeavesTheNextGameItsClock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordSearchActivity.class).putExtra("parentCategoryId", "ws1");
        ActivityController<WordSearchActivity> closed = Robolectric.buildActivity(WordSearchActivity.class, intent).setup();
        WordSearchActivity next = Robolectric.buildActivity(WordSearchActivity.class, intent).setup().get();
        closed.pause().stop().destroy();
        Session.await(() -> next.elapsedTicks > 0);
        // Cancelled so the clock does not keep running into the next test.
        WordSearchActivity.countdownTimer.cancel();
    }
}
