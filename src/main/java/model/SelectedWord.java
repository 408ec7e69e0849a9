package model;

/**
 * Only static state, shared across the app.
 */
public class SelectedWord {
    // frequency of the word looked up last
    public static int matchCount;
}
