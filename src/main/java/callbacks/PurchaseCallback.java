/*
 * Kotlin function handed to the store's purchase call. invoke registers one toast for the flow
 * starting and one carrying the error message when it cannot start, then returns Unit.
 */
package callbacks;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import ir.cafebazaar.poolakey.callback.PurchaseIntentCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Start of a store purchase on the test screen: whether the payment flow began.
 */
public final class PurchaseCallback implements Function1<PurchaseIntentCallback, Unit> {
    public final TestActivity activity;

    public PurchaseCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(PurchaseIntentCallback callback) {
        // Each lambda returns show()'s Unit, which matches the callback types.
        callback.purchaseFlowBegan(() -> RequestErrorHandler.show(activity, "Purchase flow began"));
        callback.failedToBeginFlow(error -> RequestErrorHandler.show(activity, "Purchase failed: " + error.getMessage()));
        return Unit.INSTANCE;
    }
}
