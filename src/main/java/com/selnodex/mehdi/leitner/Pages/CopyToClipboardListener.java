/*
 * Puts the shared userId on the system clipboard as plain text under the label "referral", then
 * confirms with a toast pairing the localized referral-code label with that id.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;

/**
 * Copies the user's referral code to the clipboard.
 */
public final class CopyToClipboardListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // The context is taken from the tapped view, so the listener needs no activity reference
        // and works on any screen.
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("referral", "" + BaseActivity.userId));
        Toast.makeText(context, BaseActivity.getLocalizedString(context, R.string.activity_profile_referral_code_txt) + ": " + BaseActivity.userId, Toast.LENGTH_SHORT).show();
    }
}
