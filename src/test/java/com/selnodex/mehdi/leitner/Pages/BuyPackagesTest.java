/*
 * Robolectric tests that drive the package purchase through real activities and assert on toasts,
 * started intents and BookRegistry.ownedBooks. tapBuyListening opens the buy screen and clicks the
 * buy button on the Listening row, and choose then clicks a card in the dialog that tap shows.
 * Every test first signs in under its own number. The @Before and @After methods bracket each test
 * with Session's server setup and a wait for outstanding requests. The store-screen test sets a
 * purchase through Payment.setPurchaseForTest and sets it back to null before it ends.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import java.net.HttpURLConnection;
import java.net.URL;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.Payment;
import model.BookRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class BuyPackagesTest {
    @Before
    public void server() throws Exception {
        Session.useServer();
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    /** Opens the buy screen for the listening package (id 2, its books in category 30) and taps its buy button. */
    static BuyPackagesActivity tapBuyListening() {
        // The package id is passed as the string "2" under "package_id". The cash path is later
        // expected to pass the same extra on to PayActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyPackagesActivity.class).putExtra("package_id", "2");
        BuyPackagesActivity screen = Robolectric.buildActivity(BuyPackagesActivity.class, intent).setup().get();
        RecyclerView rows = screen.recyclerView;
        // Measuring and laying out the list at 1080x1920 binds its visible rows as children, so
        // the loop has rows to search.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // Only a row whose title is exactly "Listening" is clicked. If no such row is bound, no
        // dialog opens and a later choose() gets null from getLatestAlertDialog().
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_packageTitle)).getText().toString().equals("Listening")) {
                row.findViewById(R.id.linear_purchasePackage).performClick();
            }
        }
        return screen;
    }

    /**
     * Precondition: an alert dialog must already be shown. The card id is looked up inside the
     * newest one.
     */
    static void choose(int card) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(card).performClick();
    }

    @Test
    public void aNewUsersPurchaseFailsUnpaidAndTheBooksStayLocked() throws Exception {
        Session.signIn("09126660001");
        BuyPackagesActivity screen = tapBuyListening();
        // A newly signed-in user is expected to lack tokens, so the token card only raises this
        // toast and the same dialog is used again for the cash card.
        choose(R.id.card_chooseTokenMode);
        assertEquals("Not enough tokens", ShadowToast.getTextOfLatestToast());

        choose(R.id.card_chooseCashMode);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals("2", pay.getStringExtra("package_id"));
        PayActivity page = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        WebView web = page.webView;
        // The pay page's last loaded URL is fetched directly with redirects off. The Location
        // header is then prefixed with G.websiteUrl and handed to the WebViewClient, as if the
        // page had navigated to it.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String next = G.websiteUrl + c.getHeaderField("Location");
        // The client taking over that URL, the page finishing and category 30 staying unowned
        // together make up the unpaid outcome.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(page.isFinishing());
        assertFalse(BookRegistry.ownedBooks.contains("30"));
    }

    @Test
    public void tokensGivenByTheTestBuyThePackageAndItUnlocks() throws Exception {
        Session.signIn("09126660002");
        // Tokens are granted on the server after the first sign-in, and the second sign-in brings
        // the new balance into the app before buying.
        StubApiServer.grantTokens("09126660002", 120);
        Session.signIn("09126660002");
        assertFalse(BookRegistry.ownedBooks.contains("30"));
        BuyPackagesActivity screen = tapBuyListening();
        choose(R.id.card_chooseTokenMode);
        // The token purchase completes asynchronously, so the toast is only read once the screen
        // has started its next activity.
        Session.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(BaseActivity.getLocalizedString(screen, R.string.activity_buy_package_successful_with_tokens), ShadowToast.getTextOfLatestToast());
        assertEquals(ChoseLanguageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Session.startSplash();
        assertTrue(BookRegistry.ownedBooks.contains("30"));
    }

    @Test
    public void theStoreTestScreenAnswersUnpaidUntilTheTestRecordsAPurchase() throws Exception {
        Session.signIn("09126660003");
        TestActivity store = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Waiting for the "Connected" toast keeps the purchase click from running before the store
        // screen has connected.
        Session.await(() -> "Connected".equals(ShadowToast.getTextOfLatestToast()));
        store.findViewById(R.id.btn_purchase).performClick();
        Session.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        store.findViewById(R.id.btn_queryPurchased).performClick();
        Session.await(() -> "Purchased: 0".equals(ShadowToast.getTextOfLatestToast()));

        // The test hook makes the next query report one recorded purchase, shown as "Purchased: 1
        // 2". Clearing it afterwards means no later test sees a purchase.
        Payment.setPurchaseForTest(new PurchaseInfo("order-1", "token-1", "", "2"));
        store.findViewById(R.id.btn_queryPurchased).performClick();
        Session.await(() -> "Purchased: 1 2".equals(ShadowToast.getTextOfLatestToast()));
        Payment.setPurchaseForTest(null);
    }

    @Test
    public void listsOurProductsAndSharesTheAppWithItsLink() throws Exception {
        Session.signIn("09126660004");
        OurProductsActivity screen = Robolectric.buildActivity(OurProductsActivity.class).setup().get();
        RecyclerView rows = screen.productsRecycler;
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // The first bound row's share button starts a chooser, and the ACTION_SEND intent wrapped
        // in its EXTRA_INTENT carries the download link.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Leitner High School", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.linear_shareProduct).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(G.websiteUrl + "/download?appId=1&link="));
    }
}
