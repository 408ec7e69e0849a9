package callbacks;

import android.text.Html;
import android.widget.TextView;

/**
 * Shows the answer text, with its blanks highlighted as HTML, in the given view.
 */
public final class HighlightTextRunnable implements Runnable {
    public final TextView view;
    public final String html;

    public HighlightTextRunnable(TextView view, String html) {
        this.view = view;
        this.html = html;
    }

    @Override
    public void run() {
        // Html.fromHtml parses the markup, so literal angle brackets or ampersands in the text
        // must be escaped.
        view.setText(Html.fromHtml(html));
    }
}
