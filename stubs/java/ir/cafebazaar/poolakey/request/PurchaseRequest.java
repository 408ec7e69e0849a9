// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey.request;

public class PurchaseRequest {
    private final String productId;

    /**
     * Only the product id is kept; payload and price token are dropped.
     */
    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
