package games;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.preference.PreferenceManager;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Word;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubApiServer;

/** Shared set-up of the game tests: words of a test book, a signed-in user on the stand-in server. */
final class GameTestSupport {
    static final String PKG = "com.mehdi.selnodex.leitner.HighSchool";

    static void forgetScoreDialog() {
        BaseActivity.newHighScoreText = null;
        BaseActivity.resendScoreLayout = null;
    }

    static String scoreMessage() {
        return BaseActivity.newHighScoreText == null ? "" : BaseActivity.newHighScoreText.getText().toString();
    }

    /** Level 0 puts the words in the Leitner box, due now; -1 leaves them out of it. */
    static void words(String categoryId, String... texts) {
        words(categoryId, -1, texts);
    }

    static void words(String categoryId, int level, String... texts) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < texts.length; i++) {
            Word w = new Word(100000 + Math.abs(categoryId.hashCode()) % 10000 * 10 + i, texts[i], "meaning " + texts[i], "", "", "", categoryId, "a " + texts[i]);
            w.fullText = "";
            w.image = "no-image.jpg";
            w.leitnerLevel = level;
            realm.insertOrUpdate(w);
        }
        realm.commitTransaction();
    }

    static JSONObject call(StubApiServer server, String name, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + name).openConnection();
        if (token != null) c.setRequestProperty("Authorization", token);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Starts the server, signs a new user in and points the app at both. */
    static StubApiServer signedIn(String mobile) throws Exception {
        StubApiServer server = StubApiServer.start(0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call(server, "loginWithMobileRecieveCode", null, "mobile_number", mobile + "@" + PKG, "mac_address", "dev", "app_package_name", PKG, "task", "login");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed.toString());
        m.find();
        JSONObject login = call(server, "submitVerificationCodeLogin", null, "mobile_number", mobile + "@" + PKG, "code", m.group(1),
                "mac_address", "dev", "app_package_name", PKG, "word_last_update_date", "", "new_content_update_date", "");
        BaseActivity.loginToken = login.getString("token");
        // kept as the sign-in keeps it: each screen reads it back when it is created
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("RefLoginToken", BaseActivity.loginToken).commit();
        BaseActivity.pendingTitle = login.getString("user_name");
        G.apiUrl = G.urlStart = "http://127.0.0.1:" + server.port() + "/api/v1";
        BaseActivity.submitScoreUrl = G.apiUrl + "/submitScore";
        return server;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
    }
}
