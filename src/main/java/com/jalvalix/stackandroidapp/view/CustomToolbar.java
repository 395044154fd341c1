package com.jalvalix.stackandroidapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;

/**
 * The app bar of the toolbar screens: a support Toolbar (handed to setSupportActionBar) with a
 * centred title of its own and a progress spinner shown while the screen loads.
 */
public class CustomToolbar extends FrameLayout {

    @BindView(R.id.custom_toolbar_bar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar_title) TextView title;
    @BindView(R.id.custom_toolbar_progress) ProgressBar progress;

    public CustomToolbar(Context context) {
        super(context);
        init();
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_custom_toolbar, this);
        ButterKnife.bind(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    /**
     * Shows the spinner while loading and hides it after.
     */
    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
