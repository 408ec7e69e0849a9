/*
 * The startup screen. On launch it reports a stored crash, starts two loading threads, and, once
 * the activity is told it is online, posts either a token login or a plain version check to the
 * server. handleResponse turns the JSON status into the next step: 200 opens the login screen, 480
 * shows an update prompt, and 450 shows an error dialog. A parse failure shows a try-again panel,
 * whose button sends the same request again.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import model.AppInfo;
import model.PackageItem;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import callbacks.ContinueButtonListener;
import network.PostRequest;
import app.leitner.callbacks.ServerResponseCallback;
import app.leitner.callbacks.SplashErrorCallback;
import app.leitner.callbacks.UpdateConfirmListener;

import util.AppSettings;

import io.realm.Realm;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    public LinearLayout updateAppLayout;
    public Button updateAppButton;
    public Button continueButton;
    public LinearLayout disconnectedLayout; // Whole screen is covered by disconnectedLayout when the app is not online
    public LinearLayout tryAgainLayout; // Just try again
    public ProgressBar progressBar;
    /**
     * Set from the server's "is_crucial" flag; when true, the continue choice is hidden in both
     * the layout and the dialog.
     */
    public boolean isCrucialUpdate;

    public final String loginWithTokenUrl = G.apiUrl  + "/loginWithToken";
    public final String reportUrl = G.apiUrl + "/report";
    public final String checkVersionUrl = G.apiUrl  + "/checkVersion";
    public Button tryAgainButton;
    public Realm realm;
    /**
     * Holds the startup threads so other code can reach them; nothing here joins or stops them.
     */
    public ArrayList<Thread> loadingThreads = new ArrayList<>();

    @Override
    public final void setOnline() {
        isOnline = true;
        disconnectedLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        requestVersionCheck("1.40");
    }

    @Override
    public final void setOffline() {
        // Only the disconnected panel stays visible, and no request is sent.
        isOnline = false;
        disconnectedLayout.setVisibility(View.VISIBLE);
        updateAppLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Posts body to url with a new Volley queue per call. Replies go to ServerResponseCallback,
     * which also receives the body, and errors go to SplashErrorCallback.
     */
    public final void sendRequest(String url, Map<String, String> body) {
        // The raw casts need body to be a HashMap at run time; every caller here builds one.
        Request request = new PostRequest(url, new ServerResponseCallback(SplashScreenActivity.this, (HashMap) body), new SplashErrorCallback(SplashScreenActivity.this), (HashMap) body);
        RequestQueue queue = Volley.newRequestQueue(this);
        // Zero retries, so a timeout after requestTimeoutMs goes straight to the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public final void requestVersionCheck(String version) {
        Map<String, String> map;
        String taskName = "";
        String url = "";

        // A saved login token selects the loginWithToken task, which also sends the device id and
        // the word and content update dates.
        if (!loginToken.equals("")) {
            url = loginWithTokenUrl;

            taskName = "loginWithToken";
            map = new HashMap<>();
            map.put("mac_address", G.deviceId);
            map.put("version", version);
            map.put("word_last_update_date", AppSettings.wordLastUpdateDate);
            map.put("new_content_update_date", AppSettings.newlyPublishedBookCategoriesUpdateDate);
            map.put("app_package_name", G.appPackageName);
            map.put("task", taskName);
        } else {//Otherwise just check version
            url = checkVersionUrl;

            taskName = "checkVersion";
            map = new HashMap<>();
            // This branch sends the fixed "1.40" rather than the version argument.
            map.put("version", "1.40");
            map.put("app_package_name", G.appPackageName);
            map.put("task", taskName);
        }
        sendRequest(url, map);
    }

    /**
     * Parses the server reply and acts on its "status" field; statuses other than 200, 480 and 450
     * only hide the progress bar.
     */
    public final void handleResponse(String response) {
        progressBar.setVisibility(View.INVISIBLE);
        // An empty reply returns after hiding the progress bar, and no panel is shown.
        if (response.equals("")) return;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            // Success stores the product list in AppInfo.apps before opening the login screen.
            if (status == 200) {

                AppInfo.apps = AppInfo.parseList(jsonObject.getJSONArray("ourProducts"));
                startActivity(new Intent(this, LoginActivity.class));
            }

            // An update is available: the update panel and dialog are shown, and the download page
            // and server version are kept for the update button and openNextScreen.
            if (status == 480) {
                isUpdateAvailable = true;
                progressBar.setVisibility(View.GONE);
                updateAppLayout.setVisibility(View.VISIBLE);
                updateDescription = G.extractMarked(jsonObject.getString("update_description"), AppSettings.language);
                isCrucialUpdate = jsonObject.getInt("is_crucial") == 1;
                if (!isCrucialUpdate) continueButton.setVisibility(View.VISIBLE);
                downloadPageUrl = jsonObject.getString("downloadPage");
                serverAppVersion = jsonObject.getString("server_app_version");

                showUpdateDialog(updateDescription, isCrucialUpdate);
            }
            if (status == 450) {
                showErrorDialog(getLocalizedString(SplashScreenActivity.this, R.string.dialog_send_sms_failed_title), getLocalizedString(SplashScreenActivity.this, R.string.dialog_send_sms_failed_desc));
            }

        } catch (JSONException e) {
            // Malformed JSON, or a missing key in any branch, ends here and offers the try-again
            // button.
            tryAgainLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * The neutral button always leads to the update; the continue button is added only when the
     * update is not crucial, so a crucial update leaves only one choice.
     */
    public final void showUpdateDialog(String description, boolean isCrucial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(getLocalizedString(SplashScreenActivity.this, R.string.dialog_go_to_update_page_title));
        dialog.setMessage(description);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getLocalizedString(SplashScreenActivity.this, R.string.btn_update),
                new UpdateConfirmListener(SplashScreenActivity.this));
        if (!isCrucial) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLocalizedString(SplashScreenActivity.this, R.string.btn_continue_text), new ContinueButtonListener(SplashScreenActivity.this));
        }
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash flag and report saved in preferences are loaded first so they can be sent before
        // the rest of the screen is built.
        AppSettings.hasCrashed = preferences.getBoolean("RefAppCrashed", false);
        AppSettings.crashReport = preferences.getString("RefCrashReport", "");

        clearCaches();

        setContentView(R.layout.activity_splash_screen);

        updateDescription = getLocalizedString(SplashScreenActivity.this, R.string.dialog_go_to_update_page_desc);

        if (AppSettings.hasCrashed) {

            Map<String, String> map = new HashMap<>();
            map.put("report", AppSettings.crashReport);
            map.put("task", "reportCrash");
            // Sent on its own, separate from the version check.
            sendRequest(reportUrl, map);
        }

        updateAppLayout = findViewById(R.id.linear_updateApp);

        TextView tv = findViewById(R.id.txt_topHeading);
        tv.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_learn_words));

        tv = findViewById(R.id.txt_bottomHeading);
        tv.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_fast_and_easy));

        tv = findViewById(R.id.txt_developers);
        tv.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_developers_txt));

        tv = findViewById(R.id.txt_ELingoPlusGroup);
        tv.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_ELingoPlus_group));

        updateAppButton = findViewById(R.id.btn_updateApp);
        updateAppButton.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_update_btn));

        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User words are backed up before leaving the app for the download page.
                backupUserWords();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPageUrl));
                startActivity(intent);
            }
        });

        continueButton = findViewById(R.id.btn_continue);
        continueButton.setText(getLocalizedString(SplashScreenActivity.this, R.string.btn_continue_text));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen(SplashScreenActivity.this);
            }
        });

        realm = Realm.getDefaultInstance();

        // Emptied on each launch, before the loading threads start.
        PackageItem.seenIds = new HashSet<>();

        // Both threads start before the status views below are looked up.
        Thread thread = new Thread(new LoadWordsTask());
        loadingThreads.add(thread);
        thread.start();

        thread = new Thread(new LoadAppInfoTask());
        loadingThreads.add(thread);
        thread.start();

        toolbarLayout.setVisibility(View.GONE);
        disconnectedLayout = findViewById(R.id.linear_disconnected);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        progressBar = findViewById(R.id.progress_loadData);

        tryAgainButton = findViewById(R.id.btn_tryAgain);
        tryAgainButton.setText(getLocalizedString(SplashScreenActivity.this, R.string.activity_splash_try_again_btn));

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same check as setOnline with the fixed version, then swaps the
                // try-again panel for the progress bar.
                requestVersionCheck("1.40");
                tryAgainLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Without a known server version or a login token it goes straight to the login screen.
     * Otherwise it sends the token login again, this time reporting the server version received in
     * the 480 reply.
     */
    public static void openNextScreen(SplashScreenActivity parent) {
        if (parent.serverAppVersion.equals("") || loginToken.equals("")) {
            parent.startActivity(new Intent(G.appContext, LoginActivity.class));
            return;
        }
        parent.requestVersionCheck(serverAppVersion);
        parent.progressBar.setVisibility(View.VISIBLE);
        parent.updateAppLayout.setVisibility(View.GONE);
    }
}
