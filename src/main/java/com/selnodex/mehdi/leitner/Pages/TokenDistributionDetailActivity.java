/*
 * Screen that fetches and lists the tokens distributed to the user. onCreate binds the views,
 * wires the retry button and sends the first request. sendTaskRequest switches to the loading
 * state and posts to the getAllDistributedTokens endpoint. DistributionResponseListener then fills
 * distributionDetails and adapter, and DistributionErrorListener handles failures, both through
 * this class's public fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TokenDistributionAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import network.PostRequest;
import util.SocketFactoryProvider;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class TokenDistributionDetailActivity extends BaseActivity {

    /**
     * Built once per instance from G.apiUrl when the activity object is created.
     */
    public String requestUrl = G.apiUrl+"/getAllDistributedTokens";

    public RecyclerView recyclerView;
    public LinearLayout tryAgainLayout, noTransactionsLayout;
    public ProgressBar progressBar;
    public Button fetchButton;

    /**
     * Raw list that the response listener replaces wholesale with the parsed result rather than
     * appending to it.
     */
    public ArrayList distributionDetails = new ArrayList<>();
    public TokenDistributionAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before sendTaskRequest runs, since it and both listeners touch them
        // directly.
        setContentView(R.layout.activity_token_distribution_detail);

        this.progressBar = findViewById(R.id.progress_loadData);
        this.tryAgainLayout = findViewById(R.id.linear_tryAgain);
        this.fetchButton = findViewById(R.id.btn_fetchData);
        this.recyclerView = findViewById(R.id.recycler_tokenDistributionDetail);
        this.noTransactionsLayout = findViewById(R.id.linear_noTransactions);

        this.fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendTaskRequest("getAllDistributedTokens",requestUrl);
            }
        });

        // Loads data as soon as the screen opens; the button above repeats the same request after
        // a failure.
        sendTaskRequest("getAllDistributedTokens",requestUrl);
    }


    // API METHODS
    @Override
    public final void sendTaskRequest(String action,String url) {
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        this.tryAgainLayout.setVisibility(View.GONE);

        PostRequest request = new PostRequest(
            url,
            new DistributionResponseListener(this,action),
            new DistributionErrorListener(this)
        );

        // A new request queue is created on each call, using an HTTP stack built on the socket
        // factory from SocketFactoryProvider.
        RequestQueue queue = Volley.newRequestQueue(currentActivity, new HurlStack(null, SocketFactoryProvider.get(currentActivity)));
        // Zero retries: a timeout after requestTimeoutMs goes straight to the error listener, so
        // the backoff multiplier never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    // END

}
