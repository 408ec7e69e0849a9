package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed list request hides the spinner and offers the retry panel.
 */
public final class SpentErrorListener implements Response.ErrorListener {
    public final TokenSpentDetailsActivity activity;

    public SpentErrorListener(TokenSpentDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressBar.setVisibility(View.GONE);
        activity.tryAgainLayout.setVisibility(View.VISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
    }
}
