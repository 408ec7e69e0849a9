// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// The public fields hold the registered blocks (Kotlin-internal in the library); callers use the methods.
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseCallback {
    public Function1<? super PurchaseInfo, Unit> purchaseSucceed = purchase -> Unit.INSTANCE;
    public Function0<Unit> purchaseCanceled = () -> Unit.INSTANCE;
    public Function1<? super Throwable, Unit> purchaseFailed = throwable -> Unit.INSTANCE;

    public void purchaseSucceed(Function1<? super PurchaseInfo, Unit> block) {
        purchaseSucceed = block;
    }

    public void purchaseCanceled(Function0<Unit> block) {
        purchaseCanceled = block;
    }

    public void purchaseFailed(Function1<? super Throwable, Unit> block) {
        purchaseFailed = block;
    }
}
