package com.selnodex.mehdi.leitner.Pages;

import java.util.Comparator;

import model.Category;

/**
 * Books and categories in their given order.
 */
public final class CategoryComparator implements Comparator<Category> {
    @Override
    public int compare(Category a, Category b) {
        return Integer.compare(a.order, b.order);
    }
}
