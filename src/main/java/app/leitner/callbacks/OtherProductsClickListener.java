/*
 * Click handler that starts the screen listing other products from the given activity, which stays
 * on the back stack beneath it.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.OurProductsActivity;

public final class OtherProductsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public OtherProductsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, OurProductsActivity.class));
    }
}
