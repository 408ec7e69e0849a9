/*
 * Handles a click on a dialog button shown from the word review screen, and the branch depends
 * only on whether packagesById holds an entry under key 2. If it does, the package purchase screen
 * is opened. If it does not, a notice dialog is built and shown, with a hand-made title view, a
 * localized message and one neutral button that DialogDismissListener handles.
 */
package app.leitner.callbacks;

import static com.selnodex.mehdi.leitner.G.appContext;
import static com.selnodex.mehdi.leitner.Pages.BaseActivity.getLocalizedString;
import static model.PackageItem.packagesById;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import model.PackageItem;

public final class BookAccessClickListener implements DialogInterface.OnClickListener {

    public final WordReviewActivity wordReviewActivity;

    public BookAccessClickListener(WordReviewActivity wordReviewActivity) {
        this.wordReviewActivity = wordReviewActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The value found under key 2 is only tested for null and is not read further.
        PackageItem appSettings = packagesById.get(2);

        Intent intent = new Intent(wordReviewActivity.getApplicationContext(), BuyPackagesActivity.class);
        if (appSettings != null) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wordReviewActivity.startActivity(intent);
        } else {
            getLocalizedString(appContext, R.string.btn_confirm);
            String title = getLocalizedString(appContext, R.string.dialog_the_book_is_under_development_title);
            String description = getLocalizedString(appContext, R.string.dialog_the_book_is_under_development_desc);

            // The builder uses the static WordReviewActivity.instance, but the title view below is
            // built on the held activity, so both must point at a live activity when the click
            // arrives.
            AlertDialog.Builder builder = new AlertDialog.Builder(WordReviewActivity.instance, R.style.AlertDialogCustom);
            AlertDialog dialog = builder.create();
            TextView myTitle = new TextView(wordReviewActivity);
            myTitle.setText(title);
            myTitle.setPadding(50, 50, 50, 50);
            myTitle.setTextColor(wordReviewActivity.getResources().getColor(R.color.colorTextLight));
            // The gravity comes from a localized string parsed as an integer, so every locale's
            // resource must hold a number. A non-numeric value throws NumberFormatException here.
            myTitle.setGravity(Integer.parseInt(getLocalizedString(appContext, R.string.left_right_dir)));
            myTitle.setTextSize(20);
            dialog.setCustomTitle(myTitle);
            dialog.setMessage(description);
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getLocalizedString(appContext, R.string.btn_accept),
                    new DialogDismissListener());
            dialog.show();
            // The message view exists only once show() has built the dialog's content. That is why
            // its gravity and text size are set after that call rather than on the builder.
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Integer.parseInt(getLocalizedString(appContext, R.string.left_right_dir)));
            messageText.setTextSize(12);
        }
    }
}
