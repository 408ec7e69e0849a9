/*
 * Click handler that slides the activity's navigation drawer open from the start edge.
 */
package app.leitner.callbacks;

import android.view.Gravity;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    /**
     * Only the second argument is kept; the first is ignored.
     */
    public MenuClickListener(BaseActivity context, BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
