/*
 * Draws a faint full ring as the track and, over it, a red arc with round ends for the progress.
 * setProgress clamps the value and asks for a redraw. onDraw rebuilds the oval from the current
 * size on every draw.
 */
package com.zalratec.hailiangxs.commonViews.readprofit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring that fills clockwise from the top: setProgress takes 0..1. */
public class PrizeProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public PrizeProgressView(Context context) {
        this(context, null);
    }

    public PrizeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33F85E5E"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#F85E5E"));
    }

    public void setProgress(float progress) {
        // Clamped to 0..1; e.g. 1.3 draws a full ring and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the ring's outer edge meets the view bounds
        // instead of being clipped.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; e.g. progress 0.25 sweeps 90
        // degrees, ending at the right-hand side.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
