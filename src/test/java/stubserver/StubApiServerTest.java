package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StubApiServerTest {
    static final String PKG = "com.mehdi.selnodex.leitner.HighSchool";
    static StubApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static HttpURLConnection open(String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setInstanceFollowRedirects(false);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    static JSONObject call(String name, String token, String... form) throws Exception {
        return new JSONObject(new String(open("/api/v1/" + name, token, form).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Asks for a code and returns the one the server printed. */
    static String requestCode(String mobile, String mac, int expectedStatus) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(expectedStatus, call("loginWithMobileRecieveCode", null, "mobile_number", mobile + "@" + PKG,
                    "mac_address", mac, "app_package_name", PKG, "task", "login").getInt("status"));
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d{4,5})").matcher(printed.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    static JSONObject submit(String endpoint, String mobile, String mac, String code) throws Exception {
        return call(endpoint, null, "mobile_number", mobile + "@" + PKG, "code", code, "task", "submitVerificationCode",
                "app_package_name", PKG, "mac_address", mac, "word_last_update_date", "2024-02-29 15:53:27",
                "new_content_update_date", "2024-02-29 15:53:27");
    }

    static String signIn(String mobile) throws Exception {
        return submit("submitVerificationCodeLogin", mobile, "dev-" + mobile, requestCode(mobile, "dev-" + mobile, 200)).getString("token");
    }

    @Test
    public void signInCodes() throws Exception {
        String code = requestCode("09121110001", "dev-a", 200);
        assertEquals(404, submit("submitVerificationCodeLogin", "09121110001", "dev-a", code.equals("1000") ? "1001" : "1000").getInt("status"));
        JSONObject login = submit("submitVerificationCodeLogin", "09121110001", "dev-a", code);
        assertEquals(200, login.getInt("status"));
        assertEquals(0, login.getInt("user_tokens"));
        assertEquals(401, submit("submitVerificationCodeLogin", "09121110001", "dev-a", code).getInt("status"));
        assertEquals(490, call("loginWithToken", login.getString("token"), "mac_address", "dev-b", "version", "1.40",
                "word_last_update_date", "", "new_content_update_date", "", "app_package_name", PKG, "task", "loginWithToken").getInt("status"));

        code = requestCode("09121110001", "dev-b", 490);
        assertEquals(490, submit("submitVerificationCodeLogin", "09121110001", "dev-b", code).getInt("status"));
        JSONObject reset = submit("submitVerificationCodeResetMacAddressAndLogin", "09121110001", "dev-b", code);
        assertEquals(200, reset.getInt("status"));
        assertEquals(login.getInt("user_id"), reset.getInt("user_id"));
        assertEquals(200, call("loginWithToken", reset.getString("token"), "mac_address", "dev-b", "version", "1.40",
                "word_last_update_date", "", "new_content_update_date", "", "app_package_name", PKG, "task", "loginWithToken").getInt("status"));
        assertEquals(400, call("loginWithToken", login.getString("token"), "mac_address", "dev-b", "version", "1.40").getInt("status"));
    }

    @Test
    public void scoresAndHighScores() throws Exception {
        String token = signIn("09121110002");
        assertEquals(3, call("submitScore", token, "game_id", "1", "book_id", "11", "score", "200").getInt("record_broken"));
        assertEquals(2, call("submitScore", token, "game_id", "2", "book_id", "11", "score", "50").getInt("record_broken"));
        assertEquals(203, call("submitScore", token, "game_id", "2", "book_id", "11", "score", "40").getInt("status"));
        assertEquals(400, call("submitScore", "no-such-token", "game_id", "1", "book_id", "11", "score", "5").getInt("status"));

        JSONObject all = call("getAllScore", token);
        assertEquals(250, all.getJSONObject("user_total_score").getInt("total_score"));
        JSONObject hangman = all.getJSONObject("game_scores").getJSONObject("1");
        assertEquals(200, hangman.getInt("user_game_score"));
        assertEquals(200, hangman.getJSONArray("best_game_scores").getJSONObject(0).getInt("total_score"));
        assertEquals(250, all.getJSONObject("book_scores").getJSONObject("-11").getInt("user_game_score"));
        JSONObject board = all.getJSONObject("game_book_scores").getJSONObject("1-11");
        assertEquals(200, board.getJSONObject("0").getInt("score"));
        assertEquals("Sara", board.getJSONObject("1").getString("user_name"));
        assertEquals(200, board.getJSONObject("userScore").getInt("score"));
    }

    @Test
    public void backupAndRestoreOfWords() throws Exception {
        String token = signIn("09121110003");
        String words = "[{\"a\":\"1\",\"b\":\"2\",\"c\":\"1700000000000\",\"d\":\"1700000500000\"}]";
        assertEquals(200, call("backupUserWords", token, "realmWordList", words, "learnEnglishCategorySave", "[{\"31\":\"t-f\"}]",
                "task", "backupUserWords").getInt("status"));
        assertEquals(500, call("backupUserWords", token, "realmWordList", "not json").getInt("status"));
        JSONObject backup = call("backupGetUserWords", token);
        assertEquals(new JSONArray(words).toString(), backup.getJSONArray("userWords").toString());
        assertEquals("[{\"31\":\"t-f\"}]", backup.getString("learnEnglishCategorySave"));

        String mobile = "09121110003", code = requestCode(mobile, "dev-" + mobile, 401);
        JSONObject login = submit("submitVerificationCodeLogin", mobile, "dev-" + mobile, code);
        assertEquals("2", login.getJSONArray("userWords").getJSONObject(0).getString("b"));
    }

    @Test
    public void tokenBalances() throws Exception {
        String token = signIn("09121110004");
        assertEquals(403, call("spendTokensForBuyPackage", token, "package_id", "2", "task", "spendTokens").getInt("status"));
        assertEquals(501, call("spendTokens", token, "token_amount", "100", "sheba_number", "123456789012345678901234",
                "sheba_owner_name", "Ali", "task", "spendTokens").getInt("status"));
        HttpURLConnection pay = open("/pay?token=" + token + "&package_id=1", null);
        assertTrue(pay.getHeaderField("Location").startsWith("/paymentErrorPage"));

        StubApiServer.grantTokens("09121110004", 120);
        assertEquals(200, call("spendTokensForBuyPackage", token, "package_id", "2").getInt("status"));
        assertEquals(402, call("spendTokensForBuyPackage", token, "package_id", "2").getInt("status"));
        assertEquals(105, call("spendTokens", token, "token_amount", "105", "sheba_number", "123456789012345678901234",
                "sheba_owner_name", "Ali").getInt("spentTokens"));
        assertEquals(0, call("getAllSpentTokens", token).getJSONArray("allTokenSpentDetail").getJSONObject(0).getInt("status"));
        assertEquals(120, call("getAllDistributedTokens", token).getJSONArray("tokenDistributionDetails").getJSONObject(0).getInt("coin_amount"));

        StubApiServer.recordPayment("09121110004", 1);
        assertTrue(open("/pay?token=" + token + "&package_id=1", null).getHeaderField("Location").startsWith("/paymentSuccessPage"));
        JSONObject login = call("loginWithToken", token, "mac_address", "dev-09121110004", "version", "1.40",
                "word_last_update_date", "", "new_content_update_date", "", "app_package_name", PKG);
        assertEquals(0, login.getInt("user_tokens"));
        assertEquals("[2,1]", login.getJSONArray("purchasedPackageIds").toString());
    }
}
