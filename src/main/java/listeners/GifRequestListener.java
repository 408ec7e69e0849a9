/*
 * Listens to a Glide load for a GlideGifView and hides the view's placeholder once the resource
 * arrives.
 */
package listeners;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;

// The placeholder stays until the GIF is ready, and stays for good when it fails to load.
public final class GifRequestListener implements RequestListener<Object> {
    public final GlideGifView view;

    public GifRequestListener(GlideGifView view) {
        this.view = view;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
        // Returning false leaves Glide's default failure handling in place, and the placeholder is
        // not touched on this path.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        view.placeholderView.setVisibility(View.GONE);
        // Returning false lets Glide still place the resource into the target as usual; this
        // listener only adds hiding the placeholder.
        return false;
    }
}
