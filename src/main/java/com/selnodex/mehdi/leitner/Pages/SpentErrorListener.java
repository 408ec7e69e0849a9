/*
 * Handles a Volley error for a list screen by swapping the loading spinner for the retry panel and
 * then showing an error dialog with localized title and text.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.Activity;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed list request hides the spinner and offers the retry panel.
 */
public class SpentErrorListener implements Response.ErrorListener {
    public final Activity activity;
    private final View progressBar, tryAgainLayout;

    /**
     * Reads progressBar and tryAgainLayout from the activity when the listener is built, so both
     * views must already be assigned by then.
     */
    public SpentErrorListener(TokenSpentDetailsActivity activity) {
        this(activity, activity.progressBar, activity.tryAgainLayout);
    }

    /**
     * Lets any activity supply its own spinner and retry views.
     */
    SpentErrorListener(Activity activity, View progressBar, View tryAgainLayout) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.tryAgainLayout = tryAgainLayout;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The spinner is hidden before the retry panel is shown, so the two never appear together
        // once the request has failed.
        progressBar.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.VISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
    }
}
