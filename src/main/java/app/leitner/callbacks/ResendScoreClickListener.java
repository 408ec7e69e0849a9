/*
 * Click handler that hides the resend bar and submits once more the pending book, game and score
 * kept in BaseActivity's static fields.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class ResendScoreClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BaseActivity.resendScoreLayout.setVisibility(View.GONE);
        BaseActivity.submitGameScore(BaseActivity.pendingBookId, BaseActivity.selectedGame, BaseActivity.pendingScore);
    }
}
