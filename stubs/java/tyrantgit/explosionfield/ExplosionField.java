// Stand-in for ExplosionField (tyrantgit, 1.0.1): not the real library, which no registry here serves.
// A layer over the activity: explode(view) breaks the view's picture into coloured particles that fly apart
// and fade, while the view itself shrinks away.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {
    private static final int GRID = 15;
    private final List<Explosion> explosions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField explosionField = new ExplosionField(activity);
        rootView.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public void explode(View view) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        int[] location = new int[2];
        getLocationOnScreen(location);
        r.offset(-location[0], -location[1]);
        if (r.isEmpty() || view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final Explosion explosion = new Explosion(r.height());
        for (int i = 0; i < GRID * GRID; i++) {
            float fx = (i % GRID + 0.5f) / GRID, fy = (i / GRID + 0.5f) / GRID;
            explosion.particles[i * 4] = r.left + fx * r.width();
            explosion.particles[i * 4 + 1] = r.top + fy * r.height();
            explosion.particles[i * 4 + 2] = (fx - 0.5f) * r.width() * (1 + 2 * random.nextFloat());
            explosion.particles[i * 4 + 3] = (fy - 0.5f) * r.height() * (1 + 2 * random.nextFloat()) - r.height() * random.nextFloat();
            explosion.colors[i] = bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
        }
        bitmap.recycle();
        explosions.add(explosion);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1024);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                explosions.remove(explosion);
                invalidate();
            }
        });
        animator.start();
        // Unlike the library, which first shakes the view briefly and then delays the shrink, this
        // stub starts shrinking the view at once.
        view.animate().setDuration(150).scaleX(0f).scaleY(0f).alpha(0f).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = 4 * getResources().getDisplayMetrics().density;
        for (Explosion explosion : explosions) {
            float t = explosion.progress, fall = explosion.gravity * t * t;
            for (int i = 0; i < explosion.colors.length; i++) {
                float[] p = explosion.particles;
                paint.setColor(explosion.colors[i]);
                paint.setAlpha((int) (Color.alpha(explosion.colors[i]) * (1 - t)));
                canvas.drawCircle(p[i * 4] + p[i * 4 + 2] * t, p[i * 4 + 1] + p[i * 4 + 3] * t + fall, size * (1 - t / 2), paint);
            }
        }
    }

    /** Particles as x, y, vx, vy (px per run) with their colours; they fall by about the view's height. */
    private static final class Explosion {
        final float[] particles = new float[GRID * GRID * 4];
        final int[] colors = new int[GRID * GRID];
        final float gravity;
        float progress;

        Explosion(float gravity) {
            this.gravity = gravity;
        }
    }
}
