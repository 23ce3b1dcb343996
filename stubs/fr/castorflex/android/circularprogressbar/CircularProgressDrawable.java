// Stand-in for the circular progress bar library (fr.castorflex.android.circularprogressbar.CircularProgressDrawable):
// a small working indeterminate drawable, an arc that turns and whose sweep grows and shrinks.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float sweepSpeed;
    private final float strokeWidth;
    private boolean running;
    private long startTime;

    private CircularProgressDrawable(float sweepSpeed, float strokeWidth) {
        this.sweepSpeed = sweepSpeed;
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The colour is fixed to cyan here, while the library's Builder lets the caller set it
        // through color() or colors().
        paint.setColor(Color.CYAN);
    }

    @Override
    public void draw(Canvas canvas) {
        float t = running ? (SystemClock.uptimeMillis() - startTime) * sweepSpeed / 1000f : 0f;
        float rotation = (t * 360f) % 360f;
        float sweep = 20f + 250f * (float) Math.abs(Math.sin(t * Math.PI / 2));
        canvas.drawArc(arcBounds, rotation, sweep, false, paint);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float inset = strokeWidth / 2f + 0.5f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        private float sweepSpeed = 1f;
        private float strokeWidth;

        public Builder(Context context) {
            strokeWidth = 4f * context.getResources().getDisplayMetrics().density;
        }

        public Builder sweepSpeed(float speed) {
            sweepSpeed = speed;
            return this;
        }

        public Builder strokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(sweepSpeed, strokeWidth);
        }
    }
}
