/*
 * Draws a light band that sweeps across a text view without end. On each size change it builds a
 * PaintDrawable covering the view, with a horizontal LinearGradient shader in SRC_IN mode so the
 * gradient appears only over pixels the text already drew. It also builds a linear, endlessly
 * repeating ValueAnimator that moves the gradient stops every frame and invalidates the view.
 * Attaching and detaching restart and cancel that animator, and onDraw paints the text first and
 * the drawable over it.
 */
package com.jalvalix.stackandroidapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class ShinyTextView extends TextView {
    private ValueAnimator animator;
    private PaintDrawable drawable;
    private final float bandWidth = 0.3f;
    private float offset;

    public ShinyTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // A software layer gives the view its own buffer, so the SRC_IN pass blends only with this
        // view's text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public ShinyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShinyTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(final int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (isInEditMode()) {
            return;
        }

        if (animator != null) {
            animator.cancel();
        }
        drawable = new PaintDrawable();
        drawable.setBounds(0, 0, width, height);
        // The starting gradient has all three stops at 0 until the first animation frame replaces
        // it.
        Shader gradient = createGradient(getWidth(), 0.0f, 0.0f, 0.0f);
        drawable.getPaint().setShader(gradient);
        drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(width * 3);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percentage = valueAnimator.getAnimatedFraction();
                // offset runs from -0.3 at fraction 0 to 1.3 at fraction 1. The stops at fraction
                // 0 are -0.6, -0.3 and 0, and at fraction 1 they are 1.0, 1.3 and 1.6.
                offset = percentage * 1.6f - bandWidth;

                // Update shader with new coordinates
                float start = offset - bandWidth;
                float center = offset;
                float end = offset + bandWidth;
                Shader gradient = createGradient(width, start, center, end);
                drawable.getPaint().setShader(gradient);
                invalidate();
            }
        });

        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the sweep after a detach cancelled it; nothing happens before the first size
        // change creates the animator.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawable stays null until onSizeChanged runs, and in the layout editor.
        if (isInEditMode() || drawable == null) {
            return;
        }
        drawable.draw(canvas);
    }

    /**
     * The gradient runs from x 0 to width; the stop positions are fractions of that span, and
     * REPEAT tiles it beyond. The outer stops share one color and the centre stop uses another.
     */
    private Shader createGradient(int width, float start, float center, float end) {
        int[] colors = {0xFFA7AEC4, 0xFFFFFFFF, 0xFFA7AEC4};
        return new LinearGradient(0, 0, width, 0, colors, new float[]{start, center, end},
                Shader.TileMode.REPEAT);
    }
}
