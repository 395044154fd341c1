/*
 * Builds a button-like layout holding a text label and a progress bar, and swaps between them
 * while a load is in progress. Constructors inflate and bind, tint the progress bar, and set a
 * minimum height and a layout transition. They then read XML attributes for text, size, colour,
 * icon, icon padding and an optional light typeface. setLoading stores the state, blocks clicks
 * while loading, and schedules one shared runnable that applies the stored state after a delay, so
 * short loads never flash the spinner.
 */
package com.jalvalix.stackandroidapp.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;
import com.jalvalix.stackandroidapp.util.UiUtils;

/**
 * A button that shows a progress indicator while loading.
 */
public class LoadingButton extends RelativeLayout {

    private boolean loading;
    /**
     * Created once in init and reused, so removeCallbacks in setLoading can cancel the pending
     * post.
     */
    private Runnable loadingRunnable;
    @BindView(R.id.loading_text) TextView text;
    @BindView(R.id.loading_progress) ProgressBar progress;

    public LoadingButton(final Context context) {
        super(context);
        init();
    }

    public LoadingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        setAttributeSet(attrs);
    }

    public LoadingButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setAttributeSet(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingButton(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        setAttributeSet(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.loading_button, this);

        ButterKnife.bind(this);

        // Default tint; a text colour attribute later re-tints the bar to match the label.
        UiUtils.tintProgress(progress, R.color.button_progress);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.password_reset_min_height));

        setLayoutTransition(new LayoutTransition());

        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads loading when it runs, not when it was posted. INVISIBLE rather than GONE
                // keeps both children laid out, so the button's size does not change on the swap.
                progress.setVisibility(loading ? VISIBLE : INVISIBLE);
                text.setVisibility(loading ? INVISIBLE : VISIBLE);
            }
        };
    }

    private void setAttributeSet(final AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.LoadingButton,
                0, 0);
        try {
            final int textRes = a.getResourceId(0, 0);
            if (textRes != 0) {
                this.text.setText(textRes);
            }

            final int textSizeRes = a.getResourceId(1, 0);
            if (textSizeRes != 0) {
                // getDimension already returns pixels, so the size is passed in pixel units to
                // avoid scaling it a second time as sp.
                this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(textSizeRes));
            }

            final int textColorRes = a.getResourceId(4, 0);
            if (textColorRes != 0) {
                this.text.setTextColor(getResources().getColor(textColorRes));
                // The progress bar gets the same colour resource as the text, replacing the
                // default tint from init.
                UiUtils.tintProgress(progress, textColorRes);
            }

            final int iconDrawableRes = a.getResourceId(2, 0);
            if (iconDrawableRes != 0) {
                this.text.setCompoundDrawablesWithIntrinsicBounds(iconDrawableRes, 0, 0, 0);
            }

            final int iconPaddingRes =
                    a.getResourceId(3, 0);
            if (iconPaddingRes != 0) {
                final int padding = getResources().getDimensionPixelSize(iconPaddingRes);
                this.text.setCompoundDrawablePadding(padding);
            }

            final boolean lightFont =
                    a.getBoolean(5, false);
            if (lightFont) {
                final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
                        "fonts/HelveticaNeue-Light.otf");
                text.setTypeface(typeface);
            }
        } finally {
            a.recycle();
        }
    }

    public void setText(final int text) {
        this.text.setText(text);
    }

    public void setText(final String text) {
        this.text.setText(text);
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
        // Clickability changes at once, even though the visible swap is delayed.
        setClickable(!loading);

        // don't show progress for very brief periods
        removeCallbacks(loadingRunnable);
        // Example: setLoading(true) and then setLoading(false) 200 ms later cancels the 333 ms
        // post and schedules a 100 ms one, which reads loading as false, so the spinner never
        // appears. A load lasting over 333 ms shows the spinner, and the text returns 100 ms after
        // the load ends.
        postDelayed(loadingRunnable, loading ? 333 : 100);
    }

}
