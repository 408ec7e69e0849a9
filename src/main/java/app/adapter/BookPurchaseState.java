package app.adapter;

import android.app.Activity;

import model.Category;

/**
 * The screen and the book that a "not bought" dialog is about.
 */
public final class BookPurchaseState {
    /**
     * Both fields start as null, and the dialog listener reads them only at click time.
     */
    public Activity activity;
    public Category category;
}
