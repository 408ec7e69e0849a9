package com.selnodex.mehdi.leitner.Pages;

import java.util.Comparator;

import model.Category;

/**
 * Orders categories by their order field, then by id.
 */
public final class CategoryComparator implements Comparator<Category> {
    @Override
    public int compare(Category a, Category b) {
        // Ties on order break by id, giving a fixed order among equal values.
        return a.order != b.order ? Integer.compare(a.order, b.order) : a.id.compareTo(b.id);
    }
}
