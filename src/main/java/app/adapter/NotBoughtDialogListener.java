/*
 * Click handler for a CategoryListType2Adapter row that shows an alert saying the book was not
 * bought, with a button to buy it and one to close. Texts come from
 * BaseActivity.getLocalizedString, and the title and message gravity are parsed from the localized
 * left_right_dir string so they follow the language's writing direction. The category handed to
 * PurchaseBookClickListener is the owner's selectedCategory read at click time.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import androidx.core.content.ContextCompat;
import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.PurchaseBookClickListener;
import model.Category;

public final class NotBoughtDialogListener implements View.OnClickListener {
    public final CategoryListType2Adapter owner;

    public NotBoughtDialogListener(CategoryListType2Adapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Read when clicked, not when the listener was made, so it is whichever category the owner
        // stored last.
        Category tempCategory = this.owner.selectedCategory;
        AlertDialog dialog = new AlertDialog.Builder(v.getRootView().getContext(),R.style.AlertDialogCustom).create();
        String confirmBtnTxt = BaseActivity.getLocalizedString(this.owner.activity, R.string.btn_confirm);
        String cancelBtnTxt = BaseActivity.getLocalizedString(this.owner.activity, R.string.btn_no);
        String exitTitle = BaseActivity.getLocalizedString(this.owner.activity, R.string.dialog_app_you_did_not_buy_the_book_title);
        String exitMessage = BaseActivity.getLocalizedString(this.owner.activity, R.string.dialog_app_you_did_not_buy_the_book_desc);
        TextView title = new TextView(this.owner.activity);
        title.setText(exitTitle);
        title.setPadding(50, 50, 50, 50);
        title.setTextColor(ContextCompat.getColor(this.owner.activity, R.color.colorTextLight));
        // The localized string must hold an integer; Integer.parseInt throws NumberFormatException
        // otherwise.
        title.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this.owner.activity,R.string.left_right_dir)));
        title.setTextSize(20.0f);
        // A custom title view is set, so the plain title set next does not replace it.
        dialog.setCustomTitle(title);
        dialog.setTitle(exitTitle);
        dialog.setMessage(exitMessage);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, confirmBtnTxt, new PurchaseBookClickListener(this.owner,tempCategory));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtnTxt, new DialogDismissListener());
        // The message TextView is found only after show(), so its gravity and size are applied
        // afterwards.
        dialog.show();
        TextView dialogText = dialog.findViewById(android.R.id.message);
        dialogText.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this.owner.activity,R.string.left_right_dir)));
        dialogText.setTextSize(12.0f);
    }
}
