/*
 * Handles the server reply for the spent-token list when the action is getAllSpentTokens, parsing
 * the JSON body into the recycler view of the TokenSpentDetailsActivity it was given. It writes
 * into that activity's public fields, so those views must already be bound in onCreate. A 200
 * status shows either the empty-state layout or a new adapter over the parsed list. A 404 status
 * or a JSON error hides the list, reveals the try-again layout and shows an error dialog; the
 * button in that layout resends the request.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.TokenSpentDetailsAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.android.volley.Response;

import model.TokenSpentParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpentResponseListener implements Response.Listener {
    public final TokenSpentDetailsActivity activity;
    public final String action;

    public SpentResponseListener(TokenSpentDetailsActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast expects the body as a String; any other type throws ClassCastException.
        String resultEntity = (String) response;
        if(this.action.equals("getAllSpentTokens")){
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.recyclerView.setVisibility(View.VISIBLE);
            // An empty body skips everything below, which leaves an empty visible list and no
            // dialog or try-again layout.
            if (!resultEntity.equals("")) {
                try {
                    JSONObject object = new JSONObject(resultEntity);
                    // A missing status key throws here and is handled like malformed JSON.
                    int apiStatus = object.getInt("status");

                    if (apiStatus == 200) {
                        // The key differs from the distribution screen's key, though both arrays
                        // go through the same TokenSpentParser.
                        JSONArray spentDetailsJson = object.getJSONArray("allTokenSpentDetail");
                        this.activity.spentDetails = TokenSpentParser.parse(spentDetailsJson);
                        if(this.activity.spentDetails.size() == 0) {
                            this.activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.activity.adapter = new TokenSpentDetailsAdapter(this.activity,this.activity.spentDetails);
                            this.activity.adapter.setHasStableIds(true);
                            this.activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            this.activity.recyclerView.setAdapter(this.activity.adapter);
                        }
                    }

                    // Statuses other than 200 and 404 fall through with no message.
                    if(apiStatus == 404){
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity,R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(this.activity,R.string.dialog_something_went_wrong_desc));
                        // Swapping the list for the try-again layout gives the user the fetch
                        // button to retry.
                        this.activity.recyclerView.setVisibility(View.GONE);
                        this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException err) {
                    this.activity.recyclerView.setVisibility(View.GONE);
                    this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity,R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(this.activity,R.string.dialog_something_went_wrong_desc));
                    err.printStackTrace();
                }
            }
        }
    }
}
