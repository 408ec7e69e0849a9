package games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

import java.util.ArrayList;
import java.util.Arrays;

import model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
    static void book(String id, String title) {
        Category c = new Category(id, 0, "0", 0, title, "", 1, "", Integer.parseInt(id), 1, 0, 0);
        Category.categoryMap.put(id, c);
        Category.categoryList.add(c);
    }

    @Test
    public void theScoresOfEachGameAndBookAreShownWithoutTheBooksLeftOutOfGames() throws Exception {
        StubApiServer server = GameTestSupport.signedIn("09125550005");
        GameTestSupport.call(server, "submitScore", BaseActivity.loginToken, "game_id", "1", "book_id", "10", "score", "500");
        GameTestSupport.call(server, "submitScore", BaseActivity.loginToken, "game_id", "3", "book_id", "10", "score", "40");
        Category.categoryList.clear();
        book("10", "Word Book");
        book("30", "Listening");
        BaseActivity.recentWords = new ArrayList<>(Arrays.asList("30"));
        BaseActivity.pendingPoints = 4;

        HighScoresActivity screen = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        GameTestSupport.waitFor(() -> HighScoresActivity.tabFragments.size() == 4);
        assertEquals(2, screen.bookSpinner.getCount());
        assertEquals("0", screen.books.get(0).id);
        assertEquals("10", screen.books.get(1).id);
        TextView score = screen.findViewById(R.id.txt_userScore);
        assertEquals("540", score.getText().toString());
        assertEquals(BaseActivity.pendingTitle, HighScoresActivity.tabFragments.get(1).items.get(0).userName);
        assertEquals(500, HighScoresActivity.tabFragments.get(1).items.get(0).totalScore);

        screen.bookSpinner.setSelection(1);
        shadowMainLooper().idle();
        screen.viewPager.setCurrentItem(3, false); // where a swipe ends: the host draws no frames, so a smooth scroll never moves
        shadowMainLooper().idle();
        assertEquals("40", score.getText().toString());
        assertEquals(40, HighScoresActivity.tabFragments.get(3).items.get(0).totalScore);
        server.stop();
    }
}
