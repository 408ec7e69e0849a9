/*
 * Button in the word-search difficulty dialog. It closes that dialog, stores mode 4 in the shared
 * wordSearchMode, then opens the game screen's mode dialog.
 */
package callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Word search, easy: the word list shows the English words.
 */
public final class EnglishToEnglishClickListener implements View.OnClickListener {
    public final ChooseGamesActivity activity;
    public final AlertDialog dialog;

    public EnglishToEnglishClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The mode is stored first, so it is already in place when the mode dialog opens.
        BaseActivity.wordSearchMode = 4;
        ChooseGamesActivity.showModeDialog(activity);
    }
}
