/*
 * Button in the word-search difficulty dialog. It closes that dialog, stores mode 2 in the shared
 * wordSearchMode, then opens the game screen's mode dialog.
 */
package callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Word search, hard: the word list shows the Persian meanings.
 */
public final class PersianToEnglishClickListener implements View.OnClickListener {
    public final ChooseGamesActivity activity;
    public final AlertDialog dialog;

    public PersianToEnglishClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The mode is stored first, so it is already in place when the mode dialog opens.
        BaseActivity.wordSearchMode = 2;
        ChooseGamesActivity.showModeDialog(activity);
    }
}
