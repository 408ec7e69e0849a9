/*
 * Click handler that opens the test chooser screen when the shared BaseActivity.canTakeTest flag
 * is set, and otherwise shows a short toast saying at least four words are needed.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseTestActivity;

public final class LeitnerTestClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public LeitnerTestClickListener(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        // The flag is read at click time, so the intent is built only when the static flag is true
        // at that moment.
        if(BaseActivity.canTakeTest) {
            Intent intent = new Intent(BaseActivity.currentActivity, ChoseTestActivity.class);
            activity.startActivity(intent);
        }else{
            Toast.makeText(BaseActivity.currentActivity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_leitner_at_least_4_words_needed), Toast.LENGTH_SHORT).show();
        }
    }
}
