/*
 * Draws a grey track circle with a blue, round-capped arc over it, and the arc's length is
 * remaining times a full turn. start() runs a linear ValueAnimator from 1 to 0 over intervalTime,
 * writing each value into remaining and invalidating, so onDraw redraws an ever shorter arc. A
 * restart cancels the running animator, and so does the view leaving its window.
 */
package com.jalvalix.stackandroidapp.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalvalix.stackandroidapp.R;

/**
 * A circular countdown: a ring that empties clockwise from the top over the interval time.
 */
public class CircleTimerView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    /**
     * Countdown length in milliseconds, one minute by default, used until setIntervalTime changes
     * it.
     */
    private long intervalTime = 60000;
    /** Share of the interval still left, from 1 at the start to 0 at the end. */
    private float remaining = 1f;
    /**
     * Null before the first start and after stop().
     */
    private ValueAnimator animator;

    public CircleTimerView(Context context) {
        super(context);
        init();
    }

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleTimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Both paints take the stroke width from R.dimen.circle_timer_stroke, and only the arc gets a
     * round cap, so its ends show rounded over the track.
     */
    private void init() {
        float stroke = getResources().getDimension(R.dimen.circle_timer_stroke);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.lightGray));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.stackBlue));
    }

    /**
     * Sets the length of the countdown in milliseconds; takes effect at the next start.
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Starts the countdown from a full ring.
     */
    public void start() {
        // Cancelling any earlier animator first keeps two animators from writing remaining at the
        // same time.
        stop();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(intervalTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remaining = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this cancel, update callbacks would keep invalidating the view after it has left
        // its window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the square.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the largest square that fits inside the padding; for example, a 200 by 100 area
        // with no padding gives size 100, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, trackPaint);
        // The spent part is cut from the start of the ring, so the end stays fixed at the top.
        float sweep = 360f * remaining;
        // With remaining 0.25 the sweep is 90 and the start is -90 + 270 = 180, so the arc runs
        // clockwise from the nine o'clock point to the top.
        canvas.drawArc(bounds, -90f + (360f - sweep), sweep, false, arcPaint);
    }
}
