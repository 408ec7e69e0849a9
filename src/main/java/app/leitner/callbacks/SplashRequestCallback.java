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

import m1.j_2;
import m1.l_2;
import m1.o_2;
import m1.q_2;
import m1.r;
import m1.s_2;

/**
 * Handles the failure result of the splash request; only j_2 results are acted on, anything else
 * leaves the screen as it is.
 */
public final class SplashRequestCallback implements o_2.a_2 {
    public final SplashScreenActivity activity;
    public SplashRequestCallback(SplashScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void a(s_2 result) {
        if (result instanceof j_2) {
            // These three result kinds offer a retry in place; every other j_2 result sends the
            // user to the login screen instead.
            if (result instanceof r || result instanceof q_2 || result instanceof l_2) {
                activity.tryAgainLayout.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(activity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                Context context = this.activity;
                final int defaultIndex = SplashScreenActivity.DEFAULT_INDEX;
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    }
}
