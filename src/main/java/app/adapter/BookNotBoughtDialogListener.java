/*
 * Shows a two-button alert dialog when the watched view is clicked, reading the activity and
 * category from the held BookPurchaseState. All texts are localized through BaseActivity, and the
 * title is a custom padded TextView. The confirm button hands the same state and category to
 * PurchaseBookClickListener, and the negative button gets a DialogDismissListener.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.PurchaseBookClickListener;
import model.Category;

/**
 * Click handler that tells the user the book has not been bought. It offers a confirm button that
 * leads to PurchaseBookClickListener for the category taken from bookPurchaseState.
 */
public final class BookNotBoughtDialogListener implements View.OnClickListener
{
    /**
     * Shared state for every click: it supplies the activity used for strings, colors and views,
     * and the category passed on to the purchase listener.
     */
    public final BookPurchaseState bookPurchaseState;

    public BookNotBoughtDialogListener(BookPurchaseState bookPurchaseState)
    {
        this.bookPurchaseState = bookPurchaseState;
    }

    public void onClick(View view)
    {
        BookPurchaseState dialog = this.bookPurchaseState;
        Category category = dialog.category;
        // The builder takes its context from the clicked view's root view, while every string and
        // the title TextView use the state's activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext(), R.style.AlertDialogCustom);
        AlertDialog alertDialogueBox = builder.create();
        String btnConfirmText = BaseActivity.getLocalizedString(dialog.activity, R.string.btn_confirm);
        String btnCancelText = BaseActivity.getLocalizedString(dialog.activity, R.string.btn_no);
        String titleText = BaseActivity.getLocalizedString(dialog.activity, R.string.dialog_app_you_did_not_buy_the_book_title);
        String messageText = BaseActivity.getLocalizedString(dialog.activity, R.string.dialog_app_you_did_not_buy_the_book_desc);
        TextView messageBoxTitle = new TextView(dialog.activity);

        messageBoxTitle.setText(titleText);
        messageBoxTitle.setPadding(50, 50, 50, 50);
        messageBoxTitle.setTextColor(dialog.activity.getColor(R.color.colorTextLight));
        // The gravity comes from a localized string resource read as an integer, so each language
        // sets its own text direction; Integer.parseInt throws NumberFormatException if that
        // resource is not a number.
        messageBoxTitle.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(dialog.activity, R.string.left_right_dir)));
        messageBoxTitle.setTextSize(20);

        alertDialogueBox.setCustomTitle(messageBoxTitle);
        alertDialogueBox.setTitle(titleText);
        alertDialogueBox.setMessage(messageText);

        alertDialogueBox.setButton(AlertDialog.BUTTON_POSITIVE, btnConfirmText, new PurchaseBookClickListener(dialog, category));
        alertDialogueBox.setButton(AlertDialog.BUTTON_NEGATIVE, btnCancelText, new DialogDismissListener());
        alertDialogueBox.show();

        // This lookup must come after show(), because an AlertDialog builds its content views only
        // when it is shown; the message TextView then gets the same localized gravity as the
        // title.
        TextView messageTextView = alertDialogueBox.findViewById(android.R.id.message);

        messageTextView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(dialog.activity, R.string.left_right_dir)));
        messageTextView.setTextSize(12);
    }
}
