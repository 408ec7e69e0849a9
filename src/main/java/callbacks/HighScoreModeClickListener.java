/*
 * Closes the mode dialog. When the shared userName is null or only spaces, it simulates a tap on
 * the change-name button; otherwise it sets gameMode to 2 and opens the chosen game.
 */
package callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Champion mode: without a user name the name dialog opens first; otherwise a book is picked.
 */
public final class HighScoreModeClickListener implements View.OnClickListener {
    public final ChooseGamesActivity activity;
    public final AlertDialog dialog;

    public HighScoreModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (BaseActivity.userName == null || BaseActivity.userName.trim().isEmpty()) {
            // performClick runs that button's own click listener. The return keeps the game from
            // opening until a later tap finds a name.
            activity.findViewById(R.id.img_changeUserName).performClick();
            return;
        }
        BaseActivity.gameMode = 2;
        ChooseGamesActivity.openSelectedGame(activity);
    }
}
