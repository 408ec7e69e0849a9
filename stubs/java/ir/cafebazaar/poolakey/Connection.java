// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey;

public interface Connection {

    ConnectionState getState();

    void disconnect();
}
