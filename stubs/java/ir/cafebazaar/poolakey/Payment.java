// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// It answers unpaid: there is no store app here, so no purchase flow can begin and the query reports no purchase.
// Only a test's own call to setPurchaseForTest makes it report one.
package ir.cafebazaar.poolakey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseIntentCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Payment {
    private static PurchaseInfo testPurchase;
    private static String productId;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored; the library needs them to reach the store app.
     */
    public Payment(Context context, PaymentConfiguration config) {
    }

    /** For tests only: the purchase this store reports as bought; null for none. */
    public static void setPurchaseForTest(PurchaseInfo purchase) {
        testPurchase = purchase;
    }

    public Connection connect(Function1<? super ConnectionCallback, Unit> callback) {
        final ConnectionCallback connection = new ConnectionCallback();
        callback.invoke(connection);
        mainThread.post(() -> connection.connectionSucceed.invoke());
        return connection;
    }

    public void purchaseProduct(Activity activity, PurchaseRequest request, Function1<? super PurchaseIntentCallback, Unit> callback) {
        productId = request.getProductId();
        final PurchaseIntentCallback intentCallback = new PurchaseIntentCallback();
        callback.invoke(intentCallback);
        mainThread.post(() -> intentCallback.failedToBeginFlow.invoke(new IllegalStateException("No store app to pay in")));
    }

    public void getPurchasedProducts(Function1<? super PurchaseQueryCallback, Unit> callback) {
        final PurchaseQueryCallback queryCallback = new PurchaseQueryCallback();
        callback.invoke(queryCallback);
        mainThread.post(() -> queryCallback.querySucceed.invoke(testPurchase == null
                ? Collections.<PurchaseInfo>emptyList() : Collections.singletonList(testPurchase)));
    }

    /** Reports on a result once a purchase was asked for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Function1<? super PurchaseCallback, Unit> purchaseCallback) {
        // The request code and data are not read; the outcome rests on the test purchase alone.
        if (productId == null) return;
        PurchaseCallback callback = new PurchaseCallback();
        purchaseCallback.invoke(callback);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.purchaseCanceled.invoke();
        } else if (resultCode == Activity.RESULT_OK && testPurchase != null && testPurchase.getProductId().equals(productId)) {
            callback.purchaseSucceed.invoke(testPurchase);
        } else {
            callback.purchaseFailed.invoke(new IllegalStateException("No purchase was made"));
        }
    }
}
