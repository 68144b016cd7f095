// Stand-in for MPAndroidChart (no registry serves it): a pie chart view that draws its slices,
// grown clockwise from the top by animateY, and the description text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private PieData data;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private float phase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        float density = getResources().getDisplayMetrics().density;
        offsetLeft = left * density;
        offsetTop = top * density;
        offsetRight = right * density;
        offsetBottom = bottom * density;
        invalidate();
    }

    /**
     * Stores the value unclamped and never reads it; the library clamps it below 1 and uses it to
     * slow a fling.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            drawSlices(canvas, data.getDataSet());
        }
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - offsetRight, getHeight() - offsetBottom, paint);
        }
    }

    private void drawSlices(Canvas canvas, PieDataSet set) {
        float total = 0;
        for (PieEntry entry : set.getEntries()) {
            total += entry.getValue();
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;
        float radius = Math.min(width, height) / 2;
        float cx = offsetLeft + width / 2, cy = offsetTop + height / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = 360 * set.getEntries().get(i).getValue() / total * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, paint);
        }
    }
}
