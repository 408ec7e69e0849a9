/*
 * Click handler that opens the settings screen from the given activity, which stays beneath it on
 * the back stack.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public SettingsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
