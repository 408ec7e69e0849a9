package widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.activity.v_2;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.mehdi.selnodex.leitner.HighSchool.R;

import compat.ButtonTint;

import resources.ColorResources;

import styling.StyledAttributes;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Row order must match the colors array in getMaterialThemeColorsTintList: enabled+checked,
     * enabled+unchecked, disabled+checked, disabled+unchecked.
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
        super(theme.ThemeOverlayContext.wrap(context, attrs, R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);
        context = getContext();
        final TypedArray a =
                StyledAttributes.obtain(
                        context,
                        attrs,
                        v_2.b0,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (a.hasValue(0)) {
            ButtonTint.Impl.setTintList(this, ColorResources.getColorStateList(context, a, 0));
        }
        // Index 0 is the button tint and index 1 the flag for theme colors, in the order of the
        // styleable array.
        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme changes after the first call are not picked up.
        if (tintList == null) {
            final int colorControlActivated = v_2.N(this, R.attr.colorControlActivated);
            final int colorOnSurface = v_2.N(this, R.attr.colorOnSurface);
            final int colorSurface = v_2.N(this, R.attr.colorSurface);
            final int[][] checkedStates = CHECKED_STATES;
            // Each color blends a theme color over colorSurface at the given alpha, for example
            // 0.38 for both disabled rows and 0.54 for enabled unchecked.
            final int[] colors =
                    new int[] {
                            v_2.Y(1f, colorSurface, colorControlActivated),
                            v_2.Y(0.54f, colorSurface, colorOnSurface),
                            v_2.Y(0.38f, colorSurface, colorOnSurface),
                            v_2.Y(0.38f, colorSurface, colorOnSurface)
                    };
            tintList = new ColorStateList(checkedStates, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Theme colors are applied only when no tint was set from attributes or code, so an
        // explicit tint wins.
        if (useMaterialThemeColors && ButtonTint.Impl.getTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            ButtonTint.Impl.setTintList(this, getMaterialThemeColorsTintList());
        } else {
            ButtonTint.Impl.setTintList(this, null);
        }
    }
}
