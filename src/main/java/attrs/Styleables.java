package attrs;

import com.mehdi.selnodex.leitner.HighSchool.R;

/**
 * Attribute sets of the app's own views.
 */
public final class Styleables {
    // Index 0 the placeholder image, 1 the GIF resource, 2 the GIF URL.
    public static final int[] GLIDE_GIF_VIEW = R.styleable.GlideGifView;
}
