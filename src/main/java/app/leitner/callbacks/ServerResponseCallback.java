/*
 * Handles Volley string responses for requests sent from the splash screen, branching on the
 * request's task parameter. For loginWithToken, status 200 stores words and account flags in
 * static BaseActivity fields and starts seven sync threads plus a waiter that joins them. The UI
 * thread then reloads due words, saves the new token and date, and replaces the splash with the
 * start screen. Other statuses show a dialog, delegate to the activity or return to login. The
 * checkVersion, reportCrash and backupUserWords responses each get their own handling.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import io.realm.RealmQuery;


import model.AppInfo;
import model.AppConfig;
import model.WordRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponseCallback implements com.android.volley.Response.Listener {

    public final SplashScreenActivity activity;
    /**
     * The task entry chooses the branch that handles a response. It is cast to String and compared
     * with equals, so it must be present, or the first check throws NullPointerException.
     */
    public final Map params;

    public ServerResponseCallback(SplashScreenActivity splashScreenActivity, HashMap params) {
        this.activity = splashScreenActivity;
        this.params = params;
    }

    /**
     * Handles the response of the API request.
     *
     * @param result The response of the API request.
     */
    @Override
    public final void onResponse(Object result) {
        SplashScreenActivity localVar = this.activity;
        String response = (String) result;
        if (((String) this.params.get("task")).equals("loginWithToken")) {
            localVar.progressBar.setVisibility(View.INVISIBLE);
            // An empty body is ignored: the progress bar is hidden, but neither the try-again
            // layout nor a next screen appears.
            if (!response.equals("")) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-numeric status throws JSONException into the outer catch,
                    // which shows the try-again layout.
                    int status = jObj.getInt("status");
                    if (status == 200) {
                        // Words are saved to Realm before the other keys are read, so they stay
                        // stored even if a later key is missing and the catch runs.
                        ArrayList words = WordRepository.parseWords(jObj.getJSONArray("userWords"));
                        WordRepository.saveWords(localVar.realm, words);
                        BaseActivity.userName = jObj.getString("user_name");
                        BaseActivity.userId = jObj.getInt("user_id");
                        BaseActivity.pendingResultCode = jObj.getInt("user_tokens");

                        JSONArray forbiddenBookIds = jObj.getJSONArray("to_remove_book_ids_from_games");
                        for (int i = 0; i < forbiddenBookIds.length(); i++) {
                            // Each id is turned into text by concatenation, so numeric and string
                            // ids end up alike; for example, 42 becomes "42".
                            String bookId = forbiddenBookIds.get(i) + "";
                            BaseActivity.gameExcludedBookIds.add(bookId);
                        }

                        BaseActivity.appConfig = AppConfig.fromJson(jObj.getJSONObject("appSettings"));

                        BaseActivity.isShopHidden = jObj.getInt("AIIPM") != 0;
                        BaseActivity.isBackupEnabled = jObj.getInt("canUseLeitner") != 0;

                        // The seven sync workers run in parallel; a waiting thread joins them all, so
                        // the UI thread is not blocked, and only then is cached data read and the next
                        // screen started, on the UI thread.
                        Thread thread = new Thread(new WordsSyncRunnable(jObj));
                        // Each thread is added to the activity's loadingThreads before it starts,
                        // so the copy taken below includes all seven, plus any the list already
                        // held.
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new CategoriesSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new ProgressSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new NewContentSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new NotesSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new PackagesSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        thread = new Thread(new PurchasesSyncRunnable(jObj));
                        localVar.loadingThreads.add(thread);
                        thread.start();

                        // The waiter joins the threads in this copy, which is exactly the list's
                        // contents at this point.
                        final ArrayList<Thread> loaders = new ArrayList<>(localVar.loadingThreads);
                        new Thread(() -> {
                        try {
                            // Joining blocks the waiting thread until every loader finishes; an
                            // interrupt stops waiting early and the code carries on.
                            for (Thread t : loaders) {
                                t.join();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Back on the UI thread, the activity's realm is queried and the next
                        // activity is started.
                        localVar.runOnUiThread(() -> {
                        try {

                        // This thread is started and never joined, so it may still be running when
                        // the next screen opens.
                        new Thread(new WordsUpdateRunnable()).start();

                        // Updating Words Realm
                        RealmQuery query = localVar.realm.where(model.Word.class);
                        // A due word has nextReview before G.installTime and a leitnerLevel
                        // strictly between -1 and 8, that is levels 0 to 7. A word at level 8 is
                        // left out.
                        query.lessThan("nextReview", G.installTime);
                        query.greaterThan("leitnerLevel", -1);
                        query.lessThan("leitnerLevel", 8);
                        WordRepository.words = query.findAll();

                        // Refreshing the token
                        BaseActivity.loginToken = jObj.getString("token");
                        // The token and wordsLastUpdateDate keys are read only now, after the sync
                        // threads finish. A missing key throws JSONException into the inner catch,
                        // which shows the try-again layout instead of leaving the splash.
                        util.AppSettings.wordLastUpdateDate = jObj.getString("wordsLastUpdateDate");
                        BaseActivity.prefsEditor.putString("RefWordLastUpdateDate", jObj.getString("wordsLastUpdateDate"));
                        BaseActivity.prefsEditor.putString("RefLoginToken", BaseActivity.loginToken);
                        // commit writes synchronously, so the new token and date are stored before
                        // the splash finishes.
                        BaseActivity.prefsEditor.commit();

                        AppInfo appInfo = AppInfo.findCurrentApp();
                        Intent intent = AppInfo.createStartIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        localVar.startActivity(intent);
                        localVar.finish();
                        } catch (JSONException e) {
                            localVar.tryAgainLayout.setVisibility(View.VISIBLE);
                            localVar.progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        });
                        }).start();

                    } else if (status == 490) {
                        // Status 490 stops login with a dialog whose single button leads to
                        // LoginFailedContinueListener.
                        final AlertDialog alert = (new AlertDialog.Builder(localVar)).create();
                        alert.setTitle(BaseActivity.getLocalizedString(localVar, R.string.dialog_login_failed_title));
                        alert.setMessage(BaseActivity.getLocalizedString(localVar, R.string.dialog_mobile_with_wrong_mac_address_desc));
                        alert.setButton(AlertDialog.BUTTON_NEUTRAL,
                                BaseActivity.getLocalizedString(localVar, R.string.btn_continue_text),
                                new LoginFailedContinueListener(localVar));

                        alert.show();
                    } else if (status == 480) {
                        // Status 480 passes the whole body to the activity's handleResponse, the
                        // same method that handles checkVersion replies.
                        localVar.handleResponse(response);
                    } else if (status == 400) {
                        // Status 400 shows the token-expired toast and replaces the splash with
                        // LoginActivity. A status not handled here leaves the splash with its
                        // progress bar hidden and nothing else shown.
                        Toast.makeText(localVar, BaseActivity.getLocalizedString(localVar, R.string.toast_token_expired), Toast.LENGTH_SHORT).show();
                        localVar.startActivity(new Intent(localVar, LoginActivity.class));
                        localVar.finish();
                    }
                } catch (JSONException e) {
                    // Catches malformed JSON, or a missing key before the sync threads start, and
                    // offers the try-again layout.
                    localVar.tryAgainLayout.setVisibility(View.VISIBLE);
                    localVar.progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

        }

        // These are separate ifs rather than else-ifs, but a request carries one task value, so at
        // most one branch matches.
        if (((String) this.params.get("task")).equals("checkVersion")) {
            localVar.handleResponse(response);
        }

        if (((String) this.params.get("task")).equals("reportCrash")) {
            // After a crash report response, the stored report text is cleared and the crashed
            // flag reset.
            BaseActivity.prefsEditor.putString("RefCrashReport", "");
            BaseActivity.prefsEditor.putBoolean("RefAppCrashed", false);
            BaseActivity.prefsEditor.commit();
        }

        if (this.params.get("task") == "backupUserWords") {
            BaseActivity.handleBackupResponse(response);
            // The three static backup and logout layouts are re-enabled once the backup response
            // has been handled.
            BaseActivity.backupLayout.setEnabled(true);
            BaseActivity.getBackupLayout.setEnabled(true);
            BaseActivity.logoutLayout.setEnabled(true);
        }

    }
}
