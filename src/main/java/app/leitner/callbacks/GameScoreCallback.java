/*
 * Receives server replies for two tasks, chosen by the task entry of the request parameters. A
 * word backup reply is passed to BaseActivity.handleBackupResponse, after which three layouts are
 * re-enabled. A score submission reply has status and record_broken fields that pick which message
 * BaseActivity.showNewHighScore displays. The boolean passed to showNewHighScore is true only on
 * the failure paths, together with the resend-score text. All UI touched here is static state on
 * BaseActivity.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameScoreCallback implements com.android.volley.Response.Listener {
    public final Map params;
    public GameScoreCallback(final HashMap params){
        this.params = params;
    }

    @Override
    public final void onResponse(final Object o) {
        final String serverResponse = (String)o;
        // The layouts are re-enabled after handleBackupResponse returns, whatever the reply
        // contained.
        if (this.params.get("task") == "backupUserWords") {
            BaseActivity.handleBackupResponse(serverResponse);
            BaseActivity.backupLayout.setEnabled(true);
            BaseActivity.getBackupLayout.setEnabled(true);
            BaseActivity.logoutLayout.setEnabled(true);
        }
        this.params.get("task");
        if (this.params.get("task") == "submitGameScore") {
            BaseActivity.resendProgress.setVisibility(View.GONE);
            // An empty body only hides the resend progress.
            if (!serverResponse.equals("")) {
                try {
                    final int int1 = new JSONObject(serverResponse).getInt("status");
                    if (int1 == 200) {
                        // For record_broken, 0 means no message, and 1, 2 and 3 pick the personal,
                        // book and game record texts; any other value shows nothing.
                        final int int2 = new JSONObject(serverResponse).getInt("record_broken");
                        if (int2 != 0) {
                            if (int2 == 1) {
                                BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.high_score_new_personal_record_txt), false);
                            } else if (int2 == 2) {
                                BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.high_score_new_book_record_txt), false);
                            } else if (int2 == 3) {
                                BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.high_score_new_game_record_txt), false);
                            }
                        }
                    }
                    // 203 shows the no-record text, and 400 offers a resend and toasts a generic
                    // error.
                    if (int1 == 203) {
                        BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.high_score_no_record_txt), false);
                    }
                    if (int1 == 400) {
                        BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(G.appContext, R.string.high_score_resend_score), true);
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException ex) {
                    // A body that is not JSON, or that lacks a needed field, is handled the same
                    // way as status 400.
                    BaseActivity.showNewHighScore(BaseActivity.getLocalizedString(G.appContext, R.string.high_score_resend_score), true);
                    Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
