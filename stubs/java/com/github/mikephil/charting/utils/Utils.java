// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    /**
     * Uses the system density; the library returns dp unchanged until Utils.init has run.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
