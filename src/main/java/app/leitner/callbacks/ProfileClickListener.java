/*
 * Click handler that opens the profile screen on top of the given activity, which stays on the
 * back stack.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ProfileClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }
}
