/*
 * Submits a revised bank account number and holder name for a token spend record. Before sending,
 * it re-runs the adapter's field check. When the check passes, it closes the dialog and posts the
 * record id with the adapter's current number and name to the adapter's revise URL. Otherwise it
 * asks the user to fill every field. The values sent are those the watchers last accepted, or the
 * ones seeded from the record when the dialog opened.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.TokenSpentDetailsActivity;

import model.TokenSpentDetail;
import network.PostRequest;
import com.android.volley.DefaultRetryPolicy;
import util.SocketFactoryProvider;

import java.util.HashMap;

public final class SubmitReviseClickListener implements View.OnClickListener {

    public final TokenSpentDetailsAdapter owner;
    public final EditText numberField, nameField;
    public final Button submitButton;
    public final AlertDialog dialog;
    public final TokenSpentDetail detail;

    public SubmitReviseClickListener(TokenSpentDetailsAdapter owner,
                              EditText numberField,
                              EditText nameField,
                              Button submitButton,
                              boolean[] numberValidity,
                              boolean[] nameValidity,
                              AlertDialog dialog,
                              TokenSpentDetail detail) {

        this.owner = owner;
        this.numberField = numberField;
        this.nameField = nameField;
        this.submitButton = submitButton;
        this.dialog = dialog;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The field check is re-run at click time, so the state of the button alone does not
        // decide whether a request is sent.
        if (TokenSpentDetailsAdapter.updateSubmitButton(owner, numberField, nameField, submitButton)) {
            // The dialog closes before the request is sent, so the outcome is reported only
            // through the response and error listeners.
            dialog.dismiss();
            TokenSpentDetailsAdapter adapter = owner;
            TokenSpentDetail spentDetail = detail;
            HashMap map = new HashMap();
            map.put("id", spentDetail.id + "");
            // These come from the adapter, not the edit fields. Text rejected by a watcher is
            // never sent, and the last accepted value is sent in its place.
            map.put("sheba_number", adapter.shebaNumber);
            map.put("sheba_owner_name", adapter.shebaOwnerName);
            map.put("task", "reviseTokenSpentDetail");
            String url = adapter.reviseUrl;
            if (map.get("task") == "reviseTokenSpentDetail") {
            }
            com.android.volley.Request jsonRequest = new PostRequest(url, new SpentDetailsResponseListener(adapter, map), new SpentDetailsErrorListener(adapter), map);
            com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(adapter.activity, new com.android.volley.toolbox.HurlStack(null, SocketFactoryProvider.get(adapter.activity)));
            // With 0 retries the revision is sent once, using the shared request timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);
        } else {
            TokenSpentDetailsActivity activity = owner.activity;
            Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_profile_activity_fill_all_fields), Toast.LENGTH_SHORT).show();
        }
    }
}
