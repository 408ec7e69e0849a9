/*
 * Click handler that opens the website address held in G through an ACTION_VIEW intent, so the
 * system chooses the browser or app that handles it.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class ContactUsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ContactUsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.websiteUrl)));
    }
}
