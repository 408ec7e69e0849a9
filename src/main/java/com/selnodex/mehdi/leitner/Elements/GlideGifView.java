/*
 * Shows an animated GIF through Glide, with a static placeholder image layered underneath it. The
 * constructor reads the GIF source and placeholder from XML attributes and shows the placeholder
 * at once. It then posts `loadGif`, which picks a source in the order URL, then resource id, and
 * starts the Glide request. The setters change the same public fields and post `loadGif` again, so
 * the latest state is applied on the UI thread after any work already queued. `setGrayScale` only
 * changes how `gifImageView` draws.
 */
package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.GenericTransitionOptions;
import com.mehdi.selnodex.leitner.HighSchool.R;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;

import listeners.GifRequestListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideGifView extends FrameLayout {

    public ImageView gifImageView;
    public ImageView placeholderView;

    /**
     * Zero means no resource. In `loadGif` a non-empty `gifUrl` always takes priority over
     * `gifResourceId`.
     */
    public int gifResourceId = 0;
    public int placeholderResourceId = 0;
    public String gifUrl = null;

    public GlideGifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the layout of this View
        LayoutInflater.from(context)
                .inflate(R.layout.view_glide_gif, this, true);

        // Assign the inner ImageViews of this View
        gifImageView = findViewById(R.id.innerGifView);
        placeholderView = findViewById(R.id.innerPlaceholder);

        // Parse attributes if provided
        if (attrs != null) {
            // The TypedArray is recycled further down once the three attributes are copied out, so
            // nothing may read it after that.
            TypedArray styledAttributes =
                    context.obtainStyledAttributes(attrs, R.styleable.GlideGifView);
            gifResourceId =
                    styledAttributes.getResourceId(R.styleable.GlideGifView_gifSrc, 0);
            placeholderResourceId =
                    styledAttributes.getResourceId(R.styleable.GlideGifView_gifPlaceholder, 0);
            gifUrl =
                    styledAttributes.getString(R.styleable.GlideGifView_gifUrl);
            styledAttributes.recycle();
        }

        // With no explicit placeholder, the GIF resource itself is shown as a still image while
        // the animation loads.
        if (placeholderResourceId == 0 && gifResourceId != 0) {
            placeholderResourceId = gifResourceId;
        }

        // Set placeholder if provided
        if (placeholderResourceId != 0) {
            placeholderView.setImageResource(placeholderResourceId);
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
        }

        // Load GIF if provided
        post(() -> loadGif(this));
    }

    /**
     * Reading the state from the passed view lets the same logic run from the constructor and from
     * every setter through `post`.
     */
    public static void loadGif(final GlideGifView view) {
        Object source = null;

        if (!TextUtils.isEmpty(view.gifUrl)) {
            // Either a remote URL or a local URI
            if (view.gifUrl.startsWith("http")) {
                source = view.gifUrl;  // remote URL
            } else {
                source = Uri.parse(view.gifUrl);  // local URI
            }
        } else if (view.gifResourceId != 0) {
            source = view.gifResourceId;  // local resource
        }

        // With no source, the GIF view is emptied and only the placeholder is shown.
        if (source == null) {
            view.gifImageView.setImageDrawable(null);
            view.placeholderView.setVisibility(View.VISIBLE);
        } else {
            // The placeholder stays visible underneath until the GIF draws over it. Clearing the
            // GIF view first stops a previous GIF from showing while the new one loads.
            view.placeholderView.setVisibility(View.VISIBLE);
            view.gifImageView.setImageDrawable(null);
            com.bumptech.glide.RequestManager glide = Glide.with(view.getContext());
            RequestBuilder gifRequest = glide.asGif();
            gifRequest.load(source);
            // DATA caches the downloaded bytes before decoding, so a remote GIF is fetched only
            // once. The request then adds a 100 ms cross-fade and keeps the memory cache enabled.
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DATA;
            RequestBuilder cachedRequest = (RequestBuilder) gifRequest.diskCacheStrategy(diskCacheStrategy);
            GenericTransitionOptions transition = new GenericTransitionOptions();
            transition.transition(new DrawableCrossFadeFactory.Builder(100).build());
            cachedRequest.transition(transition);
            RequestBuilder gifRequestWithOptions = (RequestBuilder) cachedRequest.skipMemoryCache(false);

            // A URL with no placeholder resource gets a still image of the same source, loaded as
            // a plain drawable into the placeholder view.
            if (view.placeholderResourceId == 0 && !TextUtils.isEmpty(view.gifUrl)) {
                RequestBuilder imageRequest =
                        Glide.with(view.getContext())
                                .asDrawable();
                imageRequest.load(source);
                ((RequestBuilder) imageRequest.diskCacheStrategy(diskCacheStrategy)).into(view.placeholderView);
            }

            GifRequestListener listener = new GifRequestListener(view);
            gifRequestWithOptions.listener(listener);
            gifRequestWithOptions.into(view.gifImageView);
        }
    }

    /**
     * The URL is cleared because a non-empty URL would otherwise win in `loadGif`. The resource
     * becomes the placeholder id only when none was set.
     */
    public void setGifResource(int resourceId) {
        gifResourceId = resourceId;
        gifUrl = null;
        if (placeholderResourceId == 0) {
            placeholderResourceId = resourceId;
        }
        post(() -> loadGif(this));
    }

    public void setGifUrl(String url) {
        gifUrl = url;
        gifResourceId = 0;
        post(() -> loadGif(this));
    }

    public void setPlaceholderResource(int resourceId) {
        placeholderResourceId = resourceId;
        if (placeholderView != null) {
            placeholderView.setImageResource(resourceId);
        }
    }

    /**
     * True removes all colour (saturation 0) and draws the GIF at half opacity (128 of 255). False
     * removes the filter and restores full opacity.
     */
    public void setGrayScale(boolean mode) {

      if (gifImageView == null) return;

      if (mode) {
          ColorMatrix matrix = new ColorMatrix();
          matrix.setSaturation(0);
          ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
          gifImageView.setColorFilter(filter);
          gifImageView.setImageAlpha(128);
      }
      else {
          gifImageView.clearColorFilter();
          gifImageView.setImageAlpha(255);
      }
    }
}
