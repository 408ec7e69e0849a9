/*
 * Turns a cancelled store purchase on the test screen into a "Purchase cancelled" message via
 * RequestErrorHandler, and returns that call's Unit as the callback result.
 */
package com.selnodex.mehdi.leitner.Pages;

import callbacks.RequestErrorHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A store purchase of the test screen was cancelled.
 */
public final class ProductCancelHandler implements Function0<Unit> {
    public final TestActivity activity;

    public ProductCancelHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        return RequestErrorHandler.show(activity, "Purchase cancelled");
    }
}
