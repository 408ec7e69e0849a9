package games;

import static org.junit.Assert.assertTrue;

import com.selnodex.mehdi.leitner.Pages.CrossWordActivity;
import com.selnodex.mehdi.leitner.Pages.MainCrossWordActivity;
import com.selnodex.mehdi.leitner.Pages.Session;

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
        for (String id : new String[]{"1998", "4035", "526", "4033", "667", "2025", "4901", "1", "1499", "2026", "1158", "891"}) {
            Session.category(id, "0", 0, "Book " + id);
        }
    }

    @Test
    public void theCrosswordScreensIndexTheWordsOfTheirBooks() {
        MainCrossWordActivity main = Robolectric.buildActivity(MainCrossWordActivity.class).setup().get();
        assertTrue(((List<String>) main.patternToWords.get("j?b")).contains("job"));
        assertTrue(((List<String>) main.patternToWords.get("?????")).contains("house"));
        assertTrue(main.wordsByLowercase.containsKey("map"));

        CrossWordActivity cross = Robolectric.buildActivity(CrossWordActivity.class).setup().get();
        assertTrue(cross.wordResults.size() > 0);
        for (Word w : cross.wordResults) assertTrue(w.getCategoryId().equals("1998"));
    }

    @Test
    public void theSearchFillsEveryOpenCellAndSaysSolved() {
        GameTestSupport.words("1998", "ale", "slug", "hare", "mom", "a", "ash", "llama", "euro", "gem");
        MainCrossWordActivity main = Robolectric.buildActivity(MainCrossWordActivity.class).setup().get();
        main.generatePuzzle(null);
        Session.await(() -> main.solved);
        Session.await(() -> "Solved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
