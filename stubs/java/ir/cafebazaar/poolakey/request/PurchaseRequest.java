// Stand-in for Poolakey 1.x (Cafe Bazaar in-app billing): not the real library, which no registry here serves.
package ir.cafebazaar.poolakey.request;

public class PurchaseRequest {
    private final String productId;
    private final int requestCode;

    public PurchaseRequest(String productId, int requestCode, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.requestCode = requestCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
