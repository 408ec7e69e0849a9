package util;

import com.selnodex.mehdi.leitner.G;

/**
 * Turns a stored text into the HTML that is shown: the English part (marked ^^...^^) or the
 * Persian part (marked %%...%%); a text without markers is used whole. Line breaks become <br>.
 */
public final class TextFormatter {
    /**
     * A stored "null" comes out empty, as GTextRulesTest checks.
     */
    public static String format(String text) {
        return G.extractMarked(text, "en").replace("\n", "<br>");
    }

    /**
     * Same, with the Persian %%...%% part.
     */
    public static String formatPersian(String text) {
        return G.extractMarked(text, "fa").replace("\n", "<br>");
    }
}
