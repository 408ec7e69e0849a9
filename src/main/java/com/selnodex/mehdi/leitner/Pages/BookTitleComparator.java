/*
 * Orders books by title using String.compareTo, which is case-sensitive, so capital letters sort
 * first.
 */
package com.selnodex.mehdi.leitner.Pages;

import java.util.Comparator;

import model.Category;

public final class BookTitleComparator implements Comparator<Category> {
    @Override
    public final int compare(Category a, Category b) {
        return a.title.compareTo(b.title);
    }
}
