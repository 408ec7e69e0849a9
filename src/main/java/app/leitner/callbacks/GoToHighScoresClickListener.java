/*
 * Click handler that moves from whichever activity is current to the high-scores screen, finishing
 * the current one so Back does not return there.
 */
package app.leitner.callbacks;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

public final class GoToHighScoresClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BaseActivity.currentActivity.startActivity(new Intent(G.context, HighScoresActivity.class));
        BaseActivity.currentActivity.finish();
    }
}
