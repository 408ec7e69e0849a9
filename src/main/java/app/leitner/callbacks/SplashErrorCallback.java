package app.leitner.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Handles the failure result of the splash request; only NetworkError results are acted on, anything else
 * leaves the screen as it is.
 */
public final class SplashErrorCallback implements Response.ErrorListener {
    public final SplashScreenActivity activity;
    public SplashErrorCallback(SplashScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError result) {
        if (result instanceof NetworkError) {
            // These three result kinds offer a retry in place; every other NetworkError result sends the
            // user to the login screen instead.
            if (result instanceof TimeoutError || result instanceof ServerError || result instanceof NoConnectionError) {
                // The retry layout replaces the spinner, and the splash screen stays open for
                // another try.
                activity.tryAgainLayout.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.GONE);
            } else {
                // Other network failures show a short toast and then open the login screen.
                Toast.makeText(activity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                Context context = this.activity;
                // The splash screen is not finished here, so it stays below the login screen.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    }
}
