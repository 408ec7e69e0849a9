// Stand-in for SparkButton (varunest, 1.0.6): not the real library, which no registry here serves.
// Shows the active image while checked, the inactive one otherwise; a tap toggles it; the animation is a plain
// overshooting scale-up of the image. Reads app:sparkbutton_activeImage / app:sparkbutton_inActiveImage if given.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SparkButton extends FrameLayout {
    private final ImageView imageView;
    private int activeImage, inactiveImage;
    private float animationSpeed = 1f;
    private boolean isChecked;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("sparkbutton_activeImage".equals(attrs.getAttributeName(i))) activeImage = attrs.getAttributeResourceValue(i, 0);
            if ("sparkbutton_inActiveImage".equals(attrs.getAttributeName(i))) inactiveImage = attrs.getAttributeResourceValue(i, 0);
        }
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setImageResource(inactiveImage);
        // Taps land on the inner image, so a click listener set on the button itself is not
        // called; no event listener is offered, unlike the library's.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked);
                if (isChecked) playAnimation();
            }
        });
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        imageView.setImageResource(checked ? activeImage : inactiveImage);
    }

    public void setActiveImage(int activeResource) {
        activeImage = activeResource;
        imageView.setImageResource(isChecked ? activeImage : inactiveImage);
    }

    public void setAnimationSpeed(float animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public void playAnimation() {
        imageView.animate().cancel();
        imageView.setScaleX(0.2f);
        imageView.setScaleY(0.2f);
        imageView.animate().scaleX(1f).scaleY(1f).setDuration((long) (500 / animationSpeed))
                .setInterpolator(new OvershootInterpolator()).start();
    }
}
