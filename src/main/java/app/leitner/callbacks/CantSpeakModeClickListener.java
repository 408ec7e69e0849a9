/*
 * Opens a dialog where the user picks how cant-speak mode behaves. Two option rows come from an
 * inflated layout, and each row gets a listener that holds both the activity and the dialog, so
 * the chosen handler can close it. A neutral button dismisses the dialog through
 * DialogDismissListener.
 */
package app.leitner.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

public final class CantSpeakModeClickListener implements View.OnClickListener {

    public final LearnEnglishTestActivity activity;

    public CantSpeakModeClickListener(LearnEnglishTestActivity learnEnglishTestActivity) {
        this.activity = learnEnglishTestActivity;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        LearnEnglishTestActivity activity = this.activity;

        // This static flag is raised on every click, before the user picks an option or cancels,
        // so it stays set even if the dialog is only dismissed.
        LearnEnglishCategoriesActivity.hasPendingScroll = true;
        final AlertDialog alert = new AlertDialog.Builder(this.activity).create();
        // Inflating with a null parent and attach set to false returns the layout's own root,
        // which becomes the whole dialog content.
        ViewGroup viewGroup = (ViewGroup) this.activity.getLayoutInflater().inflate(R.layout.dialog_select_cant_speak_mode, null, false);
        alert.setView(viewGroup);

        LinearLayout selectEnableOnReOpenButton = viewGroup.findViewById(R.id.linear_select_enable_on_reopen);
        selectEnableOnReOpenButton.setOnClickListener(new EnableOnReopenClickListener(this.activity, alert));

        LinearLayout alwaysDisabledButton = viewGroup.findViewById(R.id.linear_always_disabled);
        alwaysDisabledButton.setOnClickListener(new AlwaysDisabledClickListener(this.activity, alert));

        alert.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getResources().getString(R.string.btn_cancel), new DialogDismissListener());
        alert.show();

    }
}
