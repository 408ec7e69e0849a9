package app.leitner.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import model.Category;

/**
 * Offers the packages that unlock a book the user has not bought: opens the package list.
 */
public final class PurchaseBookClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public PurchaseBookClickListener(Object owner) {
    }

    public PurchaseBookClickListener(Object owner, Category category) {
    }

    @Override
    public void onClick(View view) {
        open(view.getContext());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        open(((Dialog) dialog).getContext());
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, BuyPackagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
