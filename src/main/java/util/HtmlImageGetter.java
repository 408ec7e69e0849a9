package util;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Supplies the images of an HTML text from the downloaded word images (kept without ".jpg"),
 * scaled down to the text view's width when wider.
 */
public final class HtmlImageGetter implements Html.ImageGetter {
    public final TextView view;

    public HtmlImageGetter(TextView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Keeps only the last path segment and removes every ".jpg", e.g. "a/b/cat.jpg" becomes
        // "cat".
        String name = source.substring(source.lastIndexOf('/') + 1).replace(".jpg", "");
        Drawable drawable = Drawable.createFromPath(BaseActivity.leitnerDirectory + "/wordImages/" + name);
        // A missing or unreadable file gives null, which is returned without bounds.
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            int maxWidth = view.getWidth();
            // Before layout the width is 0, and the image keeps its own size. Example: 1200x800
            // shown 600 wide becomes 600x400.
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }
}
