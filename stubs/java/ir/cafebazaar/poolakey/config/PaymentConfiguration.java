// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey.config;

public class PaymentConfiguration {

    public PaymentConfiguration(SecurityCheck localSecurityCheck) {
    }
}
