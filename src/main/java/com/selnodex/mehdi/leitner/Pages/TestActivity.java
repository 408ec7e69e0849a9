package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import callbacks.ParamsJsonRequest;
import callbacks.PurchaseCallback;
import callbacks.QueryPurchasedListener;
import callbacks.BillingInitListener;
import callbacks.RequestErrorHandler;
import callbacks.RequestResponseHandler;

import common.AppContextProvider;

import androidx.appcompat.app.AppCompatActivity;

import network.TimeoutRetryPolicy;

import java.util.HashMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import model.AppInfo;

import s7.i_2;

import x7.g_2;

/**
 * Test screen for the in-app payment flow: connect, purchase, query purchases and get a price
 * token.
 */
public class TestActivity extends AppCompatActivity {
    public String priceTier = "2";
    public String userId = "user225";

    public i_2 billingManager;
    public y7.a_2 billingConfig;

    // Connection returned when connecting the payment client.
    public g_2 billingState;

    public void doPurchase(View view) {
        // Purchase and query are allowed only once the billing connection reports its ready state.
        if (billingState.a == s7.g_2.a_2.a) {

            c8.a_2 dynamicPriceToken = new c8.a_2(priceTier, userId, "");

            billingManager.c(this, dynamicPriceToken, new PurchaseCallback(this));
        }
    }

    public void getDynamicPriceToken(View view) {
        String url = G.apiUrl + "/bazarGetDynamicPriceToken";
        HashMap<String, String> params = new HashMap<>();

        // The price token is requested with a price of "0".
        params.put("price", "0");
        params.put("task", "getDynamicPriceToken");
        sendRequest(url, params);
    }

    public void queryPurchased(View view) {
        if (billingState.a == s7.g_2.a_2.a) {
            QueryPurchasedListener listener = new QueryPurchasedListener(this);
            s7.f_2 purchaseQuery = billingManager.a;
            purchaseQuery.b("queryPurchasedProducts", new s7.b_2(purchaseQuery, listener));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Create the payment configuration with the app's public key
        final String base64PublicKey = AppInfo.findCurrentApp().bazaarRsa;
        final y7.b_2.a_2 key = new y7.b_2.a_2(base64PublicKey);
        billingConfig = new y7.a_2(key);

        billingManager = new i_2(getApplicationContext(), billingConfig);

        // The returned connection is kept to check its state and to end it in onDestroy.
        billingState = billingManager.a(new BillingInitListener(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the purchase result to the result handlers.
        billingManager.b(requestCode, resultCode, data, result -> {
            x7.h_2 builder = (x7.h_2) result;
            builder.a_5 = new ProductSuccessHandler(this);
            builder.b_4 = new ProductErrorHandler(this);
            builder.c_4 = new ProductCancelHandler(this);

            return null;
        });
    }

    @Override
    public final void onDestroy() {
        // The billing connection is ended before the activity is destroyed.
        billingState.e_3.a();

        super.onDestroy();
    }

    public final void sendRequest(String url, HashMap<String, String> params) {
        Request request = new ParamsJsonRequest(
                url,
                new RequestResponseHandler(this, params),
                new RequestErrorHandler(),
                params
        );

        RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(
                G.appContext,
                new com.android.volley.toolbox.HurlStack(null, AppContextProvider.provide(this))
        );

        // Each request uses the shared request timeout.
        request.setRetryPolicy(new TimeoutRetryPolicy(BaseActivity.requestTimeoutMs));
        queue.add(request);
    }
}
