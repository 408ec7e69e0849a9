package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

/** Start-up, sign-in and the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpSignInTest {
    static StubApiServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // One server is shared by every test in the class and started only on first use.
        if (server == null) {
            server = StubApiServer.start(0);
        }
        G.apiUrl = "http://127.0.0.1:" + server.port() + "/api/v1";
        G.websiteUrl = "http://127.0.0.1:" + server.port();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Cleared so that a previous test's app list does not carry over. Tests that need the list
        // parse it from the server data.
        AppInfo.apps.clear();
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent, so each call sees only screens started since
        // the last one. With none started it gives null.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The screen that a starts next, once it has started one. */
    static String awaitStarted(Activity a) {
        Session.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a);
    }

    void networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // This is a plain broadcast, so the main looper is idled to let receivers run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject serverApp() throws Exception {
        JSONArray apps = server.data.getJSONArray("ourProducts");
        // The loop has no end condition. If the package is not listed, reading past the end throws
        // a JSONException and the test fails.
        for (int i = 0; ; i++) {
            // This returns the server's own object, so a put on it changes what the server answers
            // until it is put back.
            if (apps.getJSONObject(i).getString("app_package_name").equals(G.appPackageName)) return apps.getJSONObject(i);
        }
    }

    @Test
    public void languageChoiceThenLicenceThenLaterStartsGoStraightToTheSplash() {
        ChoseLanguageActivity chose = Robolectric.buildActivity(ChoseLanguageActivity.class).setup().get();
        chose.findViewById(R.id.btn_english).performClick();
        assertEquals("en", prefs.getString("RefApplicationLanguage", null));
        Intent toLicence = shadowOf(chose).getNextStartedActivity();
        assertEquals(LicenceAgreementActivity.class.getName(), toLicence.getComponent().getClassName());

        LicenceAgreementActivity licence = Robolectric.buildActivity(LicenceAgreementActivity.class, toLicence).setup().get();
        assertTrue(((TextView) licence.findViewById(R.id.txt_licence)).getText().length() > 0);
        assertFalse(prefs.getBoolean("RefAgreedToLicence", false));
        licence.findViewById(R.id.btn_accept).performClick();
        assertTrue(prefs.getBoolean("RefAgreedToLicence", false));
        assertEquals(SplashScreenActivity.class.getName(), started(licence));

        ChoseLanguageActivity again = Robolectric.buildActivity(ChoseLanguageActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), started(again));
    }

    @Test
    public void splashSignsInWithTheSavedTokenAndSendsTheSavedCrashReport() throws Exception {
        JSONObject sara = server.data.getJSONArray("users").getJSONObject(0);
        // The first user gets this device's id and the token, so the saved token signs in as her.
        sara.put("token", "saved-token").put("mac_address", G.deviceId);
        prefs.edit().putString("RefLoginToken", "saved-token").putBoolean("RefAppCrashed", true)
                .putString("RefCrashReport", "boom at start").commit();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The latch keeps the loader alive until it is released, or for at most 10 s.
        CountDownLatch loaded = new CountDownLatch(1); // a loader still at work when the reply comes
        Thread loader = new Thread(() -> {
            try {
                loaded.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        loader.start();
        // The splash sees this thread among its loaders, still at work.
        splash.loadingThreads.add(loader);
        networkChanged();
        Session.await(() -> splash.progressBar.getVisibility() == View.INVISIBLE); // the reply is handled
        assertTrue(loader.isAlive()); // while the screen goes on without waiting for the loader
        // While the loader lives, no next screen is started.
        assertNull(started(splash));
        // Releasing the loader lets the splash go on to the home screen.
        loaded.countDown();

        assertEquals(MainActivity.class.getName(), awaitStarted(splash));
        assertEquals(sara.getString("name"), BaseActivity.userName);
        assertEquals(sara.getInt("user_id"), BaseActivity.userId);
        assertEquals("saved-token", prefs.getString("RefLoginToken", ""));
        JSONArray reports = server.data.getJSONArray("reports");
        // Earlier tests may have added reports, so only the last one is checked.
        assertEquals("boom at start", reports.getString(reports.length() - 1));
        // The flag is cleared only once the report is answered, which may come after home is
        // started, so the test waits for it.
        Session.await(() -> !prefs.getBoolean("RefAppCrashed", true));
    }

    @Test
    public void splashShowsTheUpdatePromptAndTheDisconnectedLayoutWithTryAgain() throws Exception {
        JSONObject own = serverApp();
        // With 9.99 the splash shows the update prompt; with 1.40 it does not. The finally block
        // puts 1.40 back so the shared server answers later tests as before.
        own.put("version", "9.99");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
            android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
            // With no active network the splash shows the disconnected layout.
            shadowOf(cm).setActiveNetworkInfo(null);
            networkChanged();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_disconnected).getVisibility());

            // The network the runner had is restored.
            shadowOf(cm).setActiveNetworkInfo(connected);
            networkChanged();
            assertEquals(View.GONE, splash.findViewById(R.id.linear_disconnected).getVisibility());
            Session.await(() -> splash.findViewById(R.id.linear_updateApp).getVisibility() == View.VISIBLE);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_continue).getVisibility());
            assertNull(started(splash));

            // Back at 1.40, try-again passes the version check and goes to login.
            own.put("version", "1.40");
            // The try-again layout is shown by hand so its button can be clicked.
            splash.tryAgainLayout.setVisibility(View.VISIBLE);
            splash.findViewById(R.id.btn_tryAgain).performClick();
            assertEquals(LoginActivity.class.getName(), awaitStarted(splash));
        } finally {
            own.put("version", "1.40");
        }
    }

    @Test
    public void signInWithNumberAndPrintedCodeRefusesBadNumbersAndAWrongCode() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        networkChanged();
        Intent[] toLogin = new Intent[1];
        // The intent is taken as soon as it appears, and the array carries it out of the lambda.
        Session.await(() -> (toLogin[0] = shadowOf(splash).getNextStartedActivity()) != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin[0]).setup().get();

        String formatError = BaseActivity.getLocalizedString(app, R.string.error_mobile_format);
        // An empty number gives the format error, and so does a ten-digit number without the
        // leading 0.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());
        // Both errors have the same text, so the reset makes the second check see a new toast.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_mobileNumber)).setText("9125550000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());

        String code = sendCode(login, "09125550000");
        Intent toCode = shadowOf(login).getNextStartedActivity();
        assertEquals("login", toCode.getStringExtra("operation"));
        SubmitVerificationCodeActivity submit = Robolectric.buildActivity(SubmitVerificationCodeActivity.class, toCode).setup().get();

        ((EditText) submit.findViewById(R.id.edt_verificationCode)).setText(code.equals("1000") ? "1001" : "1000");
        submit.findViewById(R.id.btn_continue).performClick();
        Session.await(() -> !submit.loadingDialog.isShowing() && BaseActivity.alertDialog.isShowing());
        TextView message = BaseActivity.alertDialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(BaseActivity.getLocalizedString(app, R.string.dialog_submit_wrong_code_desc)));
        assertNull(started(submit));
        // A wrong code saves no token.
        assertEquals("", prefs.getString("RefLoginToken", ""));

        ((EditText) submit.findViewById(R.id.edt_verificationCode)).setText(code);
        submit.findViewById(R.id.btn_continue).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(submit));
        assertFalse(prefs.getString("RefLoginToken", "").isEmpty());
        assertEquals("09125550000", prefs.getString("RefMobileNumber", ""));
    }

    @Test
    public void aNumberBoundToAnotherDeviceTakesTheResetPath() throws Exception {
        // This test starts at the login screen without the splash, so the app list is filled from
        // the server data.
        AppInfo.apps = AppInfo.parseList(server.data.getJSONArray("ourProducts"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JSONObject ali = server.data.getJSONArray("users").getJSONObject(1);
        // The second user is bound to another device id, so asking for a code brings the
        // moved-device dialog.
        ali.put("mac_address", "another-device");
        String code = sendCode(login, ali.getString("mobile"));
        android.app.AlertDialog moved = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        moved.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button takes the reset path, and idling lets its handler start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toCode = shadowOf(login).getNextStartedActivity();
        assertEquals("changeMobile", toCode.getStringExtra("operation"));

        SubmitVerificationCodeActivity submit = Robolectric.buildActivity(SubmitVerificationCodeActivity.class, toCode).setup().get();
        ((EditText) submit.findViewById(R.id.edt_verificationCode)).setText(code);
        submit.findViewById(R.id.btn_continue).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(submit));
        // After the reset the server binds the number to this device.
        assertEquals(G.deviceId, ali.getString("mac_address"));
    }

    /** Taps "send the code" with the number and returns the code that the stand-in server prints. */
    static String sendCode(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.edt_mobileNumber)).setText(mobile);
        String code = Session.printedCode(mobile, () -> login.findViewById(R.id.btn_login).performClick());
        // The wait lets the reply be handled before the caller reads the next started screen.
        Session.await(() -> !login.loadingDialog.isShowing());
        return code;
    }

    @Test
    public void homeScreenShowsTheTokensAndEveryEntryOpensItsScreen() throws Exception {
        AppInfo.apps = AppInfo.parseList(server.data.getJSONArray("ourProducts"));
        // The pending result code is shown as the token count.
        BaseActivity.pendingResultCode = 7;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("7", ((TextView) main.findViewById(R.id.txt_tokenCount)).getText().toString());

        main.findViewById(R.id.linear_menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Forty frames of 20 ms drive 800 ms of looper time.
        for (int frame = 0; frame < 40; frame++) { // the drawer slides in over drawn frames, which the test drives
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Each entry pairs a view with the screen it opens. started() takes each intent, so every
        // check sees only its own click.
        Object[][] entries = {
                {R.id.linear_profile, ProfileActivity.class}, {R.id.linear_goToSettings, SettingsActivity.class},
                {R.id.linear_goToStatistics, StatisticBooksActivity.class}, {R.id.linear_buyPackages, BuyPackagesActivity.class},
                {R.id.linear_goToOtherProducts, OurProductsActivity.class}, {R.id.linear_goToGamesActivity, ChooseGamesActivity.class},
                {R.id.card_goToBooks, BooksActivity.class}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), started(main));
        }
        main.findViewById(R.id.linear_contactUs).performClick();
        // Contact and share start system intents rather than one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.linear_shareApp).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // With no word in the Leitner box, the Leitner and test entries only explain why.
        main.findViewById(R.id.linear_goToLeitner).performClick();
        assertEquals(BaseActivity.getLocalizedString(app, R.string.toast_no_words_in_leitner), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.linear_goToTestActivity).performClick();
        // The test entry starts no screen either.
        assertNull(started(main));
    }

    @Test
    public void signInAfterContinueAtTheUpdatePromptReachesHome() throws Exception {
        JSONObject own = serverApp();
        // 1.50 also brings the update prompt. Continue goes on to login without updating.
        own.put("version", "1.50");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            networkChanged();
            Session.await(() -> splash.findViewById(R.id.linear_updateApp).getVisibility() == View.VISIBLE);
            splash.findViewById(R.id.btn_continue).performClick();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            String code = sendCode(login, "09125550010");
            SubmitVerificationCodeActivity submit = Robolectric.buildActivity(SubmitVerificationCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            ((EditText) submit.findViewById(R.id.edt_verificationCode)).setText(code);
            submit.findViewById(R.id.btn_continue).performClick();
            assertEquals(MainActivity.class.getName(), awaitStarted(submit));
        } finally {
            own.put("version", "1.40");
        }
    }

    @Test
    public void aWordFromTheServerShowsOnItsCardWithItsFullText() throws Exception {
        JSONObject sara = server.data.getJSONArray("users").getJSONObject(0);
        sara.put("token", "saved-token").put("mac_address", G.deviceId);
        prefs.edit().putString("RefLoginToken", "saved-token").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        networkChanged();
        // The splash starts its next screen only after the sync, so word 35 is stored by then.
        Session.await(() -> started(splash) != null);

        WordReviewActivity cards = Robolectric.buildActivity(WordReviewActivity.class, new Intent().putExtra("wordId", "35")).setup().get();
        // The first card carries the tag "cardView0".
        View card = cards.findViewById(R.id.viewPager_card).findViewWithTag("cardView0");
        assertEquals("a person who teaches", ((TextView) card.findViewById(R.id.txt_fullText)).getText().toString().trim());
    }
}
