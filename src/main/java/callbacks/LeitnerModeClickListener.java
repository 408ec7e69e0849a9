/*
 * Closes the mode dialog, sets the shared gameMode to 1 and opens the selected game. The mode is
 * stored before openSelectedGame so it is in place when the game starts.
 */
package callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Leitner mode: the game plays the words of the Leitner box.
 */
public final class LeitnerModeClickListener implements View.OnClickListener {
    public final ChooseGamesActivity activity;
    public final AlertDialog dialog;

    public LeitnerModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BaseActivity.gameMode = 1;
        ChooseGamesActivity.openSelectedGame(activity);
    }
}
