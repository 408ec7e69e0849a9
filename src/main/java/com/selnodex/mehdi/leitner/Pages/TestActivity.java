/*
 * Test screen for in-app purchases through a payment client, plus one server request. onCreate
 * builds the payment configuration from the current app's public key and connects. doPurchase and
 * queryPurchased act only while that connection reports Connected, and onDestroy disconnects it.
 * onActivityResult hands purchase results to success, failure and cancel handlers.
 * getDynamicPriceToken posts to the server through sendRequest, which builds its own request
 * queue.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import network.PostRequest;
import callbacks.PurchaseCallback;
import callbacks.QueryPurchasedListener;
import callbacks.BillingInitListener;
import callbacks.RequestErrorHandler;
import callbacks.RequestResponseHandler;

import util.SocketFactoryProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import model.AppInfo;

import ir.cafebazaar.poolakey.Payment;

import ir.cafebazaar.poolakey.Connection;

public class TestActivity extends AppCompatActivity {
    public String priceTier = "2";
    public String userId = "user225";

    public Payment billingManager;
    public ir.cafebazaar.poolakey.config.PaymentConfiguration billingConfig;

    // Connection returned when connecting the payment client.
    public Connection billingState;

    public void doPurchase(View view) {
        // The purchase is skipped without notice unless the connection is in the Connected state.
        if (billingState.getState() == ir.cafebazaar.poolakey.ConnectionState.Connected.INSTANCE) {

            ir.cafebazaar.poolakey.request.PurchaseRequest dynamicPriceToken = new ir.cafebazaar.poolakey.request.PurchaseRequest(priceTier, userId, "");

            billingManager.purchaseProduct(this, dynamicPriceToken, new PurchaseCallback(this));
        }
    }

    public void getDynamicPriceToken(View view) {
        String url = G.apiUrl + "/bazarGetDynamicPriceToken";
        HashMap<String, String> params = new HashMap<>();

        // Sends price 0 and the getDynamicPriceToken task; RequestResponseHandler receives the
        // same params.
        params.put("price", "0");
        params.put("task", "getDynamicPriceToken");
        sendRequest(url, params);
    }

    public void queryPurchased(View view) {
        if (billingState.getState() == ir.cafebazaar.poolakey.ConnectionState.Connected.INSTANCE) {
            QueryPurchasedListener listener = new QueryPurchasedListener(this);
            billingManager.getPurchasedProducts(listener);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Create the payment configuration with the app's public key
        final String base64PublicKey = AppInfo.findCurrentApp().bazaarRsa;
        final ir.cafebazaar.poolakey.config.SecurityCheck.Enable key = new ir.cafebazaar.poolakey.config.SecurityCheck.Enable(base64PublicKey);
        billingConfig = new ir.cafebazaar.poolakey.config.PaymentConfiguration(key);

        billingManager = new Payment(getApplicationContext(), billingConfig);

        // The returned Connection is kept so that the purchase methods can check its state and
        // onDestroy can disconnect it.
        billingState = billingManager.connect(new BillingInitListener(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the purchase result to the result handlers.
        billingManager.onActivityResult(requestCode, resultCode, data, result -> {
            ir.cafebazaar.poolakey.callback.PurchaseCallback builder = (ir.cafebazaar.poolakey.callback.PurchaseCallback) result;
            builder.purchaseSucceed(new ProductSuccessHandler(this));
            builder.purchaseFailed(new ProductErrorHandler(this));
            builder.purchaseCanceled(new ProductCancelHandler(this));

            return null;
        });
    }

    @Override
    public final void onDestroy() {
        // Disconnect runs before super.onDestroy and relies on billingState having been set in
        // onCreate.
        billingState.disconnect();

        super.onDestroy();
    }

    public final void sendRequest(String url, HashMap<String, String> params) {
        Request request = new PostRequest(
                url,
                new RequestResponseHandler(this, params),
                new RequestErrorHandler(),
                params
        );

        // Each call creates a new Volley queue with a HurlStack whose sockets come from
        // SocketFactoryProvider, rather than going through BaseActivity.addRequest.
        RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(
                G.appContext,
                new com.android.volley.toolbox.HurlStack(null, SocketFactoryProvider.get(this))
        );

        // Uses BaseActivity.requestTimeoutMs with 0 retries, so a request that times out fails
        // once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
