// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// The public fields hold the registered blocks (Kotlin-internal in the library); callers use the methods.
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConnectionCallback implements Connection {
    private ConnectionState state = ConnectionState.Disconnected.INSTANCE;
    public Function0<Unit> connectionSucceed = () -> Unit.INSTANCE;
    public Function0<Unit> disconnected = () -> Unit.INSTANCE;

    public void connectionSucceed(final Function0<Unit> block) {
        connectionSucceed = () -> {
            state = ConnectionState.Connected.INSTANCE;
            return block.invoke();
        };
    }

    /** Accepted; never called back, as the stand-in connection always succeeds. */
    public void connectionFailed(Function1<? super Throwable, Unit> block) {
    }

    public void disconnected(final Function0<Unit> block) {
        disconnected = () -> {
            state = ConnectionState.Disconnected.INSTANCE;
            return block.invoke();
        };
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void disconnect() {
        disconnected.invoke();
    }
}
