/*
 * Tests the high-score screen against the test server. The test signs in and submits 500 in game 1
 * and 40 in game 3 for book 10. It registers books 10 and 30 and leaves book 30 out of games. It
 * then checks, in turn, the book spinner, the total shown, the per-game tab lists, the change
 * after choosing book 10 and page 3, and that the choice survives a recreate.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;
import com.selnodex.mehdi.leitner.Pages.Session;

import java.util.ArrayList;
import java.util.Arrays;

import model.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    @Test
    public void theScoresOfEachGameAndBookAreShownWithoutTheBooksLeftOutOfGames() throws Exception {
        Session.useServer();
        Session.signIn("09125550005");
        Session.call("submitScore", "game_id", "1", "book_id", "10", "score", "500");
        Session.call("submitScore", "game_id", "3", "book_id", "10", "score", "40");
        // Clearing the shared category list leaves only the two books registered below to offer.
        Category.categoryList.clear();
        Session.category("10", "0", 0, "Word Book");
        Session.category("30", "0", 0, "Listening");
        BaseActivity.gameExcludedBookIds = new ArrayList<>(Arrays.asList("30"));
        BaseActivity.selectedGame = 4;

        ActivityController<HighScoresActivity> controller = Robolectric.buildActivity(HighScoresActivity.class).setup();
        HighScoresActivity screen = controller.get();
        Session.await(() -> HighScoresActivity.tabFragments.size() == 4);
        // The spinner holds the entry "0" and book 10; book 30 is dropped because it is in
        // gameExcludedBookIds.
        assertEquals(2, screen.bookSpinner.getCount());
        assertEquals("0", screen.books.get(0).id);
        assertEquals("10", screen.books.get(1).id);
        TextView score = screen.findViewById(R.id.txt_userScore);
        // Entry "0" sums both games, 500 + 40 = 540.
        assertEquals("540", score.getText().toString());
        assertEquals(BaseActivity.userName, HighScoresActivity.tabFragments.get(1).items.get(0).userName);
        // Tab 1 lists game 1, where the signed-in user has 500.
        assertEquals(500, HighScoresActivity.tabFragments.get(1).items.get(0).totalScore);

        screen.bookSpinner.setSelection(1);
        shadowMainLooper().idle();
        screen.viewPager.setCurrentItem(3, false); // where a swipe ends: the host draws no frames, so a smooth scroll never moves
        shadowMainLooper().idle();
        // With book 10 and page 3 chosen, only game 3's 40 is shown.
        assertEquals("40", score.getText().toString());
        assertEquals(40, HighScoresActivity.tabFragments.get(3).items.get(0).totalScore);

        controller.recreate(); // a rotation rebuilds the screen and the pages it shows
        // The recreated screen loads its tabs again, so the test waits for all four before reading
        // the total.
        Session.await(() -> HighScoresActivity.tabFragments.size() == 4);
        assertEquals("40", ((TextView) controller.get().findViewById(R.id.txt_userScore)).getText().toString()); // the book and game it showed
    }
}
