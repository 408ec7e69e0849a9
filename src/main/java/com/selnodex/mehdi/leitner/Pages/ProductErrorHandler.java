/*
 * Reports a failed store purchase on the test screen by passing RequestErrorHandler a message
 * built from the error.
 */
package com.selnodex.mehdi.leitner.Pages;

import callbacks.RequestErrorHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A store purchase of the test screen failed.
 */
public final class ProductErrorHandler implements Function1<Throwable, Unit> {
    public final TestActivity activity;

    public ProductErrorHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Throwable error) {
        // A throwable with no message still produces text, because concatenating a null gives
        // "Purchase failed: null".
        return RequestErrorHandler.show(activity, "Purchase failed: " + error.getMessage());
    }
}
