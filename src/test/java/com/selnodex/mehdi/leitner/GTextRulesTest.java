/*
 * Robolectric tests that pin G's string rules by example: picking the marked language, search and
 * clean text, span wrapping, HTML stripping around numbered items, the phone pattern, Persian
 * detection, numbering removal and Persian digits.
 */
package com.selnodex.mehdi.leitner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rules in G that the tests, the search and the server texts rest on. */
@RunWith(RobolectricTestRunner.class)
public class GTextRulesTest {

    @Test
    public void extractMarkedPicksTheTextOfTheLanguage() {
        String both = "%%سلام%%^^Hello^^";
        assertEquals("سلام", G.extractMarked(both, "fa"));
        assertEquals("Hello", G.extractMarked(both, "en"));
        assertEquals("plain", G.extractMarked("plain", "en"));
        // The literal text "null" counts as empty.
        assertEquals("", G.extractMarked("null", "en"));
    }

    @Test
    public void searchAndCleanTextKeepWordsAndDropMarks() {
        // Tags are dropped, a run of spaces or a line break becomes one space, and the curly
        // apostrophe becomes a plain one.
        assertEquals("I can't go", G.toSearchText("<b>I</b>  can’t\ngo"));
        // The final period is dropped, but the decimal point inside 3.5 stays.
        assertEquals("it costs 3.5 now", G.toCleanText("it costs 3.5 now."));
        assertEquals("<span>a</span> <span>b</span>", G.toSpanWords("a b"));
    }

    @Test
    public void stripHtmlKeepsTheFirstNumberedItem() {
        assertEquals("first", G.stripHtml("<p>1. first 2. second</p>", false));
        assertEquals("just text", G.stripHtml("<i>just text</i>", false));
        // With no "1." at the start, the text is still cut before "2.".
        assertEquals("first", G.stripHtml("<p>first 2. second</p>", false));
        // When a "1." follows the "2.", nothing is cut and the whole text is kept.
        assertEquals("b 2. c 1. d", G.stripHtml("<p>b 2. c 1. d</p>", false));
    }

    @Test
    public void phoneNumbersAndPersianText() {
        assertTrue(G.PHONE_PATTERN.matcher("09123456789").matches());
        // The number must start with 0 and have eleven digits. Ten digits fail, and so does a
        // letter in the last place.
        assertFalse(G.PHONE_PATTERN.matcher("9123456789").matches());
        assertFalse(G.PHONE_PATTERN.matcher("0912345678a").matches());
        assertTrue(G.containsPersian("word کلمه"));
        assertFalse(G.containsPersian("word"));
        // Only the leading "1. " is removed; the dot inside a.b stays.
        assertEquals("a.b", G.stripNumbering("1. a.b"));
        assertEquals("۱۰۵", G.toPersianDigits("105"));
    }
}
