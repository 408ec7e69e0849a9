/*
 * Handles the server reply for the token distribution list when the action is
 * getAllDistributedTokens, parsing the JSON body into the recycler view of the
 * TokenDistributionDetailActivity it was built with. It writes straight into that activity's
 * public view and data fields, so the activity must have bound its views in onCreate before any
 * request is sent. A 200 status shows either the empty-state layout or a new adapter. A 404 status
 * or malformed JSON shows an error dialog, and any other status only hides the progress bar.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.TokenDistributionAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.android.volley.Response;

import model.TokenSpentParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DistributionResponseListener implements Response.Listener {
    public final TokenDistributionDetailActivity activity;
    public final String action;

    public DistributionResponseListener(TokenDistributionDetailActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast expects the request to deliver its body as a String; any other type throws
        // ClassCastException here.
        String resultEntity = (String) response;
        // Any other action string is ignored entirely, and the progress bar keeps spinning.
        if(this.action.equals("getAllDistributedTokens")){
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.recyclerView.setVisibility(View.VISIBLE);
            // An empty body skips parsing, so the list is visible but empty and no dialog appears.
            if (!resultEntity.equals("")) {
                try {
                    JSONObject object = new JSONObject(resultEntity);
                    // getInt throws JSONException when status is missing, which lands in the catch
                    // below.
                    int apiStatus = object.getInt("status");

                    if (apiStatus == 200) {
                        JSONArray distributionDetailJsonObject = object.getJSONArray("tokenDistributionDetails");
                        this.activity.distributionDetails = TokenSpentParser.parse(distributionDetailJsonObject);
                        // An empty parsed array shows the no-transactions layout and leaves any
                        // earlier adapter in place.
                        if(this.activity.distributionDetails.size() == 0) {
                            this.activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.activity.adapter = new TokenDistributionAdapter(this.activity,this.activity.distributionDetails);
                            this.activity.adapter.setHasStableIds(true);
                            this.activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            this.activity.recyclerView.setAdapter(this.activity.adapter);
                        }
                    }

                    if(apiStatus == 404){
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity,R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(this.activity,R.string.dialog_something_went_wrong_desc));
                    }

                } catch (JSONException err) {
                    // Also reached when a 200 reply lacks the tokenDistributionDetails array.
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity,R.string.dialog_login_failed_title),BaseActivity.getLocalizedString(this.activity,R.string.dialog_something_went_wrong_desc));
                    err.printStackTrace();
                }

            }
        }
    }
}
