/*
 * Click handler that opens the Leitner books screen when the shared BaseActivity.canGoToLeitner
 * flag allows it, and otherwise shows a short toast saying there are no words in Leitner.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LeitnerBooksActivity;

public final class LeitnerBooksClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public LeitnerBooksClickListener(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        // The flag is static and read at click time, so whatever code last set it decides which
        // branch runs.
        if(BaseActivity.canGoToLeitner) {
            Intent intent = new Intent(BaseActivity.currentActivity, LeitnerBooksActivity.class);
            activity.startActivity(intent);
        }else{
            Toast.makeText(BaseActivity.currentActivity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_no_words_in_leitner), Toast.LENGTH_SHORT).show();
        }
    }
}
