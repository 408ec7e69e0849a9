// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey.config;

public abstract class SecurityCheck {

    /** The key is accepted and not used: this stand-in never receives store-signed purchase data to check. */
    public static final class Enable extends SecurityCheck {
        public Enable(String rsaPublicKey) {
        }
    }
}
