/*
 * Radio button that wraps its context in a Material theme overlay and reads an optional button
 * tint and a useMaterialThemeColors flag from styled attributes. When the flag is set and no tint
 * was given, attaching the view to a window applies a tint built from the theme's colors. That
 * tint is computed once and kept in tintList for later calls.
 */
package widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.mehdi.selnodex.leitner.HighSchool.R;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.internal.ThemeEnforcement;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * ColorStateList uses the first row that matches the view's state. The rows cover enabled and
     * checked, enabled and unchecked, disabled and checked, and disabled and unchecked, and each
     * lines up with the color at the same index in getMaterialThemeColorsTintList.
     */
    public static final int[][] CHECKED_STATES = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public boolean useMaterialThemeColors;
    public ColorStateList tintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);
        // Reassigned to the overlay-wrapped context from getContext(), so the attributes below are
        // resolved against the Material theme.
        context = getContext();
        final TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Indexes 0 and 1 are positions within R.styleable.MaterialRadioButton, so the attribute
        // order in that array decides which values are read here.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, 0));
        }
        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            final int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            final int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            final int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            final int[][] checkedStates = CHECKED_STATES;
            // Each color is layered over the surface color at the given alpha: the activated color
            // at full strength when enabled and checked, onSurface at 54% when enabled and
            // unchecked, and onSurface at 38% in both disabled states.
            final int[] colors =
                    new int[] {
                            MaterialColors.layer(colorSurface, colorControlActivated, 1f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.54f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.38f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.38f)
                    };
            tintList = new ColorStateList(checkedStates, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A tint set in XML or in code takes precedence, because the theme tint is applied only
        // while no tint is present.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false removes the tint altogether rather than restoring any earlier XML tint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
