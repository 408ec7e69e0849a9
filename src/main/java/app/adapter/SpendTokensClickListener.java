/*
 * Handles the token payment choice. It first compares the token balance kept on BaseActivity with
 * the package's token price, and shows a toast when the balance is too low. Otherwise it posts the
 * package id to the token-spend endpoint and shows the adapter's progress bar. The request map is
 * passed to both result listeners so they can tell which task the response belongs to.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import network.PostRequest;
import com.android.volley.DefaultRetryPolicy;
import util.SocketFactoryProvider;

import java.util.HashMap;

public final class SpendTokensClickListener implements View.OnClickListener {

    public final BuyPackageAdapter owner;
    public final int requiredTokens, packageId;

    public SpendTokensClickListener(BuyPackageAdapter owner, int requiredTokens, int packageId) {
        this.owner = owner;
        this.requiredTokens = requiredTokens;
        this.packageId = packageId;
    }

    @Override
    public void onClick(View view) {

        // The balance is checked on the device before any request is made; the server's own 403
        // answer is handled by the response listener.
        if (BaseActivity.pendingResultCode < requiredTokens) {

            Toast.makeText(owner.activity, BaseActivity.getLocalizedString(G.appContext, R.string.activity_buy_package_not_enough_tokens), Toast.LENGTH_SHORT).show();

        } else {

            String url = G.apiUrl + "/spendTokensForBuyPackage";
            HashMap map = new HashMap();
            map.put("package_id", packageId + "");
            map.put("task", "spendTokens");
            // The task was just stored as this same literal, so the progress bar is shown for
            // every request made here.
            if (map.get("task") == "spendTokens") {
                owner.progressBar.setVisibility(View.VISIBLE);
            }
            com.android.volley.Request jsonRequest = new PostRequest(url, new SpendTokensResponseListener(owner, map), new SpendTokensErrorListener(owner, map), map);
            // Each tap builds and starts a new Volley queue whose HTTP stack uses the socket
            // factory from SocketFactoryProvider.
            com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(owner.activity, new com.android.volley.toolbox.HurlStack(null, SocketFactoryProvider.get(owner.activity)));
            // A retry count of 0 means the request is sent once, with
            // BaseActivity.requestTimeoutMs as its timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);
        }
    }
}
