// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
// Only a test makes one (see Payment.setPurchaseForTest).
package ir.cafebazaar.poolakey.entity;

/**
 * Lacks the library's state, time and signature.
 */
public class PurchaseInfo {
    private final String orderId, purchaseToken, payload, productId;

    public PurchaseInfo(String orderId, String purchaseToken, String payload, String productId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.payload = payload;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }
}
