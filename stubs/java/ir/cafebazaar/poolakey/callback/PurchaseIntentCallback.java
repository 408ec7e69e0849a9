// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// The public field holds the registered block (Kotlin-internal in the library); callers use the methods.
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseIntentCallback {
    public Function1<? super Throwable, Unit> failedToBeginFlow = throwable -> Unit.INSTANCE;

    /** Accepted; never called back, as no purchase flow can begin here. */
    public void purchaseFlowBegan(Function0<Unit> block) {
    }

    public void failedToBeginFlow(Function1<? super Throwable, Unit> block) {
        failedToBeginFlow = block;
    }
}
