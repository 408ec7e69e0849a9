/*
 * Background thread that copies a remote image into a local file in 8 KB chunks, then has Glide
 * load that file into the view on the UI thread.
 */
package app.leitner.callbacks;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Saves the image at url to path, then shows it in the view.
public final class ImageDownloadThread extends Thread {
    public final Activity activity;
    public final String url;
    public final ImageView view;
    public final String path;

    public ImageDownloadThread(Activity activity, String url, ImageView view, String path) {
        this.activity = activity;
        this.url = url;
        this.view = view;
        this.path = path;
    }

    @Override
    public void run() {
        // Try-with-resources closes both streams; the network read happens on this thread, away
        // from the UI thread.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any failure the partly written file is deleted so no truncated image stays at
            // path, and the view is left as it was.
            new File(path).delete();
            return;
        }
        // Glide's into() must be called on the main thread, hence runOnUiThread.
        activity.runOnUiThread(() -> Glide.with(activity).load(new File(path)).into(view));
    }
}
