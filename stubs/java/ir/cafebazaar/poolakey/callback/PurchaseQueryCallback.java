// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// The public field holds the registered block (Kotlin-internal in the library); callers use the methods.
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PurchaseQueryCallback {
    public Function1<? super List<PurchaseInfo>, Unit> querySucceed = purchases -> Unit.INSTANCE;

    public void querySucceed(Function1<? super List<PurchaseInfo>, Unit> block) {
        querySucceed = block;
    }

    /** Accepted; never called back, as the stand-in query always succeeds. */
    public void queryFailed(Function1<? super Throwable, Unit> block) {
    }
}
