/*
 * Handles the app-settings reply for the login screen. For a "getAllAppSettings" request it parses
 * the string body as JSON. On status 200 it stores the parsed settings in the shared
 * BaseActivity.appConfig and fills the screen's token count and referrer field. A body that fails
 * to parse shows an error toast.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.android.volley.Response;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettingsListener implements Response.Listener {
    public final LoginActivity activity;
    public final String requestName;

    public AppSettingsListener(LoginActivity activity, String requestName) {
        this.activity = activity;
        this.requestName = requestName;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject json;
        String response = (String) obj;
        // Any other request name is ignored, so the listener acts only when built with
        // "getAllAppSettings".
        if (this.requestName.equals("getAllAppSettings")) {
            LoginActivity loginActivity = this.activity;
            // An empty body is skipped silently, with no toast.
            if (!response.equals("")) {
                try {
                    json = new JSONObject(response);
                    int status = json.getInt("status");
                    // referrerId is read before status is checked, so a reply without it goes to
                    // the JSONException branch even when status is 200.
                    String referrerId = json.getString("referrerId");
                    if (status == 200) {
                        BaseActivity.appConfig = AppConfig.fromJson(json.getJSONObject("appSettings"));
                        // The count shows as buyer/total, e.g. buyerTokenCount 3 and
                        // totalTokenCount 10 give "3/10".
                        loginActivity.tokenCountText.setText(BaseActivity.appConfig.buyerTokenCount + "/" + BaseActivity.appConfig.totalTokenCount);
                        loginActivity.referrerInput.setText(referrerId);
                    }
                } catch (JSONException e) {
                    Toast.makeText(loginActivity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
