/*
 * Handles the server's answer to a token spend request. It hides the progress bar, closes the
 * payment dialog and reads a JSON status code. It shows a toast for each known status, and on
 * success restarts at the language choice screen. Both UI objects come from the adapter, where
 * BuyPackageClickListener stored them when it built the dialog.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpendTokensResponseListener implements com.android.volley.Response.Listener {

    public final BuyPackageAdapter owner;
    public final Map params;

    public SpendTokensResponseListener(BuyPackageAdapter owner, HashMap map) {

        this.owner = owner;
        this.params = map;
    }

    @Override
    public void onResponse(Object o) {
        // Volley hands this request's response over as a String.
        String response = (String) o;
        if (params.get("task") == "spendTokens") {
            // The progress bar and dialog are closed before parsing, so they close even when the
            // body is empty or not valid JSON.
            owner.progressBar.setVisibility(View.GONE);
            owner.loadingDialog.dismiss();
            // An empty body ends the handling silently, with no toast.
            if (!response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 200 is checked on its own, and the 402, 403 and 404 chain after it does not
                    // match 200, so success shows exactly one toast. Any other status shows
                    // nothing.
                    if (status == 200) {
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.activity_buy_package_successful_with_tokens), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(owner.activity, ChoseLanguageActivity.class);
                        // The screen is started as a new task, so the user continues from the
                        // language choice screen after buying.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.activity.startActivity(intent);
                    }
                    if (status == 402) {
                        Toast.makeText(owner.activity, BaseActivity.getLocalizedString(G.appContext, R.string.activity_buy_package_already_bought_package), Toast.LENGTH_SHORT).show();
                    } else if (status == 403) {
                        Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.activity_buy_package_not_enough_tokens), Toast.LENGTH_SHORT).show();
                    } else if (status == 404) {
                        Toast.makeText(owner.activity, BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(owner.activity, BaseActivity.getLocalizedString(G.appContext, R.string.dialog_something_went_wrong_desc), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
