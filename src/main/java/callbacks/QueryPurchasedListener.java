/*
 * invoke registers a success handler that builds one message from the purchase count and every
 * product id, and a failure handler that shows the error message. It then returns Unit.
 */
package callbacks;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Lists the products the store reports as bought.
 */
public final class QueryPurchasedListener implements Function1<PurchaseQueryCallback, Unit> {
    public final TestActivity activity;

    public QueryPurchasedListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(PurchaseQueryCallback callback) {
        callback.querySucceed(purchases -> {
            // Two purchases with ids a and b give "Purchased: 2 a b"; an empty list gives
            // "Purchased: 0".
            StringBuilder text = new StringBuilder("Purchased: " + purchases.size());
            for (PurchaseInfo purchase : purchases) text.append(' ').append(purchase.getProductId());
            // The lambda returns show()'s Unit, which is the result type the query callback takes.
            return RequestErrorHandler.show(activity, text.toString());
        });
        callback.queryFailed(error -> RequestErrorHandler.show(activity, "Query failed: " + error.getMessage()));
        return Unit.INSTANCE;
    }
}
