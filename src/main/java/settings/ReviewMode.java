package settings;

/**
 * How a choices test counts for the Leitner box: not at all, lax (a right answer moves the word
 * up) or strict (a wrong answer also sends it back to the start).
 */
public enum ReviewMode {
    /**
     * The order matters, because AppSettings.leitnerChoices indexes these by spinner position.
     */
    Off, LaxMode, StrictMode
}
