/*
 * Stand-in for the app's remote API (G.apiUrl, G.websiteUrl): not the real server. A small JDK HttpServer on 127.0.0.1
 * that keeps users, sign-in codes, scores, backed-up words, notes and tokens in memory, seeded from
 * stubs/data/server-data.json. No SMS is sent: the code is printed on standard output. Purchases stay unpaid; only a
 * test's own call (grantTokens, recordPayment) gives tokens or records a payment.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubApiServer {
    static final String API = "/api/v1/";
    static final long CODE_LIFE_MS = 180000L; // the code screen closes after 180 s
    static StubApiServer running;
    public final JSONObject data;
    final HttpServer http;
    final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, time sent}
    final Map<String, String> referrers = new HashMap<>(); // mobile -> referrer's user_id, until sign-up
    final Map<String, String> visitors = new HashMap<>(); // address -> ref of the download link it opened
    final Random random = new SecureRandom();
    int seq;

    StubApiServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data/server-data.json"))), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubApiServer start(int port) throws IOException, JSONException {
        return running = new StubApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8090);
        String base = "http://127.0.0.1:" + start(port).port();
        System.out.println("Stub API server: -Dleitner.apiUrl=" + base + "/api/v1 -Dleitner.websiteUrl=" + base);
    }

    /** Test hook: gives tokens to the user with this mobile number, listed among the distributed tokens. */
    public static void grantTokens(String mobile, int count) throws JSONException {
        JSONObject user = find(running.users(), "mobile", mobile);
        user.put("tokens", user.getInt("tokens") + count);
        list(user, "distributions").put(new JSONObject().put("id", ++running.seq).put("coin_amount", count).put("created_at", now()));
    }

    /** Test hook: records that this user paid for a package, so the next /pay for it succeeds. */
    public static void recordPayment(String mobile, int packageId) throws JSONException {
        list(find(running.users(), "mobile", mobile), "paid").put(packageId);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null) auth = p.containsKey("Authorization") ? p.get("Authorization") : p.get("token");
            JSONObject user = auth == null || auth.isEmpty() ? null : find(users(), "token", auth);
            if (path.startsWith("/images/") || path.startsWith("/packageImages/")) {
                send(ex, 200, "image/jpeg", image(path));
            } else if (path.startsWith(API + "getListeningCategorySoundClip/")) {
                JSONArray files = data.getJSONObject("listeningUnits").optJSONArray(path.substring(path.lastIndexOf('/') + 1));
                if (user == null || files == null) send(ex, user == null ? 401 : 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/zip", zip(files));
            } else if (path.startsWith(API)) {
                JSONObject reply = api(path.substring(API.length()), p, user, ex);
                if (reply == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                page(ex, path, p, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject api(String name, Map<String, String> p, JSONObject user, HttpExchange ex) throws JSONException {
        String mobile = p.getOrDefault("mobile_number", "").split("@")[0];
        JSONObject app = find(data.getJSONArray("ourProducts"), "app_package_name", p.getOrDefault("app_package_name", p.get("appPackageName")));
        switch (name) {
            case "checkVersion":
                if (app == null) return status(404);
                return older(p.get("version"), app) ? update(app, ex) : status(200).put("ourProducts", data.getJSONArray("ourProducts"));
            case "loginWithToken":
                if (user == null) return status(400);
                if (app != null && older(p.get("version"), app)) return update(app, ex);
                return sameDevice(user, p) ? login(user, p) : status(490);
            case "report":
                System.out.println("Crash report: " + p.get("report"));
                list(data, "reports").put(p.get("report"));
                return status(200);
            case "getAllAppSettings":
                return status(app == null ? 404 : 200).put("appSettings", settings())
                        .put("referrerId", visitors.getOrDefault(ex.getRemoteAddress().getAddress().getHostAddress(), ""));
            case "checkReferrerCode": {
                String ref = p.getOrDefault("referrer_code", "");
                if (find(users(), "mobile", mobile) != null) return status(401);
                if (ref.isEmpty()) return status(201);
                if (find(users(), "user_id", ref) == null) return status(404);
                referrers.put(mobile, ref);
                return status(200);
            }
            case "loginWithMobileRecieveCode": {
                String code = String.valueOf(1000 + random.nextInt(99000));
                codes.put(mobile, new String[]{code, "" + System.currentTimeMillis()});
                System.out.println("SMS code for " + mobile + ": " + code);
                JSONObject known = find(users(), "mobile", mobile);
                return status(known == null ? 200 : sameDevice(known, p) ? 401 : 490);
            }
            case "submitVerificationCodeLogin":
            case "submitVerificationCodeResetMacAddressAndLogin": {
                String[] sent = codes.get(mobile);
                if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE_MS) {
                    codes.remove(mobile);
                    return status(401);
                }
                if (!sent[0].equals(p.get("code"))) return status(404);
                JSONObject u = find(users(), "mobile", mobile);
                if (u != null && name.equals("submitVerificationCodeLogin") && !sameDevice(u, p)) return status(490);
                codes.remove(mobile);
                if (u == null) {
                    int id = 1000;
                    for (int i = 0; i < users().length(); i++) id = Math.max(id, users().getJSONObject(i).getInt("user_id"));
                    u = new JSONObject().put("user_id", id + 1).put("mobile", mobile).put("name", "user" + (id + 1)).put("tokens", 0)
                            .put("referrer", referrers.remove(mobile));
                    users().put(u);
                }
                return login(u.put("mac_address", p.get("mac_address")).put("token", UUID.randomUUID().toString()), p);
            }
            case "backupUserWords":
                if (user == null) return status(404);
                try {
                    user.put("words", new JSONArray(p.getOrDefault("realmWordList", "[]")));
                } catch (JSONException e) {
                    return status(500);
                }
                user.put("learnEnglishCategorySave", p.getOrDefault("learnEnglishCategorySave", "[]"));
                return status(200);
            case "backupGetUserWords":
                if (user == null) return status(404);
                return status(200).put("userWords", list(user, "words")).put("learnEnglishCategorySave", user.optString("learnEnglishCategorySave", "[]"));
            case "saveUserNotes":
                if (user == null) return status(404);
                map(user, "notes").put(p.get("word_id"), p.get("user_note"));
                return status(200);
            case "submitScore":
                return user == null ? status(400) : score(user, p);
            case "getAllScore":
                return user == null ? status(404) : scores(user);
            case "updateUserName": {
                String userName = p.getOrDefault("user_name", "");
                if (user == null || userName.isEmpty()) return status(404);
                JSONObject holder = find(users(), "name", userName);
                if (holder != null && holder != user) return status(403);
                user.put("name", userName);
                return status(200).put("user_name", userName);
            }
            case "spendTokens": {
                if (user == null) return status(404);
                int amount = number(p.get("token_amount"));
                if (amount < settings().getInt("minCoinAmount") || amount > user.getInt("tokens")) return status(501);
                user.put("tokens", user.getInt("tokens") - amount);
                list(user, "spent").put(new JSONObject().put("id", ++seq).put("sheba_number", p.get("sheba_number"))
                        .put("sheba_owner_name", p.get("sheba_owner_name")).put("coin_amount", amount)
                        .put("coin_value", settings().getInt("coinValue")).put("created_at", now()).put("status", 0));
                return status(200).put("spentTokens", amount);
            }
            case "getAllSpentTokens":
                return user == null ? status(404) : status(200).put("allTokenSpentDetail", list(user, "spent"));
            case "reviseTokenSpentDetail": {
                JSONObject row = user == null ? null : find(list(user, "spent"), "id", p.get("id"));
                int state = row == null ? -1 : row.getInt("status");
                if (state != 0 && state != 501 && state != 502) return status(404).put("msg", "No revisable cash-out " + p.get("id"));
                row.put("sheba_number", p.get("sheba_number")).put("sheba_owner_name", p.get("sheba_owner_name")).put("status", 0);
                return status(200).put("msg", "Cash-out " + p.get("id") + " revised");
            }
            case "getAllDistributedTokens":
                return user == null ? status(404) : status(200).put("tokenDistributionDetails", list(user, "distributions"));
            case "spendTokensForBuyPackage": {
                JSONObject pack = find(data.getJSONArray("packages"), "id", p.get("package_id"));
                if (user == null || pack == null) return status(404);
                if (has(list(user, "packages"), pack.get("id"))) return status(402);
                int cost = pack.getInt("coinPrice") - pack.getInt("discountPercent") * pack.getInt("coinPrice") / 100;
                if (user.getInt("tokens") < cost) return status(403);
                user.put("tokens", user.getInt("tokens") - cost);
                list(user, "packages").put(pack.getInt("id"));
                return status(200);
            }
            case "checkNewContentAvailable": {
                String since = p.getOrDefault("new_content_notification_date", "");
                JSONObject own = data.getJSONArray("ourProducts").getJSONObject(0);
                return status(200).put("newlyPublishedBookCategories", newer("categories", since)).put("currentNotificationDate", latest(since))
                        .put("notification_message", older(p.get("version_code"), own) ? own.getString("update_description") : "");
            }
            case "bazarGetDynamicPriceToken":
                if (user == null) return status(404);
                return status(200).put("price", p.get("price")).put("dynamicPriceToken", UUID.randomUUID().toString());
            default:
                return null;
        }
    }

    /** The reply to a sign-in: the user, the backup, and all categories (the app keeps none between starts) and the words changed since the date the app sent. */
    JSONObject login(JSONObject u, Map<String, String> p) throws JSONException {
        String since = p.getOrDefault("word_last_update_date", "");
        return status(200).put("token", u.getString("token")).put("user_id", u.getInt("user_id")).put("user_name", u.getString("name"))
                .put("user_tokens", u.getInt("tokens")).put("userWords", list(u, "words")).put("userNotes", map(u, "notes"))
                .put("learnEnglishCategorySave", u.optString("learnEnglishCategorySave", "[]"))
                .put("to_remove_book_ids_from_games", data.getJSONArray("removedFromGames")).put("appSettings", settings())
                .put("AIIPM", data.getInt("AIIPM")).put("canUseLeitner", data.getInt("canUseLeitner"))
                .put("categories", data.getJSONArray("categories")).put("words", newer("words", since))
                .put("newlyPublishedBookCategories", newer("categories", p.getOrDefault("new_content_update_date", "")))
                .put("packages", data.getJSONArray("packages")).put("purchasedPackageIds", list(u, "packages"))
                .put("listeningUnits", data.getJSONObject("listeningUnits")).put("wordsLastUpdateDate", latest(since));
    }

    /** record_broken: 3 beats every score of the game, 2 every score of the game in this book, 1 the user's own; else 203. */
    JSONObject score(JSONObject u, Map<String, String> p) throws JSONException {
        int score = number(p.get("score"));
        String game = p.get("game_id"), key = game + "-" + p.get("book_id");
        if (score < 0 || number(game) < 0) return status(400);
        int gameBest = 0, bookBest = 0, own = map(u, "scores").optInt(key);
        for (int i = 0; i < users().length(); i++) {
            JSONObject s = map(users().getJSONObject(i), "scores");
            for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.startsWith(game + "-")) gameBest = Math.max(gameBest, s.getInt(k));
            }
            bookBest = Math.max(bookBest, s.optInt(key));
        }
        int record = score > gameBest ? 3 : score > bookBest ? 2 : score > own ? 1 : 0;
        if (score > own) map(u, "scores").put(key, score);
        return record == 0 ? status(203) : status(200).put("record_broken", record);
    }

    /** Boards from each user's best score per "game-book": "0" total, "<game>", "-<book>", "<game>-<book>". */
    JSONObject scores(JSONObject me) throws JSONException {
        Map<String, Map<JSONObject, Integer>> boards = new TreeMap<>();
        for (String game : new String[]{"0", "1", "2", "3"}) boards.put(game, new HashMap<>());
        for (int i = 0; i < users().length(); i++) {
            JSONObject u = users().getJSONObject(i), s = map(u, "scores");
            for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                String key = it.next();
                int value = s.getInt(key), dash = key.indexOf('-');
                for (String board : new String[]{"0", key.substring(0, dash), key.substring(dash), key}) {
                    boards.computeIfAbsent(board, b -> new HashMap<>()).merge(u, value, Integer::sum);
                }
            }
        }
        JSONObject reply = status(200), games = new JSONObject(), books = new JSONObject(), gameBooks = new JSONObject();
        for (Map.Entry<String, Map<JSONObject, Integer>> board : boards.entrySet()) {
            String key = board.getKey();
            List<Map.Entry<JSONObject, Integer>> top = new ArrayList<>(board.getValue().entrySet());
            top.sort((a, b) -> b.getValue() - a.getValue());
            int mine = board.getValue().getOrDefault(me, 0);
            JSONArray best = new JSONArray();
            JSONObject ranked = new JSONObject();
            for (int i = 0; i < Math.min(10, top.size()); i++) {
                best.put(row(top.get(i).getKey(), "total_score", top.get(i).getValue()));
                ranked.put("" + i, row(top.get(i).getKey(), "score", top.get(i).getValue()));
            }
            JSONObject section = new JSONObject().put("best_game_scores", best).put("user_game_score", mine);
            if (key.equals("0")) reply.put("total_scores", best).put("user_total_score", row(me, "total_score", mine));
            else if (key.indexOf('-') < 0) games.put(key, section);
            else if (key.startsWith("-")) books.put(key, section);
            else gameBooks.put(key, ranked.put("userScore", new JSONObject().put("score", mine)));
        }
        return reply.put("game_scores", games).put("book_scores", books).put("game_book_scores", gameBooks);
    }

    void page(HttpExchange ex, String path, Map<String, String> p, JSONObject user) throws IOException, JSONException {
        String text;
        switch (path) {
            case "/pay": {
                JSONObject pack = find(data.getJSONArray("packages"), "id", p.get("package_id"));
                boolean paid = user != null && pack != null && has(list(user, "paid"), pack.get("id"));
                if (paid && !has(list(user, "packages"), pack.get("id"))) list(user, "packages").put(pack.getInt("id"));
                ex.getResponseHeaders().set("Location", (paid ? "/paymentSuccessPage" : "/paymentErrorPage") + "?package_id=" + p.get("package_id"));
                send(ex, 302, "text/html", new byte[0]);
                return;
            }
            case "/paymentSuccessPage":
                text = "Payment received.";
                break;
            case "/paymentErrorPage":
                text = "Nothing was paid.";
                break;
            case "/download": {
                JSONObject app = find(data.getJSONArray("ourProducts"), "id", p.get("appId"));
                if (app == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                if (!p.getOrDefault("ref", "").isEmpty()) visitors.put(ex.getRemoteAddress().getAddress().getHostAddress(), p.get("ref"));
                text = app.getString("app_name") + ": <a href=\"" + p.getOrDefault("link", app.getString("direct_download_page")) + "\">download</a>";
                break;
            }
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    JSONObject update(JSONObject app, HttpExchange ex) throws JSONException {
        return status(480).put("update_description", app.getString("update_description")).put("is_crucial", app.getInt("is_crucial"))
                .put("server_app_version", app.getString("version")).put("downloadPage", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/download?appId=" + app.getInt("id") + "&link=" + app.getString("direct_download_page"))
                .put("ourProducts", data.getJSONArray("ourProducts"));
    }

    /** appSettings with buyerTokenCount = the tokens given out so far. */
    JSONObject settings() throws JSONException {
        int given = 0;
        for (int i = 0; i < users().length(); i++) {
            JSONArray rows = list(users().getJSONObject(i), "distributions");
            for (int j = 0; j < rows.length(); j++) given += rows.getJSONObject(j).getInt("coin_amount");
        }
        return new JSONObject(data.getJSONObject("appSettings").toString()).put("buyerTokenCount", given);
    }

    JSONArray newer(String key, String since) throws JSONException {
        JSONArray all = data.getJSONArray(key), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("updated").compareTo(since) > 0) out.put(all.getJSONObject(i));
        }
        return out;
    }

    String latest(String since) throws JSONException {
        String max = since;
        for (String key : new String[]{"categories", "words"}) {
            JSONArray all = newer(key, max);
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("updated").compareTo(max) > 0) max = all.getJSONObject(i).getString("updated");
        }
        return max;
    }

    JSONArray users() throws JSONException {
        return data.getJSONArray("users");
    }

    /** A row's date as the app parses it. */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    static JSONObject row(JSONObject u, String field, int value) throws JSONException {
        return new JSONObject().put(field, value).put("user_id", u.getInt("user_id")).put("user_name", u.getString("name"));
    }

    static boolean sameDevice(JSONObject u, Map<String, String> p) {
        return u.optString("mac_address").equals(p.get("mac_address"));
    }

    static boolean older(String version, JSONObject app) throws JSONException {
        try {
            return Double.parseDouble(version) < Double.parseDouble(app.getString("version"));
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).has(key) && String.valueOf(rows.getJSONObject(i).get(key)).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    static boolean has(JSONArray values, Object value) throws JSONException {
        for (int i = 0; i < values.length(); i++) if (String.valueOf(values.get(i)).equals(String.valueOf(value))) return true;
        return false;
    }

    static JSONArray list(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    static JSONObject map(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) o.put(key, new JSONObject());
        return o.getJSONObject(key);
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A small solid JPEG whose colour comes from the requested name. */
    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The unit's clips under listening/, each twelve seconds of silent 8 kHz WAV under the name the app plays. */
    static byte[] zip(JSONArray files) throws IOException, JSONException {
        ByteBuffer wav = ByteBuffer.allocate(44 + 96000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 96000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(96000);
        while (wav.hasRemaining()) wav.put((byte) 128);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("listening/"));
            for (int i = 0; i < files.length(); i++) {
                zip.putNextEntry(new ZipEntry("listening/" + files.getString(i)));
                zip.write(wav.array());
            }
        }
        return out.toByteArray();
    }
}
