/*
 * Robolectric tests for the game chooser screen: opening each game in Leitner or champion mode,
 * the user name prompt, and renaming through the server. JUnit creates a new instance for each
 * test. The instance initializer runs first because it comes first in the source, so the words are
 * in Realm before the screen is built in the field below. Tests click the game images and then the
 * mode cards in the dialogs, and check the static game settings and the class of the next activity
 * started.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;
import com.selnodex.mehdi.leitner.Pages.Session;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import io.realm.Realm;

import model.WordRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseGamesTest {
    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    { WordRepository.init(Realm.getDefaultInstance()); } // the sign-in loads the words before the home screen opens
    /**
     * Built once for each test, after the words are loaded above.
     */
    ChooseGamesActivity screen = Robolectric.buildActivity(ChooseGamesActivity.class).setup().get();

    AlertDialog dialog() {
        // Idling the looper first lets a dialog whose showing was posted appear before the latest
        // one is taken.
        shadowMainLooper().idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String next() {
        // The intent is consumed, so each call sees the next started activity. If nothing was
        // started the result is null and this line fails.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theBottomBarGamesButtonOpensTheGames() {
        HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        scores.findViewById(R.id.linear_goToGamesActivity).performClick();
        assertEquals(ChooseGamesActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leitnerModeStartsTheGameOnTheBoxWords() {
        screen.findViewById(R.id.img_goToHangmanGame).performClick();
        // Leitner mode sets game mode 1 and opens Hangman at once.
        dialog().findViewById(R.id.card_chooseLeitnerMode).performClick();
        assertEquals(1, BaseActivity.gameMode);
        assertEquals(HangmanGameActivity.class.getName(), next());

        screen.findViewById(R.id.img_goToWordSearchGame).performClick();
        // Word search first asks for a direction. After that choice, dialog() returns the newer
        // mode dialog.
        dialog().findViewById(R.id.linear_chooseETOE).performClick();
        assertEquals(4, BaseActivity.wordSearchMode);
        dialog().findViewById(R.id.card_chooseLeitnerMode).performClick();
        assertEquals(WordSearchActivity.class.getName(), next());
    }

    @Test
    public void championModeAsksForAUserNameFirstThenForTheBook() {
        BaseActivity.userName = "";
        screen.findViewById(R.id.img_goToSpellingBeeGame).performClick();
        dialog().findViewById(R.id.card_chooseHighScoreMode).performClick();
        // With an empty name, champion mode opens a name prompt instead of a new screen.
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        BaseActivity.userName = "Mina";
        screen.findViewById(R.id.img_goToSpellingBeeGame).performClick();
        dialog().findViewById(R.id.card_chooseHighScoreMode).performClick();
        // With a name set, it records mode 2 and game 3 and moves on to choosing a book.
        assertEquals(2, BaseActivity.gameMode);
        assertEquals(3, BaseActivity.selectedGame);
        assertEquals(StatisticBooksActivity.class.getName(), next());
    }

    @Test
    public void aNewUserNameIsSentAndShown() throws Exception {
        // The new name is sent to the server, so this test needs a signed-in user.
        Session.useServer();
        Session.signIn("09125550004");
        screen.findViewById(R.id.img_changeUserName).performClick();
        AlertDialog names = dialog();
        // The dialog's field is found by searching the whole decor view, because its position in
        // the layout is not fixed here.
        input(names.getWindow().getDecorView()).setText("Champion7");
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.await(() -> "Champion7".equals(BaseActivity.userName));
        assertEquals("Welcome Champion7", ((TextView) screen.findViewById(R.id.txt_userName)).getText().toString());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    static EditText input(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText found = input(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
