/*
 * Draws a ring of segmentCount rounded ticks (90 by default) around the view's center, rotated by
 * the current progress, plus a five-piece highlight at the head while a countdown runs.
 * startCountdown drives a Handler loop that calls tick every countdownStep seconds. Each tick
 * advances progress by one segment and tells a ProgressListener when the whole seconds remaining
 * change. onMeasure must run before onDraw, because it squares the view, fixes the center and
 * builds the tick rectangles through setupThumb. Styled attributes configure colors, stroke width
 * and flags in the constructor, and progress, marker, colors and flags are carried across
 * recreation in a Bundle.
 */
package com.jalvalix.stackandroidapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

public class DeviceProgressBar extends View {

    /**
     * Receives the whole seconds left each time tick sees that count change, from the first tick
     * inside startCountdown or later from the handler loop.
     */
    public interface ProgressListener {
        void onTick(int timeRemaining);
    }

    /**
     * Fraction of a full turn, kept below 1 for non-negative input by setProgress, except that
     * exactly 1 is stored as is. The constructor replaces this start value when it reads styled
     * attributes.
     */
    protected float progress = 0.3f;

    private Paint backgroundPaint = new Paint();
    private Paint progressPaint;
    private Paint markerPaint;

    /**
     * Stroke width in pixels for the background, marker and progress paints, and the base for
     * thumbSpacing.
     */
    private int circleStrokeWidth = 10;

    protected float centerX;
    protected float centerY;

    private int gravity = Gravity.CENTER;

    private float radius;

    private int backgroundColor;
    private int progressColor;
    private int centerOffsetX = 0;
    private int centerOffsetY = 0;
    private float offsetX;
    private float offsetY;

    /**
     * Stays true until the end of the constructor, so setProgress skips invalidate while
     * attributes are applied.
     */
    private boolean initializing = true;
    private boolean markerEnabled = false;
    private boolean thumbEnabled = true;
    private float markerProgress = 0.0f;
    /**
     * Set by setProgress when a value of 1 or more, other than exactly 1, was wrapped.
     */
    private boolean overflowed = false;

    private final RectF bounds = new RectF();
    private final RectF spareBounds = new RectF();
    protected Handler handler;
    private Paint progressFillPaint = new Paint();
    /**
     * Gap kept at the ring's edge when the thumb is shown. The constructor recomputes it as twice
     * circleStrokeWidth, and nothing else does, so later setWheelSize calls leave it unchanged.
     */
    private int thumbSpacing = 20;

    /**
     * Countdown length in seconds; startCountdown sets it to 3, and countdownStep splits it into
     * segmentCount ticks, so 3 / 90 ≈ 0.033 s each.
     */
    private float countdownTotal;
    /**
     * Last whole-second count reported; tick compares against it so the listener fires only when
     * the count changes.
     */
    private int remainingSeconds;
    private float countdownStep;
    private Runnable tickRunnable;
    private float countdownElapsed;
    private ProgressListener progressListener;
    /**
     * Ticks in a full turn, set at the end of the constructor; it is both the number of ticks
     * drawn and the progress step per tick (1 / 90).
     */
    protected int segmentCount;
    /**
     * Gates both the handler loop and the trail drawing in onDraw; stopCountdown clears it.
     */
    private boolean running;

    private Paint thumbPaint;
    /**
     * Tick rectangle built by setupThumb relative to the center. trailRect1 to trailRect5 are the
     * head pieces, sized from dimension sets 1, 2, 3, 2, 1, so their sizes mirror around the
     * middle piece.
     */
    private RectF thumbRect;
    private int thumbBorderRadius;
    private RectF trailRect1;
    private RectF trailRect2;
    private RectF trailRect3;
    private RectF trailRect4;
    private RectF trailRect5;

    public DeviceProgressBar(Context context) {
        this(context, null);
    }

    public DeviceProgressBar(Context context, AttributeSet attrs) {
        // Falls back to the bulbProgressBarStyle theme attribute, so a theme can style every
        // instance.
        this(context, attrs, R.attr.bulbProgressBarStyle);
    }

    public DeviceProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indices into the DeviceProgressBar styleable array: 4 and 5 are colors, 2 and 3 progress
        // values, 1 stroke width, 6 and 7 flags, and 0 gravity.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.Styleable.DeviceProgressBar, defStyleAttr, 0);

        if (a != null) {

            try {
                setProgressColor(a.getColor(4, 0xFF00FFFF));
                setProgressBackgroundColor(a.getColor(5,
                        0xFF00FF00));
                setProgress(a.getFloat(2, 0.0f));
                // setMarkerProgress switches markerEnabled on, so setMarkerEnabled runs after it
                // and the attribute gets the final say.
                setMarkerProgress(a.getFloat(3, 0.0f));
                // getDimension returns pixels; the cast drops any fraction.
                setWheelSize((int) a.getDimension(1, 10));
                setThumbEnabled(a.getBoolean(6, true));
                setMarkerEnabled(a.getBoolean(7, true));

                gravity = a.getInt(0, Gravity.CENTER);
            } finally {
                // recycle hands the TypedArray back to the framework, so it sits in finally and
                // nothing reads the array afterward.
                a.recycle();
            }
        }

        // Must follow setWheelSize so the spacing reflects the styled stroke width; a width of 10
        // gives 20.
        thumbSpacing = circleStrokeWidth * 2;

        initBackgroundPaint();
        initMarkerPaint();
        initProgressPaints();

        // setProgress redraws from here on.
        initializing = false;

        // new Handler() binds to the constructing thread's looper, and that thread runs the
        // reposted ticks and their redraws.
        handler = new Handler();
        running = false;
        segmentCount = 90;
    }

    /**
     * Places every rectangle on a shared horizontal center of x minus half of thumb_height_3. Each
     * one spans y from 0 to its width dimension, and its height dimension gives the horizontal
     * extent. Because onDraw translates to the view center and onMeasure passes width / 2, the
     * ticks sit out along the +x axis. The method is called on every measure pass, so the
     * rectangles and the paint are reallocated each time.
     */
    protected void setupThumb(int x) {
        float thumbHeight3 = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_3);
        float thumbStart = x - (thumbHeight3 / 2f);

        thumbRect = new RectF();
        thumbRect.top = 0;
        thumbRect.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width);
        int height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height);
        centerRect(thumbRect, thumbStart, height);

        thumbBorderRadius = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_border_radius);

        trailRect1 = new RectF();
        trailRect1.top = 0;
        trailRect1.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width_1);
        height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_1);
        centerRect(trailRect1, thumbStart, height);

        trailRect2 = new RectF();
        trailRect2.top = 0;
        trailRect2.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width_2);
        height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_2);
        centerRect(trailRect2, thumbStart, height);

        trailRect3 = new RectF();
        trailRect3.top = 0;
        trailRect3.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width_3);
        height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_3);
        centerRect(trailRect3, thumbStart, height);

        trailRect4 = new RectF();
        trailRect4.top = 0;
        trailRect4.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width_2);
        height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_2);
        centerRect(trailRect4, thumbStart, height);

        trailRect5 = new RectF();
        trailRect5.top = 0;
        trailRect5.bottom = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_width_1);
        height = getResources().getDimensionPixelSize(R.dimen.circular_progress_bar_thumb_height_1);
        centerRect(trailRect5, thumbStart, height);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(getResources().getColor(R.color.stackBlue));
    }

    /**
     * Sets only left and right, so the rectangle spans size centered on x; top and bottom stay as
     * the caller set them. For x 140 and size 8 the span is 136 to 144.
     */
    private void centerRect(RectF rect, float x, float size) {
        rect.left = x - size / 2f;
        rect.right = rect.left + size;
    }

    /**
     * Adds one step to the elapsed time and one segment to progress, then reports the remaining
     * whole seconds when they change. With 3 s and 90 segments, the first tick gives ceil(3 −
     * 0.033) = 3, equal to the starting value, so the listener is first called about 30 ticks
     * later, with 2.
     */
    private void tick() {
        countdownElapsed += countdownStep;
        // Goes through setProgress so the value wraps at 1 and the view redraws; after 90 ticks
        // progress has gone round once.
        setProgress(progress + 1f / segmentCount);

        int remaining = (int) Math.ceil(countdownTotal - countdownElapsed);
        if (remaining != remainingSeconds) {
            remainingSeconds = remaining;
            if (progressListener != null) {
                progressListener.onTick(remainingSeconds);
            }
        }
    }

    /**
     * Resets the countdown state, cancels any earlier loop and runs the first tick at once; later
     * ticks repost themselves every countdownStep seconds until stopCountdown clears running.
     */
    public void startCountdown(ProgressListener progressListener) {
        countdownTotal = 3f;
        countdownStep = countdownTotal / segmentCount;
        countdownElapsed = 0f;
        remainingSeconds = (int) countdownTotal;
        this.progressListener = progressListener;

        running = true;
        // Assigned directly rather than through setProgress, so this line requests no redraw; the
        // first tick's setProgress does.
        progress = 0f;
        // Removing the previous runnable first stops two loops from advancing progress at the same
        // time.
        handler.removeCallbacks(tickRunnable);
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked on every run, so a tick that is already running after stopCountdown does
                // nothing and does not repost.
                if (running) {
                    tick();
                    // Seconds per tick converted to a delay in milliseconds and truncated: 0.0333
                    // s gives 33 ms.
                    handler.postDelayed(tickRunnable, (long) (countdownStep * 1000f));
                }
            }
        };
        tickRunnable.run();
    }

    /**
     * A runnable that is already posted is removed, so it does not run again.
     */
    public void stopCountdown() {
        // Clearing the flag also keeps a runnable that is executing right now from reposting, and
        // the redraw that follows leaves out the trail.
        running = false;
        handler.removeCallbacks(tickRunnable);
        invalidate();
    }

    /**
     * Rotates so that progress 0 points up, then draws segmentCount ticks stepping backward around
     * the whole circle. While running, it then draws the five trail pieces starting at the
     * progress angle. Each step is toDegrees(−1/90) = −4°, so the loop turns a full 360° and ends
     * where it began.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Moves the origin to the center found in onMeasure; the tick rectangles are built
        // relative to that point.
        canvas.translate(centerX, centerY);

        final float percent = getCurrentRotation();
        canvas.save();
        // Subtracting 90° turns the +x direction, where the tick sits, toward the top. Progress
        // 0.25 gives 0°, so the head points right and progress runs clockwise.
        canvas.rotate(percent - 90f);

        for (int i = 0; i < segmentCount; i++) {
            canvas.drawRoundRect(thumbRect, thumbBorderRadius, thumbBorderRadius, thumbPaint);
            canvas.rotate(toDegrees(-1f / segmentCount));
        }

        // After the full loop the canvas is back at the progress angle, so the trail pieces sit
        // over the head tick and the four ticks behind it.
        if (running) {
            canvas.drawRoundRect(trailRect1, thumbBorderRadius, thumbBorderRadius, thumbPaint);
            canvas.rotate(toDegrees(-1f / segmentCount));
            canvas.drawRoundRect(trailRect2, thumbBorderRadius, thumbBorderRadius, thumbPaint);
            canvas.rotate(toDegrees(-1f / segmentCount));
            canvas.drawRoundRect(trailRect3, thumbBorderRadius, thumbBorderRadius, thumbPaint);
            canvas.rotate(toDegrees(-1f / segmentCount));
            canvas.drawRoundRect(trailRect4, thumbBorderRadius, thumbBorderRadius, thumbPaint);
            canvas.rotate(toDegrees(-1f / segmentCount));
            canvas.drawRoundRect(trailRect5, thumbBorderRadius, thumbBorderRadius, thumbPaint);
        }

        // Undoes the rotations made since save.
        canvas.restore();
    }

    /**
     * Makes the view a square whose side is the smaller measured dimension, then derives the ring
     * radius from it and rebuilds the tick rectangles for the new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);

        // A spec of 0 means UNSPECIFIED mode with size 0. If the height spec is that, the width
        // becomes the side; if only the width spec is, the height does.
        if (heightMeasureSpec == 0) {
            computeOffsets(0, 0);
        } else if (widthMeasureSpec == 0) {
            computeOffsets(0, 0);
            width = height;
        } else {
            // Otherwise the leftover along the longer side goes to computeOffsets; 400 × 300 gives
            // a side of 300 and offsets of 100 and 0.
            final int min = Math.min(width, height);
            final int widthOffset = width - min;
            final int heightOffset = height - min;
            computeOffsets(widthOffset, heightOffset);
            width = min;
        }

        setMeasuredDimension(width, width);

        float widthCenter = width * .5f;

        // Space between the view edge and the ring. With the thumb shown and a stroke of 10,
        // thumbSpacing 20 gives about 16.7. With only the marker it is stroke × 1.4, and otherwise
        // half the stroke.
        float spacingOffset = isThumbEnabled() ? thumbSpacing * (10f / 12f) : isMarkerEnabled() ? circleStrokeWidth * (7f / 5f) : circleStrokeWidth / 2f;

        // A side of 300 with the thumb shown gives 150 − 16.7 − 0.5 ≈ 132.8.
        radius = widthCenter - spacingOffset - .5f;
        bounds.set(-radius, -radius, radius, radius);

        // An angle of 0 makes offsetX equal to radius and offsetY equal to 0.
        final double centerAngle = Math.toRadians(0);
        offsetX = (float) (radius * Math.cos(centerAngle));
        offsetY = (float) (radius * Math.sin(centerAngle));

        centerX = widthCenter;
        centerY = widthCenter;

        setupThumb(width / 2);
    }

    /**
     * Reads the Bundle written by onSaveInstanceState under the same keys; any other Parcelable
     * goes straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            final float progress = b.getFloat("progress");
            setProgress(progress);
            // setMarkerProgress forces markerEnabled to true, so the saved flags are applied after
            // it and take precedence.
            setMarkerProgress(b.getFloat("marker_progress"));

            final int progressColor = b.getInt("progress_color");
            // Paints are rebuilt only when the color differs, which avoids a new allocation and an
            // invalidate.
            if (progressColor != this.progressColor) {
                this.progressColor = progressColor;
                initProgressPaints();
            }

            final int progressBackgroundColor = b.getInt("progress_background_color");
            if (progressBackgroundColor != backgroundColor) {
                backgroundColor = progressBackgroundColor;
                initBackgroundPaint();
            }

            thumbEnabled = b.getBoolean("thumb_visible");
            markerEnabled = b.getBoolean("marker_visible");

            // The superclass gets back the state it saved under saved_state.
            super.onRestoreInstanceState(b.getParcelable("saved_state"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with this view's fields; the keys must match those
        // in onRestoreInstanceState.
        Bundle b = new Bundle();
        b.putParcelable("saved_state", super.onSaveInstanceState());
        b.putFloat("progress", progress);
        b.putFloat("marker_progress", markerProgress);
        b.putInt("progress_color", progressColor);
        b.putInt("progress_background_color", backgroundColor);
        b.putBoolean("thumb_visible", thumbEnabled);
        b.putBoolean("marker_visible", markerEnabled);
        return b;
    }

    public int getCircleStrokeWidth() {
        return circleStrokeWidth;
    }

    public float getMarkerProgress() {
        return markerProgress;
    }

    /**
     * Also turns the marker on as a side effect.
     */
    public void setMarkerProgress(float progress) {
        this.markerEnabled = true;
        this.markerProgress = progress;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Returns early on an unchanged value. Otherwise it stores the fractional part, except for
     * exactly 1, which is kept so a full ring stays full. 1.25 stores 0.25 with overflowed true,
     * while 0.5 stores 0.5 with overflowed false. Java's % keeps the sign, so −0.25 stays −0.25.
     * The redraw happens only after construction.
     */
    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }

        if (progress == 1) {
            overflowed = false;
            this.progress = 1;
        } else {
            overflowed = progress >= 1;
            this.progress = progress % 1;
        }

        if (!initializing) {
            invalidate();
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        initProgressPaints();
    }

    public boolean isMarkerEnabled() {
        return markerEnabled;
    }

    public void setMarkerEnabled(boolean markerEnabled) {
        this.markerEnabled = markerEnabled;
    }

    public boolean isThumbEnabled() {
        return thumbEnabled;
    }

    public void setThumbEnabled(boolean thumbEnabled) {
        this.thumbEnabled = thumbEnabled;
    }

    /**
     * The marker and background paints both take backgroundColor, so both are rebuilt.
     */
    public void setProgressBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        initMarkerPaint();
        initBackgroundPaint();
    }

    /**
     * Every paint uses circleStrokeWidth, so all of them are rebuilt.
     */
    public void setWheelSize(int wheelSize) {
        circleStrokeWidth = wheelSize;
        initBackgroundPaint();
        initMarkerPaint();
        initProgressPaints();
    }

    /**
     * Turns gravity and the spare width and height from onMeasure into centerOffsetX and
     * centerOffsetY. On JELLY_BEAN and later, relative gravity is first resolved against the
     * layout direction. Anything other than LEFT, RIGHT, TOP or BOTTOM, including CENTER, splits
     * the spare space in half, so a widthOffset of 100 gives 50.
     */
    @SuppressLint("NewApi")
    private void computeOffsets(int widthOffset, int heightOffset) {
        int gravity = this.gravity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gravity = Gravity.getAbsoluteGravity(this.gravity, getLayoutDirection());
        }

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                centerOffsetX = 0;
                break;

            case Gravity.RIGHT:
                centerOffsetX = widthOffset;
                break;

            default:
                centerOffsetX = widthOffset / 2;
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                centerOffsetY = 0;
                break;

            case Gravity.BOTTOM:
                centerOffsetY = heightOffset;
                break;

            default:
                centerOffsetY = heightOffset / 2;
                break;
        }
    }

    /**
     * Progress in degrees: 0.25 gives 90.
     */
    protected float getCurrentRotation() {
        return 360 * progress;
    }

    /**
     * Converts a fraction of a turn to degrees: −1/90 gives −4.
     */
    protected float toDegrees(float fraction) {
        return 360 * fraction;
    }

    private float getMarkerRotation() {
        return 360 * markerProgress;
    }

    /**
     * Each init method replaces its Paint object instead of changing it, then requests a redraw.
     */
    private void initBackgroundPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(circleStrokeWidth);

        invalidate();
    }

    private void initMarkerPaint() {
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(backgroundColor);

        markerPaint.setStyle(Paint.Style.STROKE);
        // Integer division: a stroke of 11 gives a marker stroke of 5.
        markerPaint.setStrokeWidth(circleStrokeWidth / 2);

        invalidate();
    }

    private void initProgressPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(circleStrokeWidth);

        progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressFillPaint.setColor(progressColor);
        progressFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressFillPaint.setStrokeWidth(circleStrokeWidth);

        invalidate();
    }

}
