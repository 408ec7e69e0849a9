/*
 * Exercises the profile and token screens under Robolectric against the local server that Session
 * points the app at: renaming the user, cashing out tokens, listing and revising spendings,
 * backing up words on sign-out, and saving typed bank details. Each test signs a different number
 * in through Session, builds the activity, clicks its views, then polls with Session.await, which
 * turns the main looper until the server's answer has been applied. The helpers share the repeated
 * steps of typing, renaming, waiting for a list and reading a word's level from Realm.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import io.realm.Realm;
import model.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndTokensTest {
    /**
     * Session.useServer starts the server only on the first call, because the field is static, and
     * then repoints the app's URLs at its port, so it has to run before any sign-in.
     */
    @Before
    public void server() throws Exception {
        Session.useServer();
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    /**
     * setText still fires any text watcher on the field, and the last test relies on that to find
     * the preferences written while typing.
     */
    static void type(ProfileActivity p, int id, String text) {
        ((EditText) p.findViewById(id)).setText(text);
    }

    /**
     * The dialog's custom view is a LinearLayout whose first child is the name field. The closing
     * wait passes at once if the progress view never became visible, which is the case for a name
     * refused before any request is sent.
     */
    static void changeName(ProfileActivity p, String name) {
        p.findViewById(R.id.img_changeUserName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog hands the click to its listener through the main looper
        Session.await(() -> p.changeUserNameProgress.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void changesTheUserNameAndRefusesAnEmptyOrTakenOne() throws Exception {
        // Session.signIn asks the server for a code, logs in with it and runs the splash with the
        // saved token, so the profile built next shows this account.
        Session.signIn("09125550001");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        changeName(p, "Neda");
        assertEquals("Welcome Neda", p.userNameText.getText().toString());
        assertEquals("User name changed successfully", ShadowToast.getTextOfLatestToast());

        // The server refuses this second name as taken, and its answer arrives as a toast.
        changeName(p, "Sara");
        assertEquals("User name already exists", ShadowToast.getTextOfLatestToast());
        // An empty name leaves the dialog open and keeps the welcome text at the earlier name.
        changeName(p, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Welcome Neda", p.userNameText.getText().toString());
    }

    @Test
    public void cashesOutTokensAndRefusesAShortBalance() throws Exception {
        Session.signIn("09125550002");
        StubApiServer.grantTokens("09125550002", 150);
        // Signing in again runs the splash once more, so the profile reads the balance granted
        // after the first sign-in.
        Session.signIn("09125550002");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("150", p.tokenCountText.getText().toString());
        type(p, R.id.edt_shebaNumber, "123456789012345678901234");
        type(p, R.id.edt_shebaOwnerName, "Ali");
        type(p, R.id.edt_tokenAmount, "120");
        p.claimCoinsButton.performClick();
        // 150 tokens minus the 120 claimed leaves 30, and the wait ends when the shown count
        // reaches that value.
        Session.await(() -> p.tokenCountText.getText().toString().equals("30"));

        p.claimCoinsButton.performClick();
        // The toast is read right after the click, with no wait, so the refusal happens during the
        // click itself. A balance of 30 is below the 100 minimum.
        assertEquals("At least 100 tokens", ShadowToast.getTextOfLatestToast());
        assertEquals("30", p.tokenCountText.getText().toString());
    }

    /**
     * Rows exist only after measure and layout. The raw numbers act as measure specs with no mode
     * bits set, which means unspecified sizes.
     */
    static RecyclerView list(BaseActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        Session.await(() -> list.getAdapter() != null && list.getVisibility() == android.view.View.VISIBLE);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsSpendingsWithARevisionAndDistributions() throws Exception {
        Session.signIn("09125550003");
        StubApiServer.grantTokens("09125550003", 130);
        // Spends 100 of the 130 tokens through the API directly, so the spendings list holds
        // exactly one row.
        Session.call("spendTokens", "token_amount", "100", "sheba_number", "123456789012345678901234", "sheba_owner_name", "Ali");

        TokenSpentDetailsActivity spent = Robolectric.buildActivity(TokenSpentDetailsActivity.class).setup().get();
        RecyclerView rows = list(spent, R.id.recycler_tokenSpentDetail);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The row shows the typed number with the prefix IR.
        assertEquals("IR123456789012345678901234", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_shebaNumber)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.btn_reviseCashOutDetails).performClick();
        AlertDialog revise = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) revise.findViewById(R.id.edt_shebaOwnerName)).setText("Ali Reza");
        // The revise button inside the dialog shares its id with the row's button, so it is found
        // in the dialog's own views.
        revise.findViewById(R.id.btn_reviseCashOutDetails).performClick();
        Session.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("revised"));

        TokenDistributionDetailActivity given = Robolectric.buildActivity(TokenDistributionDetailActivity.class).setup().get();
        RecyclerView givenRows = list(given, R.id.recycler_tokenDistributionDetail);
        // The first distribution row shows the 130 tokens granted.
        assertEquals("130", ((TextView) givenRows.getChildAt(0).findViewById(R.id.txt_coinAmount)).getText().toString());
    }

    /**
     * The word must still exist. findFirst gives null for a missing id, and reading the level
     * would then fail.
     */
    static int level(int wordId) {
        Word w = Realm.getDefaultInstance().where(Word.class).equalTo("id", wordId).findFirst();
        return w.leitnerLevel;
    }

    @Test
    public void backsUpSignsOutAndRestoresTheWordsOnSignIn() throws Exception {
        Session.signIn("09125550004");
        Realm realm = Realm.getDefaultInstance();
        Word word = realm.where(Word.class).findFirst();
        realm.beginTransaction();
        word.leitnerLevel = 3;
        realm.commitTransaction();
        // The id is kept so the word can be looked up again after sign-out has changed the stored
        // words.
        int id = word.id;

        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String url = p.backupUserWordsUrl;
        p.backupUserWordsUrl = "http://127.0.0.1:1/backupUserWords"; // the server can't be reached
        p.findViewById(R.id.linear_logout).performClick();
        // The neutral button of the sign-out dialog starts the backup before signing out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Session.awaitRequests();
        assertEquals(BaseActivity.getLocalizedString(p, R.string.toast_something_went_wrong), ShadowToast.getTextOfLatestToast());
        // With the backup failing, sign-out stops: an error toast is shown and no login screen is
        // started.
        assertNull(shadowOf(p).peekNextStartedActivity());

        p.backupUserWordsUrl = url;
        p.findViewById(R.id.linear_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Session.await(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // After a backup that succeeds, the login screen opens and the local level reads -1.
        assertEquals(-1, level(id));

        Session.signIn("09125550004");
        // Signing in again brings back level 3 from the backup.
        assertEquals(3, level(id));
    }

    @Test
    public void aTypedShebaNumberAndNameAreSavedWhole() throws Exception {
        Session.signIn("09125550005");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        android.content.SharedPreferences saved = android.preference.PreferenceManager.getDefaultSharedPreferences(p);
        type(p, R.id.edt_shebaOwnerName, "Neda");
        type(p, R.id.edt_shebaNumber, "111122223333444455556666");
        // The value is saved as it is typed, not on a button press, and the whole 24 digits are
        // stored.
        assertEquals("111122223333444455556666", saved.getString("RefUserShebaNumber", ""));
        type(p, R.id.edt_shebaOwnerName, "Neda Karimi");
        // A longer name replaces the earlier one completely.
        assertEquals("Neda Karimi", saved.getString("RefShebaOwnerName", ""));
    }
}
