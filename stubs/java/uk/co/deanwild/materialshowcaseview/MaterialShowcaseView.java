// Stand-in for MaterialShowcaseView (deano2390, 1.3.7): not the real library, which no registry here serves.
// A plain overlay over the window: a mask with a hole around the target, the content text and a dismiss button.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    static final int FINISHED = -1;
    private static final int CIRCLE = 0, RECTANGLE = 1, NONE = 2;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect hole = new Rect();
    private final LinearLayout box;
    private final TextView contentView, dismissView;
    private View target;
    private int shape = CIRCLE, shapePadding = 10, maskColour = Color.parseColor("#dd335075");
    private boolean dismissOnTouch, gravitySet;
    private long delay;
    private String singleUseId;
    Runnable onDetached;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(16);
        dismissView = new TextView(context);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, pad, 0, 0);
        dismissView.setVisibility(GONE);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(contentView);
        box.addView(dismissView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    void setConfig(ShowcaseConfig config) {
        // Only the delay is taken from the config in this stub; the library also applies the
        // config's colours, shape and other settings to the item.
        delay = config.delay;
    }

    /** Adds the overlay to the window after the delay; false if its single-use id has already been shown. */
    boolean show(Activity activity) {
        if (singleUseId != null) {
            SharedPreferences prefs = prefs(activity);
            if (prefs.getInt("status_" + singleUseId, 0) == FINISHED) return false;
            prefs.edit().putInt("status_" + singleUseId, FINISHED).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        setVisibility(INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay simply becomes visible after the delay here, whereas the library
                // fades it in by default.
                setVisibility(VISIBLE);
            }
        }, delay);
        return true;
    }

    private void hide() {
        // Removal is immediate in this stub, whereas the library by default fades the overlay out
        // first.
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (onDetached != null) onDetached.run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hole.setEmpty();
        if (target == null) return;
        int[] at = new int[2], own = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(own);
        hole.set(at[0] - own[0], at[1] - own[1], at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());
        hole.inset(-shapePadding, -shapePadding);
        if (gravitySet) return;
        int h = box.getMeasuredHeight();
        int y = hole.centerY() < getHeight() / 2 ? hole.bottom : hole.top - h;
        box.layout(0, y, getWidth(), y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        if (shape == CIRCLE && !hole.isEmpty()) {
            canvas.drawCircle(hole.exactCenterX(), hole.exactCenterY(), Math.max(hole.width(), hole.height()) / 2f, clear);
        } else if (shape == RECTANGLE) {
            canvas.drawRect(hole, clear);
        }
        canvas.restoreToCount(save);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            return setContentText(activity.getString(resId));
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(int resId) {
            showcaseView.dismissView.setText(resId);
            showcaseView.dismissView.setVisibility(VISIBLE);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.delay = delayInMillis;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder renderOverNavigationBar() {
            // Ignored in this stub; in the library it lets the overlay draw over the navigation
            // bar.
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        /** Gravity of the text box, instead of placing it beside the target. */
        public Builder setGravity(int gravity) {
            ((LayoutParams) showcaseView.box.getLayoutParams()).gravity = gravity;
            showcaseView.gravitySet = true;
            return this;
        }

        public Builder withCircleShape() {
            showcaseView.shape = CIRCLE;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.shape = RECTANGLE;
            return this;
        }

        public Builder withoutShape() {
            showcaseView.shape = NONE;
            return this;
        }

        /** Shows this item only once per install. */
        public Builder singleUse(String showcaseID) {
            showcaseView.singleUseId = showcaseID;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
