/*
 * Login screen that collects a mobile number and an optional referrer code. A number matching
 * G.PHONE_PATTERN is posted to the server as a referrer check. At creation the screen clears
 * caches and gives WordRepository the default Realm. When the current app has earn-money mode, it
 * shows a showcase tip over the token area. It then requests the app settings, and
 * AppSettingsListener writes the reply into tokenCountText and referrerInput. Both the referrer
 * check and requestLogin go through postRequest, whose replies reach LoginResponseCallback and
 * LoginErrorCallback. requestLogin reads the mobileNumber field, which is set by the login
 * button's click.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.Volley;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.WordRepository;

import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.LoginErrorCallback;
import app.leitner.callbacks.LoginResponseCallback;
import network.PostRequest;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;
import java.util.Map;

import model.AppInfo;

public class LoginActivity extends BaseActivity {

    /**
     * These URLs are built from G.apiUrl when the activity object is created, so they use the
     * value G.apiUrl holds at that moment.
     */
    public String loginUrl = G.apiUrl + "/loginWithMobileRecieveCode";
    public String referrerCheckUrl = G.apiUrl + "/checkReferrerCode";
    public static final int DEFAULT_CODE = 0;
    public LinearLayout tokensLayout, earnMoneyLayout;
    public TextView tokenCountText;
    /**
     * The settings URL carries the package name as a query parameter, so the server can return
     * settings for this app.
     */
    public String mobileNumber,referrerCode, appSettingsUrl = G.apiUrl + "/getAllAppSettings?appPackageName=" + G.appPackageName;
    public EditText mobileInput, referrerInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The shared toolbar from BaseActivity is hidden on this screen.
        toolbarLayout.setVisibility(View.GONE);

        mobileInput = (EditText) findViewById(R.id.edt_mobileNumber);
        referrerInput = (EditText) findViewById(R.id.edt_referrerCode);

        clearCaches();
        WordRepository.init(Realm.getDefaultInstance());

        // tokenCountText and referrerInput must be bound before the settings reply arrives,
        // because AppSettingsListener writes into both.
        tokenCountText = (TextView) findViewById(R.id.txt_buyerTokenCount);
        tokensLayout = (LinearLayout) findViewById(R.id.linear_tokens);

        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The inputs are copied into fields at click time; requestLogin later reads
                // mobileNumber from here.
                mobileNumber = mobileInput.getText().toString();
                referrerCode = referrerInput.getText().toString();

                // An empty number gets the same format-error toast as a malformed one and stops
                // before any request.
                if(mobileNumber.equals("")) {
                    Toast.makeText(getApplicationContext(), getLocalizedString(G.appContext, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A number that fails the phone pattern only shows a toast; no request is sent in
                // that branch.
                if(!G.PHONE_PATTERN.matcher(mobileNumber).matches()){
                    Toast.makeText(getApplicationContext(), getLocalizedString(G.appContext, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();

                    if(!G.DIGITS_PATTERN.matcher(referrerCode).matches()){
                        referrerCode.equals("");
                    }

                }else{
                    Map<String, String> params = new HashMap<>();
                    // The number is sent with the package name attached, e.g. number 123 and
                    // package p become "123@p", and requestLogin uses the same form.
                    params.put("mobile_number", mobileNumber + "@" + G.appPackageName);
                    params.put("referrer_code", referrerCode);
                    // The task value separates this referrer check from the "login" task sent by
                    // requestLogin, although both use the same callback classes.
                    params.put("task", "checkReferrer");
                    postRequest(referrerCheckUrl, params);
                }

            }
        });

        earnMoneyLayout = (LinearLayout) findViewById(R.id.linear_earn_money);

        // The null check keeps a missing current-app record from reaching the hasEarnMoneyMode
        // read.
        if(AppInfo.findCurrentApp() != null) {
            if (AppInfo.findCurrentApp().hasEarnMoneyMode == 1) {
                earnMoneyLayout.setVisibility(View.VISIBLE);

                ShowcaseConfig config = new ShowcaseConfig();
                config.setDelay(100L);

                // The sequence is keyed by the string "loginActivityShowCase", and the showcase
                // library uses that key to track whether the tour was already shown.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "loginActivityShowCase");
                sequence.setConfig(config);

                MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
                builder.setTarget(tokensLayout);
                builder.setContentText(R.string.tour_login_activity_token_count);
                builder.withCircleShape();
                builder.setDismissOnTouch(true);
                // insetDp comes from BaseActivity and sets the gap between the highlight circle
                // and the token layout.
                builder.setShapePadding(insetDp);
                builder.renderOverNavigationBar();
                sequence.addSequenceItem(builder.build());

                sequence.start();
            }
        }

        // The settings request is sent on every onCreate, after all the views its listener writes
        // into are bound.
        sendTaskRequest("getAllAppSettings", appSettingsUrl);
    }

    public void onBackClicked(View v){
        finish();
    }

    public final void requestLogin() {
        Map<String, String> params = new HashMap<>();

        params.put("mobile_number", mobileNumber + "@" + G.appPackageName);
        params.put("mac_address", G.deviceId);
        params.put("app_package_name", G.appPackageName);
        params.put("task", "login");

        postRequest(loginUrl, params);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onResume() {
        super.onResume();

        // WordRepository.words is replaced with a new empty list every time this screen returns to
        // the foreground.
        WordRepository.words = new java.util.ArrayList<>();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is checked, and only when at least one result came
        // back.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        }
    }

    @Override
    public final void sendTaskRequest(String taskName, final String apiUrl) {
        Request taskRequest = new PostRequest(apiUrl, new AppSettingsListener(this,taskName), new AppSettingsErrorListener(this));
        // Each call builds its own request queue; passing a null stack lets Volley pick its
        // default HTTP stack.
        RequestQueue taskRequestQueue = Volley.newRequestQueue(this, (BaseHttpStack) null);
        // With a maximum of 0 retries, a request is tried once and fails after requestTimeoutMs.
        taskRequest.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        taskRequestQueue.add(taskRequest);
    }

    public final void postRequest(String url , Map<String, String> postParams){
        // The loading dialog is shown before the request is queued and is not hidden in this
        // method.
        loadingDialog.show();
      // The casts need postParams to be a HashMap, which both callers in this class provide. The
      // same map goes to the response callback, so it can see which task was sent.
      Request request = new PostRequest(url, new LoginResponseCallback(this, (HashMap<String, String>) postParams), new LoginErrorCallback(this), (HashMap<String, String>) postParams);

        RequestQueue httpRequestQueue = Volley.newRequestQueue(this, (BaseHttpStack) null);
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        httpRequestQueue.add(request);
    }

}
