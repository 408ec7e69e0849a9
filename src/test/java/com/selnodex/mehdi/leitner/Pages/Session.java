package com.selnodex.mehdi.leitner.Pages;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.selnodex.mehdi.leitner.G;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubApiServer;

/** The stand-in server for these tests, and a user signed in on it as the app signs in: the code the server printed, then the splash with the saved token. */
final class Session {
    static StubApiServer server;

    static void useServer() throws Exception {
        if (server == null) server = StubApiServer.start(0);
        G.websiteUrl = G.baseUrl = "http://127.0.0.1:" + server.port();
        G.apiUrl = G.urlStart = G.websiteUrl + "/api/v1";
        // as on a phone (and in the runner), a receiver of the connectivity broadcast gets the current state when it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static JSONObject call(String name, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(G.apiUrl + "/" + name).openConnection();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        if (BaseActivity.loginToken != null && !BaseActivity.loginToken.isEmpty()) c.setRequestProperty("Authorization", BaseActivity.loginToken);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A first start (the splash checks the version), then the number signed in on this device and a start that logs in with the token. */
    static void signIn(String mobile) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RefLoginToken", "").putString("RefApplicationLanguage", "en").putBoolean("RefAgreedToLicence", true).commit();
        startSplash();
        String number = mobile + "@" + G.appPackageName;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call("loginWithMobileRecieveCode", "mobile_number", number, "mac_address", G.deviceId);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed.toString());
        code.find();
        String token = call("submitVerificationCodeLogin", "mobile_number", number, "code", code.group(1), "mac_address", G.deviceId).getString("token");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RefLoginToken", token).commit();
        startSplash();
    }

    /** The splash logs in with the saved token and syncs; it ends by starting the home screen. */
    static Intent startSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
