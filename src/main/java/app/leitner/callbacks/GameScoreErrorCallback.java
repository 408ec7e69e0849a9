/*
 * Handles a failed network request for either a backup or a score submission. It stops the backup
 * and resend progress indicators, re-enables the backup layouts, toasts a generic error, and
 * offers to resend the score when the task was submitGameScore.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public final class GameScoreErrorCallback implements com.android.volley.Response.ErrorListener {

    public final Map params;

    public GameScoreErrorCallback(final HashMap params){
        this.params = params;
    }

    @Override
    public final void onErrorResponse(final com.android.volley.VolleyError error) {
        // Controls that were never set are skipped, so the toast and the resend offer still show;
        // any other exception is swallowed so the callback cannot crash.
        try {
            if (BaseActivity.backupProgress != null) {
            BaseActivity.backupProgress.setVisibility(View.GONE);
            BaseActivity.getBackupProgress.setVisibility(View.GONE);
            BaseActivity.backupLayout.setEnabled(true);
            BaseActivity.getBackupLayout.setEnabled(true);
            BaseActivity.logoutLayout.setEnabled(true);
            }
            if (BaseActivity.resendProgress != null)
            BaseActivity.resendProgress.setVisibility(View.GONE);
            // The toast uses the application context, so it is shown the same way whichever
            // activity is current.
            Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
            // Only score submissions get the resend offer, with true passed just as on the failure
            // paths of GameScoreCallback.
            if (this.params.get("task") == "submitGameScore") {
                BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(G.appContext, R.string.high_score_resend_score), true);
            }
        }
        catch (final Exception ex) {
        }
    }
}
