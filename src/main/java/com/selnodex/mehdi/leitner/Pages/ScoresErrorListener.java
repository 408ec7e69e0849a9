/*
 * Handles a failed high-score request, which Volley reports on timeout or network failure with no
 * retries. It hides the owner screen's progress bar and shows a generic error dialog, with strings
 * localized through BaseActivity.currentActivity rather than the owner.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ScoresErrorListener implements Response.ErrorListener {

    public final HighScoresActivity owner;

    public ScoresErrorListener (HighScoresActivity owner) {
        this.owner = owner;
    }

    @Override
    public final
    void onErrorResponse (VolleyError error) {
        owner.progressBar.setVisibility(View.INVISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
    }
}
