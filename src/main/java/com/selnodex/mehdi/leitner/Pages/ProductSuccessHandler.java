/*
 * Reports a finished store purchase on the test screen through RequestErrorHandler, naming the
 * product and the order.
 */
package com.selnodex.mehdi.leitner.Pages;

import callbacks.RequestErrorHandler;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A store purchase of the test screen succeeded.
 */
public final class ProductSuccessHandler implements Function1<PurchaseInfo, Unit> {
    public final TestActivity activity;

    public ProductSuccessHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(PurchaseInfo purchase) {
        // The message reads, for example, "Purchased p1, order 55" for product id p1 and order id
        // 55.
        return RequestErrorHandler.show(activity, "Purchased " + purchase.getProductId() + ", order " + purchase.getOrderId());
    }
}
