/*
 * Handles a failed network request from ChooseGamesActivity. It hides the activity's progress bar
 * and shows the generic failure dialog, with both strings looked up through the application
 * context rather than the activity.
 */
package app.leitner.callbacks;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

public final class ChooseGamesErrorCallback implements com.android.volley.Response.ErrorListener {
    public final ChooseGamesActivity activity;
    public ChooseGamesErrorCallback(final ChooseGamesActivity chooseGamesActivity){
        this.activity = chooseGamesActivity;
    }

    @Override
    public final void onErrorResponse(final com.android.volley.VolleyError error) {
        final ChooseGamesActivity activity = this.activity;
        // INVISIBLE keeps the bar's layout space.
        activity.progressBar.setVisibility(View.INVISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.appContext, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc));
    }
}
