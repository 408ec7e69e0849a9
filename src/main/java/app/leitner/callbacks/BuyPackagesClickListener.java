/*
 * Opens BuyPackagesActivity from any BaseActivity without extras, unlike SeeChildrenClickListener,
 * which adds parent_package_id.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

public final class BuyPackagesClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BuyPackagesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, BuyPackagesActivity.class));
    }
}
