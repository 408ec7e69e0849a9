/*
 * Screen that fetches and lists the tokens the user has spent. onCreate binds the views, wires the
 * retry button and sends the first request. sendTaskRequest shows the loading state and posts to
 * the getAllSpentTokens endpoint. SpentResponseListener fills spentDetails and adapter or switches
 * to the try-again layout, and SpentErrorListener handles transport failures, both through this
 * class's public fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TokenSpentDetailsAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import network.PostRequest;
import util.SocketFactoryProvider;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class TokenSpentDetailsActivity extends BaseActivity {

    /**
     * Built once per instance from G.apiUrl when the activity object is created.
     */
    public String requestUrl = G.apiUrl+"/getAllSpentTokens";

    public RecyclerView recyclerView;
    public LinearLayout tryAgainLayout, noTransactionsLayout;
    public ProgressBar progressBar;
    public Button fetchButton;

    /**
     * Raw list that the response listener replaces with the parsed result on each successful
     * reply.
     */
    public ArrayList spentDetails = new ArrayList<>();
    public TokenSpentDetailsAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before sendTaskRequest runs, since it and the listeners reference
        // them directly.
        setContentView(R.layout.activity_token_spent_details);

        this.progressBar = findViewById(R.id.progress_loadData);
        this.noTransactionsLayout = findViewById(R.id.linear_noTransactions);
        this.tryAgainLayout = findViewById(R.id.linear_tryAgain);
        this.fetchButton = findViewById(R.id.btn_fetchData);
        this.recyclerView = findViewById(R.id.recycler_tokenSpentDetail);

        // The retry button lives in the try-again layout that the listener reveals after a 404 or
        // bad JSON.
        this.fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendTaskRequest("getAllSpentTokens",requestUrl);
            }
        });

        // Loads data as soon as the screen opens.
        sendTaskRequest("getAllSpentTokens",requestUrl);

    }


    // API METHODS
    @Override
    public final void sendTaskRequest(String action,String url) {
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        this.tryAgainLayout.setVisibility(View.GONE);

        PostRequest request = new PostRequest(
            url,
            new SpentResponseListener(this,action),
            new SpentErrorListener(this)
        );

        // A new request queue is built per call, over an HTTP stack using the socket factory from
        // SocketFactoryProvider.
        RequestQueue queue = Volley.newRequestQueue(currentActivity, new HurlStack(null, SocketFactoryProvider.get(currentActivity)));
        // Zero retries: one timeout of requestTimeoutMs goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    // END
}
