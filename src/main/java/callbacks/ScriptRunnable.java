package callbacks;

import android.webkit.WebView;

/**
 * Reloads the page of a "put the words in the phrase" question with the given HTML.
 */
public final class ScriptRunnable implements Runnable {
    public final WebView webView;
    public final String html;

    public ScriptRunnable(WebView webView, String html) {
        this.webView = webView;
        this.html = html;
    }

    @Override
    public void run() {
        // With a null base URL the page loads as about:blank, so relative links in the HTML cannot
        // resolve.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
