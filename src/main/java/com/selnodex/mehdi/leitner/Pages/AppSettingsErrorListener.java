/*
 * Shows a short localized "something went wrong" toast on the login screen when its app-settings
 * request fails; the VolleyError passed in is not read.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mehdi.selnodex.leitner.HighSchool.R;

public final class AppSettingsErrorListener implements Response.ErrorListener {
    public final LoginActivity activity;

    public AppSettingsErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
