package com.selnodex.mehdi.leitner.Pages;

/**
 * A failed list request hides the spinner and offers the retry panel.
 */
public final class DistributionErrorListener extends SpentErrorListener {
    public DistributionErrorListener(TokenDistributionDetailActivity activity) {
        // Reuses the spent-list handling with this screen's spinner and retry panel.
        super(activity, activity.progressBar, activity.tryAgainLayout);
    }
}
