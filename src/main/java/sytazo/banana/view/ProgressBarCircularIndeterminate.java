package sytazo.banana.view;

import sytazo.banana.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An indeterminate progress circle: an arc in the accent colour that turns while the view is shown.
 * A layout, since BaseActivity starts its layout animation.
 */
public class ProgressBarCircularIndeterminate extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns it back on.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.accent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A tenth of the shorter side, at least 1 px. The oval is inset by the stroke so the whole
        // line stays inside. A 100 x 100 view gets a 10 px stroke on an oval from 10 to 90.
        float stroke = Math.max(1, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 270 degrees leaves a quarter gap that shows the turning.
        canvas.drawArc(oval, angle, 270, false, paint);
        // 8 degrees per frame, about every 16 ms, comes to roughly 500 degrees a second.
        angle = (angle + 8) % 360;
        // Each frame asks for the next one; a hidden view is not drawn, so the turning stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
