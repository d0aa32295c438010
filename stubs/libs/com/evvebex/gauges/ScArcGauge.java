/*
 * Stand-in for ScArcGauge of the com.evvebex.gauges library, which no registry serves. Only the
 * members the app calls: an arc from angleStart over angleSweep degrees (its attributes, read
 * through the library's R), drawn in equal solid parts of the stroke colours up to the high value
 * (0 to 100) and grey beyond it.
 */
package com.evvebex.gauges;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScArcGauge extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngleStart;
    private float mAngleSweep;
    private int mHighValue;
    private int[] mStrokeColors = {Color.GRAY};

    public ScArcGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScGauges);
        mAngleStart = a.getFloat(R.styleable.ScGauges_angleStart, 180);
        mAngleSweep = a.getFloat(R.styleable.ScGauges_angleSweep, 180);
        mPaint.setStrokeWidth(a.getDimension(R.styleable.ScGauges_strokeSize, 12 * getResources().getDisplayMetrics().density));
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setHighValue(int value) {
        mHighValue = value;
        invalidate();
    }

    public void setStrokeColors(int[] colors) {
        mStrokeColors = colors;
        invalidate();
    }

    public void setStrokeColorsMode(ScFeature.ColorsMode mode) {
        invalidate();
    }

    /**
     * The angle, in degrees from the start of the arc's circle, of a percentage of the sweep.
     */
    public float percentageToAngle(int percentage) {
        return mAngleStart + mAngleSweep * percentage / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() * 2 - inset);
        float part = mAngleSweep / mStrokeColors.length;
        for (int i = 0; i < mStrokeColors.length; i++) {
            mPaint.setColor(i * 100f / mStrokeColors.length < mHighValue ? mStrokeColors[i] : Color.LTGRAY);
            canvas.drawArc(oval, mAngleStart + i * part, part, false, mPaint);
        }
    }
}
