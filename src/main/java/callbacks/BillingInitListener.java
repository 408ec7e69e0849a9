/*
 * Kotlin function handed to the store's connection setup. invoke registers handlers for success,
 * for failure with the error message, and for disconnection on the ConnectionCallback, then
 * returns Unit as Function1 requires.
 */
package callbacks;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Connection callbacks of the store test screen: each outcome is shown as a toast.
 */
public final class BillingInitListener implements Function1<ConnectionCallback, Unit> {
    public final TestActivity activity;

    public BillingInitListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(ConnectionCallback callback) {
        // Each lambda returns the Unit that show() yields, which matches the Kotlin function types
        // these registrations take.
        callback.connectionSucceed(() -> RequestErrorHandler.show(activity, "Connected"));
        callback.connectionFailed(error -> RequestErrorHandler.show(activity, "Connection failed: " + error.getMessage()));
        callback.disconnected(() -> RequestErrorHandler.show(activity, "Disconnected"));
        return Unit.INSTANCE;
    }
}
