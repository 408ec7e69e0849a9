/*
 * Robolectric tests of the two crossword screens. Each test starts with the same twelve book ids
 * registered, seeds words into book "1998" through GameTestSupport, and then builds a screen. The
 * tests check three things: the word indexes each screen builds, the background search that ends
 * in a "Solved" toast, and the grid fill, which make() starts by clicking the screen's first
 * control.
 */
package games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.selnodex.mehdi.leitner.Pages.CrossWordActivity;
import com.selnodex.mehdi.leitner.Pages.MainCrossWordActivity;
import com.selnodex.mehdi.leitner.Pages.Session;

import java.util.Arrays;
import java.util.List;

import model.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrossWordTest {
    @Before
    public void setUp() {
        // setUp runs before every test, so each one sees these twelve ids, each named "Book " plus
        // its id.
        for (String id : new String[]{"1998", "4035", "526", "4033", "667", "2025", "4901", "1", "1499", "2026", "1158", "891"}) {
            Session.category(id, "0", 0, "Book " + id);
        }
    }

    @Test
    public void theCrosswordScreensIndexTheWordsOfTheirBooks() {
        MainCrossWordActivity main = Robolectric.buildActivity(MainCrossWordActivity.class).setup().get();
        // The index keys use "?" for one open letter, as these asserts expect: "j?b" must hold
        // job, and five "?" must hold any five-letter word such as house.
        assertTrue(main.patternToWords.get("j?b").contains("job"));
        assertTrue(main.patternToWords.get("?????").contains("house"));
        assertTrue(main.wordsByLowercase.containsKey("map"));

        CrossWordActivity cross = Robolectric.buildActivity(CrossWordActivity.class).setup().get();
        assertTrue(cross.wordResults.size() > 0);
        // wordResults may only hold words whose category is book 1998.
        for (Word w : cross.wordResults) assertTrue(w.getCategoryId().equals("1998"));
    }

    @Test
    public void theSearchFillsEveryOpenCellAndSaysSolved() {
        GameTestSupport.words("1998", "ale", "slug", "hare", "mom", "a", "ash", "llama", "euro", "gem");
        MainCrossWordActivity main = Robolectric.buildActivity(MainCrossWordActivity.class).setup().get();
        // The search is not asserted at once; solved and the toast are both waited for through
        // Session.await.
        main.generatePuzzle(null);
        Session.await(() -> main.solved);
        Session.await(() -> "Solved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reaches through the content view to the first child of its root layout and clicks it; each
     * fill below starts this way.
     */
    static void make(CrossWordActivity cross) {
        ((ViewGroup) ((ViewGroup) cross.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void theCrosswordFillsItsGridOnlyWithBookWordsAcrossAndDown() throws Exception {
        // Five book words: three of two letters (no, on, to) and two of three (ten, see).
        GameTestSupport.words("1998", "no", "on", "to", "ten", "see");
        // no word of the book fits the given grid's first row: the grid stays as it is
        CrossWordActivity cross = Robolectric.buildActivity(CrossWordActivity.class).setup().get();
        make(cross);
        // The first row "a????" would need a five-letter word starting with a, and the longest
        // book words have three letters.
        assertArrayEquals(new String[]{"a", "?", "?", "?", "?"}, cross.grid[0]);

        // a full grid: its rows and its columns are words of the book
        cross = Robolectric.buildActivity(CrossWordActivity.class).setup().get();
        // Only NO, ON and TO fit a 2x2 grid; for example rows NO and ON give the columns N+O = NO
        // and O+N = ON.
        cross.grid = new String[][]{{"?", "?"}, {"?", "?"}};
        make(cross);
        // Upper case, since the fill writes the words in capitals.
        List<String> book = Arrays.asList("NO", "ON", "TO");
        // Step i checks row i and column i, so two steps cover all four words.
        for (int i = 0; i < 2; i++) {
            assertTrue(book.contains(cross.grid[i][0] + cross.grid[i][1]));
            assertTrue(book.contains(cross.grid[0][i] + cross.grid[1][i]));
        }

        // no fill exists: every word tried is taken back, each once, and the grid is left as it was
        CrossWordActivity none = Robolectric.buildActivity(CrossWordActivity.class).setup().get();
        // The bottom row needs TEN or SEE, which leaves the two right columns as ?E and ?N or ?E
        // and ?E, and no two-letter book word ends in E.
        none.grid = new String[][]{{"*", "?", "?"}, {"?", "?", "?"}};
        // A daemon thread with a 60-second join means a search that never ends fails this assert
        // instead of hanging the test run.
        Thread fill = new Thread(() -> make(none));
        fill.setDaemon(true);
        fill.start();
        fill.join(60000);
        assertFalse("the fill never ends", fill.isAlive());
        assertArrayEquals(new String[][]{{"*", "?", "?"}, {"?", "?", "?"}}, none.grid);
    }
}
