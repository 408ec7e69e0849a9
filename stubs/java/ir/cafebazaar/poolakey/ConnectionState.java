// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey;

public abstract class ConnectionState {

    public static final class Connected extends ConnectionState {
        public static final Connected INSTANCE = new Connected();
    }

    public static final class Disconnected extends ConnectionState {
        public static final Disconnected INSTANCE = new Disconnected();
    }
}
