package com.jalvalix.stackandroidapp.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;

/**
 * A "slide to wake" control: a seek bar whose thumb must be dragged to the end. Reaching the end
 * calls the listener's onUnlock; letting go earlier slides the thumb back. The shiny label fades
 * out as the thumb moves over it.
 */
public class SlideToUnlock extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /** Progress at or above this, out of the bar's max, counts as the end of the slide. */
    private static final int UNLOCK_THRESHOLD = 95;

    @BindView(R.id.slider_seekbar) SeekBar seekbar;
    @BindView(R.id.slider_label) ShinyTextView label;

    private OnUnlockListener onUnlockListener;
    private ValueAnimator resetAnimator;

    public SlideToUnlock(Context context) {
        super(context);
        init();
    }

    public SlideToUnlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideToUnlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlideToUnlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_slide_to_unlock, this);
        ButterKnife.bind(this);

        seekbar.setMax(100);
        seekbar.setProgress(0);
        seekbar.setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is fully shown at the start and gone by the middle of the slide.
        label.setAlpha(Math.max(0f, 1f - 2f * progress / seekBar.getMax()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() >= UNLOCK_THRESHOLD) {
            seekBar.setProgress(seekBar.getMax());
            if (onUnlockListener != null) {
                onUnlockListener.onUnlock();
            }
        }
        slideBack();
    }

    /**
     * Moves the thumb back to the start, ready for the next slide.
     */
    private void slideBack() {
        resetAnimator = ValueAnimator.ofInt(seekbar.getProgress(), 0);
        resetAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                seekbar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        resetAnimator.start();
    }

    public interface OnUnlockListener {
        /**
         * Called when the thumb is slid to the end.
         */
        void onUnlock();
    }
}
