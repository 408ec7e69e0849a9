/*
 * Parses the getAllScore reply for HighScoresActivity, fills its score maps and then builds its
 * tabs; replies for any other request key are ignored. On status 200, it reads the overall table
 * and the per-game, per-book and per-game-and-book sections into scoresByKey and userScoresByKey.
 * It then sets the spinner listener and runs setupTabs. A non-200 status or malformed JSON shows
 * the generic error dialog instead.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

import app.leitner.callbacks.SpinnerSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.android.volley.Response;

import model.HighScore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScoresResponseListener implements Response.Listener {

    public final HighScoresActivity owner;
    public final String requestType;

    public ScoresResponseListener (HighScoresActivity owner, String requestType) {
        this.owner = owner;
        this.requestType = requestType;
    }

    @Override
    public final
    void onResponse (Object value) {
        String response = (String) value;
        JSONObject jsonResponse;
        // Returns before hiding the progress bar, so an unrelated reply leaves it showing.
        if (!requestType.equals("getHighScores")) {
            return;
        }

        owner.progressBar.setVisibility(View.INVISIBLE);
        // The progress bar is already hidden, so the screen stays without tabs.
        if (response.equals("")) {
            // No response from server
            return;
        }
        try {
            jsonResponse = new JSONObject(response);
            int status = jsonResponse.getInt("status");

            if (status == 200) {
                // Both maps are replaced with new ones, while gameKeys, bookKeys and userNamesById
                // keep the entries of earlier replies.
                owner.scoresByKey = new HashMap<>();
                owner.userScoresByKey = new HashMap<>();

                JSONObject userJsonObject = jsonResponse.getJSONObject("user_total_score");
                HighScore currentUserScore = new HighScore(userJsonObject.getInt("total_score"), userJsonObject.getInt("user_id"), userJsonObject.getString("user_name"));
                // Key "0" holds the user's overall total, shown on tab 0 when all books are
                // selected.
                owner.userScoresByKey.put("0", currentUserScore);

                // Fetched highscore table
                JSONArray jsonArray = jsonResponse.getJSONArray("total_scores");
                List<HighScore> highScores = new ArrayList<>();
                // An empty total_scores array leaves key "0" absent, so setupTabs hands the first
                // page a null list.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        owner.userNamesById.put(jsonObject.getInt("user_id"), jsonObject.getString("user_name"));
                        HighScore highScore = new HighScore(jsonObject.getInt("total_score"), jsonObject.getInt("user_id"), jsonObject.getString("user_name"));
                        highScores.add(highScore);
                    }
                    owner.scoresByKey.put("0", highScores);
                }

                JSONObject game_scores = jsonResponse.getJSONObject("game_scores");
                Iterator<String> iterator = game_scores.keys();
                String gameKey;
                JSONObject jsonObject;
                // Each key in game_scores holds best_game_scores rows and a user_game_score.
                // updateScoreText finds these entries only when the server's keys use its "n",
                // "-bookId" and "n-bookId" forms.
                while (iterator.hasNext()) {
                    gameKey = iterator.next();
                    owner.gameKeys.add(gameKey);
                    jsonObject = game_scores.getJSONObject(gameKey);

                    jsonArray = jsonObject.getJSONArray("best_game_scores");
                    highScores = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject scoreObj = jsonArray.getJSONObject(i);
                        HighScore highScore = new HighScore(scoreObj.getInt("total_score"), scoreObj.getInt("user_id"), scoreObj.getString("user_name"));
                        highScores.add(highScore);
                    }
                    owner.scoresByKey.put(gameKey, highScores);

                    int userScoreValue = jsonObject.getInt("user_game_score");
                    // Only the score comes from the server. The user id is fixed at 1 and the name
                    // comes from userName.
                    owner.userScoresByKey.put(gameKey, new HighScore(userScoreValue, 1, BaseActivity.userName));
                }
                // book_scores has the same shape as game_scores, and its keys also go into
                // gameKeys.
                JSONObject bookScores = jsonResponse.getJSONObject("book_scores");
                iterator = bookScores.keys();
                while (iterator.hasNext()) {
                    gameKey = iterator.next();
                    owner.gameKeys.add(gameKey);
                    jsonObject = bookScores.getJSONObject(gameKey);

                    jsonArray = jsonObject.getJSONArray("best_game_scores");
                    highScores = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject scoreObj = jsonArray.getJSONObject(i);
                        HighScore highScore = new HighScore(scoreObj.getInt("total_score"), scoreObj.getInt("user_id"), scoreObj.getString("user_name"));
                        highScores.add(highScore);
                    }
                    owner.scoresByKey.put(gameKey, highScores);

                    int userScoreValue = jsonObject.getInt("user_game_score");
                    owner.userScoresByKey.put(gameKey, new HighScore(userScoreValue, 1, BaseActivity.userName));
                }

                JSONObject gameBookScores = jsonResponse.getJSONObject("game_book_scores");
                iterator = gameBookScores.keys();
                while (iterator.hasNext()) {
                    gameKey = iterator.next();
                    owner.bookKeys.add(gameKey);
                    jsonObject = gameBookScores.getJSONObject(gameKey);

                    highScores = new ArrayList<>();
                    // Each game_book_scores object holds numbered rows "0", "1", and so on, plus
                    // one "userScore" entry, so the loop stops at length − 1. For example, keys
                    // "0", "1", "2" and "userScore" give length 4 and rows 0 to 2. Rows here use
                    // "score" instead of "total_score".
                    for (int i = 0; i < jsonObject.length() - 1; i++) {
                        JSONObject scoreObj = jsonObject.getJSONObject(i + "");
                        HighScore highScore = new HighScore(scoreObj.getInt("score"), scoreObj.getInt("user_id"), scoreObj.getString("user_name"));
                        highScores.add(highScore);
                    }
                    owner.scoresByKey.put(gameKey, highScores);

                    JSONObject userScoreObj = jsonObject.getJSONObject("userScore");
                    int userScoreValue = userScoreObj.getInt("score");
                    owner.userScoresByKey.put(gameKey, new HighScore(userScoreValue, 1, BaseActivity.userName));
                }

                // Runs only after every section has parsed; a JSONException in any earlier section
                // skips it and shows the dialog instead.
                synchronized (owner.viewPager) {
                    owner.bookSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(owner));
                    owner.setupTabs();
                }


            } else {
                BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(owner, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(owner, R.string.dialog_something_went_wrong_desc));
            }
        } catch (JSONException e1) {
            BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(owner, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(owner, R.string.dialog_something_went_wrong_desc));
            e1.printStackTrace();
        }

    }
}
