package com.selnodex.mehdi.leitner.Pages;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import app.leitner.callbacks.ImageDownloadThread;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.selnodex.mehdi.leitner.G;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Category;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubApiServer;

/**
 * The stand-in server for the tests, and a user signed in on it as the app signs in: the code the server printed, then the splash with the saved token;
 * the tests' waits and their categories.
 */
public final class Session {
    public static StubApiServer server;

    public static void useServer() throws Exception {
        // Port 0 takes any free port. The static field keeps one server for the whole test run,
        // and later calls reuse it.
        if (server == null) server = StubApiServer.start(0);
        G.websiteUrl = G.baseUrl = "http://127.0.0.1:" + server.port();
        G.apiUrl = G.urlStart = G.websiteUrl + "/api/v1";
        // This is a separate field holding its own string, so it does not follow G.apiUrl and is
        // set here as well.
        BaseActivity.submitScoreUrl = G.apiUrl + "/submitScore";
        // as on a phone (and in the runner), a receiver of the connectivity broadcast gets the current state when it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A form posted to the server's API as the signed-in user. */
    public static JSONObject call(String name, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(G.apiUrl + "/" + name).openConnection();
        StringBuilder body = new StringBuilder();
        // The form is read as name/value pairs, so an odd count throws. Only values are
        // URL-encoded. ("a","1","b","x y") gives "&a=1&b=x+y", with a leading '&'.
        for (int i = 0; i < form.length; i += 2) body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        // The header is left out while no token is saved, so calls before sign-in go without one.
        if (BaseActivity.loginToken != null && !BaseActivity.loginToken.isEmpty()) c.setRequestProperty("Authorization", BaseActivity.loginToken);
        // Writing a body with output enabled makes the request a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // On an HTTP error status getInputStream throws, so a failed call fails the test instead
        // of returning the error body.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A first start (the splash checks the version), then the number signed in on this device and a start that logs in with the token. */
    public static void signIn(String mobile) throws Exception {
        // With no saved token, and with the language and licence already set, the first start goes
        // through the version check to the login path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RefLoginToken", "").putString("RefApplicationLanguage", "en").putBoolean("RefAgreedToLicence", true).commit();
        startSplash();
        // The server gets the number with "@" and the package name added. The printed line names
        // only mobile, which is what printedCode matches.
        String number = mobile + "@" + G.appPackageName;
        String code = printedCode(mobile, () -> call("loginWithMobileRecieveCode", "mobile_number", number, "mac_address", G.deviceId));
        String token = call("submitVerificationCodeLogin", "mobile_number", number, "code", code, "mac_address", G.deviceId).getString("token");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RefLoginToken", token).commit();
        // The second start now finds the token, logs in and syncs. It returns once the splash has
        // started its next screen.
        startSplash();
    }

    /** Asks for a code (ask, through the API or the login screen) and returns the one the stand-in server prints for the number. */
    public static String printedCode(String mobile, Callable<?> ask) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends each printed line to the buffer at once. The finally block puts
        // System.out back even when the wait times out.
        System.setOut(new PrintStream(printed, true));
        // The number goes into the regex as it stands, so it should hold only characters with no
        // regex meaning, such as digits.
        Pattern sms = Pattern.compile("SMS code for " + mobile + ": (\\d+)");
        try {
            ask.call();
            // The main looper has to run, since a request from the login screen is sent through
            // it. The server prints from its own thread.
            await(() -> sms.matcher(printed.toString()).find());
        } finally {
            System.setOut(out);
        }
        // This matches again on the whole output. The wait ensured a match, so group(1) holds the
        // first code printed for the number.
        Matcher code = sms.matcher(printed.toString());
        code.find();
        return code.group(1);
    }

    /** The splash logs in with the saved token and syncs; it ends by starting the home screen. */
    public static Intent startSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peek leaves the intent in place and get then removes it, so a later check on the same
        // splash sees only screens started after it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Runs the main looper until done, while the other threads (the server, the app's requests) go on. */
    public static void await(BooleanSupplier done) {
        // The limit is 20 s. Each round idles the main looper, then sleeps 20 ms so other threads
        // can run, which gives at most about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // This runs only tasks already due on the paused looper. The condition is checked
            // before the first idle, so a condition that is already true returns at once.
            shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request that the app has sent has had its answer, or its error, handled on the main thread. */
    public static void awaitRequests() {
        // The count sits in an array so the lambda can change it between rounds.
        int[] quiet = {0};
        await(() -> {
            // Every live thread's stack is checked. The main looper must also have nothing left to
            // run, or an answer is not yet handled.
            boolean answered = Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> sending(t.getKey(), t.getValue())) && shadowMainLooper().isIdle();
            quiet[0] = answered ? quiet[0] + 1 : 0;
            return quiet[0] > 1; // twice in a row: a request passed from one of Volley's dispatchers to the next is in neither for a moment
        });
    }

    /** Volley holds a request in a dispatcher's queue or is sending it, or a download that the app started is still running. */
    static boolean sending(Thread thread, StackTraceElement[] stack) {
        boolean waiting = false;
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName();
            // A take frame anywhere in the stack marks the thread as blocked, waiting on its
            // queue.
            waiting |= frame.getMethodName().equals("take");
            // A frame of one of the app's downloads marks the thread as sending, whatever thread
            // it runs on.
            if (name.equals(LoadAppInfoTask.class.getName()) || name.equals(ImageDownloadThread.class.getName()) || name.equals(BaseActivity.DownloadTask.class.getName())) return true;
        }
        if (!(thread instanceof CacheDispatcher || thread instanceof NetworkDispatcher)) return false;
        try {
            // Volley's private queue fields are read by name. If a field is not found, the test
            // fails with an AssertionError instead of passing unnoticed.
            Field queue = thread.getClass().getDeclaredField(thread instanceof CacheDispatcher ? "mCacheQueue" : "mQueue");
            queue.setAccessible(true);
            // A dispatcher counts as busy unless it is blocked in take and its queue is empty; one
            // blocked in take with a request still queued counts as sending.
            return !waiting || !((Collection<?>) queue.get(thread)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a category in the caches, as the categories sync does. */
    public static Category category(String id, String parentId, int type, String title) {
        // Only id, parent, type and title vary; every other field is fixed.
        Category c = new Category(id, 0, parentId, type, title, "", 0, "", 1, 1, 0, 0);
        Category.categoryMap.put(id, c);
        Category.categoryList.add(c);
        // The category is added under its parent, making a list for a parent's first child. The
        // same id added twice shows up twice in the list and the parent's list, while the map
        // keeps the last one.
        Category.subCategoryMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(c);
        return c;
    }
}
