/*
 * Lets the user submit a verification code, either to log in or to change mobile, then applies the
 * server's login response and moves to the app's start screen. onCreate reads the operation extra
 * and the stored mobile number, and starts a three-minute countdown that closes the screen.
 * onContinueClicked checks the input and calls submitVerificationCode, which picks the endpoint by
 * operation and posts through postVerification. handleLoginResponse stores account flags and runs
 * seven sync threads on the response, waiting for all of them. It then saves the token and update
 * dates, loads due review words from Realm into WordRepository, and restarts the task at the start
 * intent.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.AppConfig;
import model.AppInfo;
import model.Word;
import model.WordRepository;

import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.VerificationCodeResponseHandler;
import app.leitner.callbacks.VerificationErrorHandler;
import app.leitner.callbacks.WordsSyncRunnable;
import app.leitner.callbacks.CategoriesSyncRunnable;
import app.leitner.callbacks.ProgressSyncRunnable;
import app.leitner.callbacks.NewContentSyncRunnable;
import app.leitner.callbacks.NotesSyncRunnable;
import app.leitner.callbacks.PackagesSyncRunnable;
import app.leitner.callbacks.PurchasesSyncRunnable;
import app.leitner.callbacks.WordsUpdateRunnable;
import network.PostRequest;

import util.AppSettings;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitVerificationCodeActivity extends BaseActivity {
    /**
     * Opened in onCreate; handleLoginResponse uses it to save userWords and to query due words.
     */
    public Realm realm;
    /**
     * The "operation" extra from the launching intent; submitVerificationCode acts only on "login"
     * or "changeMobile".
     */
    public String operation;
    public static final int initialCounter =  0;

    public String verificationCode;
    public String mobileNumber;
    public String loginUrl = G.apiUrl + "/submitVerificationCodeLogin";
    public String resetMacAddressUrl = G.apiUrl + "/submitVerificationCodeResetMacAddressAndLogin";

    public TextView counterText;
    public EditText verificationCodeInput;

    /**
     * Threads started by handleLoginResponse, which joins each one in this list before continuing.
     */
    public ArrayList<Thread> syncThreads = new ArrayList<>();

    public SubmitVerificationCodeActivity() {
        // Receiver that reads the verification code from an incoming SMS; it is never registered.
        new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle bundle = intent.getExtras();
                    SmsMessage[] msgs = null;
                    String str = "";
                    if (bundle != null) {
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            str += msgs[i].getMessageBody().toString();
                        }


                        // Concatenates the bodies of every PDU of a possibly multipart message,
                        // then keeps only digits, so "Your code: 4821" gives "4821".
                        verificationCode = str.replaceAll("[^0-9]", "");
                        // A message without digits leaves the code empty, and nothing is
                        // submitted.
                        if (!verificationCode.equals("")) {
                            verificationCodeInput.setText(verificationCode);
                            hideKeyboard(SubmitVerificationCodeActivity.this);

                            submitVerificationCode();
                        }
                    }
                }
            }
        };
    }

    /**
     * Any exception from showing the loading dialog is swallowed, so the request is still queued.
     */
    public final void postVerification(String url, Map<String, String> params){
        try {
            loadingDialog.show();
        } catch (Exception e)
        {

        }

        // The same params map goes to the request body and to the response handler; the casts
        // require the Map to be a HashMap, which submitVerificationCode passes.
        BaseActivity.addRequest(new PostRequest(
                url,
                new VerificationCodeResponseHandler(this, (HashMap<String, String>) params),
                new VerificationErrorHandler(this),
                (HashMap<String, String>) params
        ));
    }


    public final void handleLoginResponse(JSONObject jsonResponse) {
        try {
            // The backup date is stamped and committed before any JSON is read, so it stays saved
            // even when a later missing key ends the method through JSONException.
            AppSettings.lastBackupDate = System.currentTimeMillis();
            BaseActivity.prefsEditor.putLong("RefLastBackUpDataDate", AppSettings.lastBackupDate);
            BaseActivity.prefsEditor.commit();

            JSONArray usersWords = jsonResponse.getJSONArray("userWords");
            ArrayList<Word> usersWordsList = WordRepository.parseWords(usersWords);
            // Words from userWords are written to this screen's Realm before the sync threads
            // start.
            WordRepository.saveWords(realm, usersWordsList);

            // A non-zero AIIPM hides the shop. canUseLeitner is parsed from a string, so only
            // "true", in any letter case, enables backup.
            isShopHidden = jsonResponse.getInt("AIIPM") != 0;
            isBackupEnabled = Boolean.parseBoolean(jsonResponse.getString("canUseLeitner"));

            userName = jsonResponse.getString("user_name");
            userId = jsonResponse.getInt("user_id");
            pendingResultCode = jsonResponse.getInt("user_tokens");

            // Collect the book ids to remove from games.
            JSONArray book_ids = jsonResponse.getJSONArray("to_remove_book_ids_from_games");
            // Ids are stored as strings so they match the ids BookRegistry filtering looks up in
            // gameExcludedBookIds.
            for (int i = 0; i < book_ids.length(); i++) {
                // Appending "" turns a numeric entry 12 into "12"; entries that are already
                // strings pass through unchanged.
                String bookId = book_ids.get(i) + "";
                gameExcludedBookIds.add(bookId);
            }

            AppConfig settings = AppConfig.fromJson(jsonResponse.getJSONObject("appSettings"));
            appConfig = settings;

            // Process the response parts in parallel and wait for all of them.
            Thread wordsThread = new Thread(new WordsSyncRunnable(jsonResponse));
            syncThreads.add(wordsThread);
            wordsThread.start();

            Thread categoriesThread = new Thread(new CategoriesSyncRunnable(jsonResponse));
            syncThreads.add(categoriesThread);
            categoriesThread.start();

            Thread progressThread = new Thread(new ProgressSyncRunnable(jsonResponse));
            syncThreads.add(progressThread);
            progressThread.start();

            Thread newContentThread = new Thread(new NewContentSyncRunnable(jsonResponse));
            syncThreads.add(newContentThread);
            newContentThread.start();

            Thread notesThread = new Thread(new NotesSyncRunnable(jsonResponse));
            syncThreads.add(notesThread);
            notesThread.start();

            Thread packagesThread = new Thread(new PackagesSyncRunnable(jsonResponse));
            syncThreads.add(packagesThread);
            packagesThread.start();

            Thread purchasesThread = new Thread(new PurchasesSyncRunnable(jsonResponse));
            syncThreads.add(purchasesThread);
            purchasesThread.start();


            // join blocks the calling thread until all seven threads finish. An interrupt stops
            // the waiting and prints the trace, and the method goes on without the remaining
            // joins.
            try {
                for (Thread thread : syncThreads) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Starts only after the sync threads have been joined; it is not joined itself, so the
            // code below runs alongside it.
            Thread cleanupThread = new Thread(new WordsUpdateRunnable());
            cleanupThread.start();


            // Save login token to use for next requests.
            loginToken = jsonResponse.getString("token");

            // The same wordsLastUpdateDate value is saved as both the word and the new-content
            // update date, and it is committed together with the token below.
            AppSettings.wordLastUpdateDate = jsonResponse.getString("wordsLastUpdateDate");
            BaseActivity.prefsEditor.putString("RefWordLastUpdateDate", jsonResponse.getString("wordsLastUpdateDate"));
            BaseActivity.prefsEditor.putString("RefNewlyPublishedBookCategoriesUpdateDate", jsonResponse.getString("wordsLastUpdateDate"));
            verificationCodeInput.computeScroll();

            BaseActivity.prefsEditor.putString("RefLoginToken", loginToken);
            BaseActivity.prefsEditor.commit();

            // Put leitner words into static repository.
            WordRepository.loadFromResponse(jsonResponse);
            // Selects words due for review: nextReview earlier than G.installTime and leitnerLevel
            // from 0 to 7, since both level bounds are strict.
            RealmQuery<Word> leitnerQuery = realm.where(Word.class);
            leitnerQuery.lessThan("nextReview", G.installTime);
            leitnerQuery.greaterThan("leitnerLevel", -1);
            leitnerQuery.lessThan("leitnerLevel", 8);
            RealmResults<Word> leitnerWordsRealmResults = leitnerQuery.findAll();
            // WordRepository.words holds live RealmResults, which stay tied to this screen's realm
            // instance.
            WordRepository.words = leitnerWordsRealmResults;

            // Navigating to first activity.
            AppInfo currentApp = AppInfo.findCurrentApp();
            Intent startIntent = currentApp.createStartIntent();

            // Clearing all tasks in activity stack.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags overwrites every flag already on the intent, including the one added above,
            // so only CLEAR_TOP and CLEAR_TASK remain.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(startIntent);
            // Closes this screen so that Back does not return to code entry.
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void submitVerificationCode(){
        String url;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber + "@" + G.appPackageName);
        params.put("code", verificationCode);
        params.put("task", "submitVerificationCode");
        params.put("app_package_name", G.appPackageName);

        // Both cases send the same extra fields and differ only in URL; any other operation value
        // sends nothing.
        switch (operation){
            case "login":
                url = loginUrl;
                params.put("mac_address", G.deviceId);
                params.put("app_package_name", G.appPackageName);
                params.put("word_last_update_date", AppSettings.wordLastUpdateDate);
                params.put("new_content_update_date", AppSettings.newlyPublishedBookCategoriesUpdateDate);
                postVerification(url, params);
                break;
            case "changeMobile":
                url = resetMacAddressUrl;
                params.put("mac_address", G.deviceId);
                params.put("app_package_name", G.appPackageName);
                params.put("word_last_update_date", AppSettings.wordLastUpdateDate);
                params.put("new_content_update_date", AppSettings.newlyPublishedBookCategoriesUpdateDate);
                postVerification(url, params);
                break;
        }

    }

    public void onBackClicked(View v){
        finish();
    }

    public void onContinueClicked(View v) {
        String err = "";

        // Typed input replaces any code taken from an SMS.
        verificationCode = verificationCodeInput.getText().toString();

        // Errors are collected as newline-prefixed lines so that further checks could append to
        // err; the empty-code check is the only one.
        if (verificationCode.equals(""))
            err += "\n" + getLocalizedString(G.appContext, R.string.error_enter_verification_code);



        if (!err.equals(""))
            BaseActivity.showErrorDialog(getLocalizedString(G.appContext, R.string.error_resolve_these_errors), err);
        else{
            submitVerificationCode();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_verification_code);

        BaseActivity.clearCaches();
        BaseActivity.prefsEditor.putString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        BaseActivity.prefsEditor.commit();

        realm = Realm.getDefaultInstance();

        Intent intent = getIntent();
        operation = intent.getStringExtra("operation");

        toolbarLayout.setVisibility(View.GONE);

        // Empty if RefMobileNumber was never stored.
        mobileNumber = preferences.getString("RefMobileNumber", "");


        verificationCodeInput = (EditText) findViewById(R.id.edt_verificationCode);
        counterText = findViewById(R.id.txt_counter);

        // Ticks once a second for 180 seconds, showing the whole seconds left, and closes the
        // screen when time runs out.
        new CountDownTimer(180000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                counterText.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }


}
