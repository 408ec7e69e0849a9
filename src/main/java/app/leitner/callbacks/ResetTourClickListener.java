/*
 * Click handler that clears the showcase library's record of tours already shown, so they play
 * again, then closes the drawer.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public final class ResetTourClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    /**
     * The first argument is unused.
     */
    public ResetTourClickListener(BaseActivity context, BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MaterialShowcaseView.resetAll(activity);
        activity.drawerLayout.closeDrawers();
    }
}
