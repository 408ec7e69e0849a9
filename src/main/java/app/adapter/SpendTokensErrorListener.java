/*
 * Works on the owning BuyPackageAdapter's shared progressBar and loadingDialog, so both must exist
 * before the request is sent. The message comes from getLocalizedString with the owner's activity.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed token purchase closes the spinner and the dialog and says so.
 */
public final class SpendTokensErrorListener implements com.android.volley.Response.ErrorListener {
    public final BuyPackageAdapter owner;
    public final Map params;

    public SpendTokensErrorListener(BuyPackageAdapter owner, HashMap map) {
        this.owner = owner;
        this.params = map;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // The error itself is not read, so every failure gives the same message.
        owner.progressBar.setVisibility(View.GONE);
        owner.loadingDialog.dismiss();
        Toast.makeText(owner.activity, BaseActivity.getLocalizedString(owner.activity, R.string.dialog_something_went_wrong_desc), Toast.LENGTH_SHORT).show();
    }
}
