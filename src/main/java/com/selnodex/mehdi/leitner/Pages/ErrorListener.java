/*
 * Handles a failed Volley request from BaseActivity.sendTaskRequest: cancels that activity's
 * loading dialog, hides the backup-download spinner, shows a generic error toast, and re-enables
 * the backup, backup-download and logout items of the most recently built screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorListener implements Response.ErrorListener {
    public final BaseActivity activity;

    public ErrorListener(BaseActivity act) {
        this.activity = act;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.loadingDialog.cancel();
        BaseActivity.getBackupProgress.setVisibility(View.GONE);
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        BaseActivity.backupLayout.setEnabled(true);
        BaseActivity.getBackupLayout.setEnabled(true);
        BaseActivity.logoutLayout.setEnabled(true);
    }
}
