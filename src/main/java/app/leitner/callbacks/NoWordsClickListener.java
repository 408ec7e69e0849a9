/*
 * Shows a short toast over BaseActivity.currentActivity with the no-words-in-Leitner message,
 * whose text is resolved through the application context.
 */
package app.leitner.callbacks;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class NoWordsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        Toast.makeText(BaseActivity.currentActivity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_no_words_in_leitner), Toast.LENGTH_SHORT).show();
    }
}
