package colors;

import android.content.Context;

import com.mehdi.selnodex.leitner.HighSchool.R;

/**
 * The text colour of dialog titles.
 */
public final class ColorResolver {
    public static int resolve(Context context) {
        return context.getColor(R.color.colorTextLight);
    }
}
