/*
 * Builds a settings-style row from the view_info_item layout: a title, a tappable icon that shows
 * or hides an info text, and one trailing action widget picked by an integer action type (a
 * switch, a text or a "next" indicator). Each constructor inflates and binds the child views
 * first, then applies XML attributes, then installs a layout transition. Attribute handling writes
 * into the bound fields, so that order matters. The switch holds one internal forwarding listener
 * that relays to whichever client listener is currently stored, so setChecked can detach it
 * briefly without losing the client's registration. The enabled state and the action type together
 * decide which action widget is visible.
 */
package com.jalvalix.stackandroidapp.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

/**
 * A composite view that represents a toggle button with info text.
 */
public class InfoItemView extends RelativeLayout {

    public interface OnInfoExpandedListener {

        void onInfoExpanded(boolean expanded);

    }

    @BindView(R.id.info_item_title) TextView title;
    @BindView(R.id.info_item_icon_img) ImageView iconImage;
    @BindView(R.id.info_item_icon) View icon;
    @BindView(R.id.info_item_action_next) View actionNext;
    @BindView(R.id.info_item_action_switch) SwitchCompatFix actionSwitch;
    @BindView(R.id.info_item_action_text) TextView actionText;
    @BindView(R.id.info_item_info) TextView info;

    /**
     * Read from the styled attributes; stays 0 with the one-argument constructor, which never
     * reads attributes.
     */
    private int actionType;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Set on the switch once in initViews and detached only briefly by setChecked;
     * setOnCheckedChangeListener never replaces it on the switch.
     */
    private CompoundButton.OnCheckedChangeListener forwardingListener;
    private OnInfoExpandedListener infoExpandedListener;

    public InfoItemView(final Context context) {
        super(context);
        // No attributes are read here, so setActionVisibilities is not called and the action
        // widgets keep the layout's own visibilities until setEnabled runs.
        initViews();
        initLayoutTransition();
    }

    public InfoItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setAttributeSet(attrs);
        initLayoutTransition();
    }

    public InfoItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setAttributeSet(attrs);
        initLayoutTransition();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoItemView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        setAttributeSet(attrs);
        initLayoutTransition();
    }

    /**
     * A fresh transition lets this layout animate child visibility changes, such as the info text
     * being shown or hidden, instead of snapping.
     */
    private void initLayoutTransition() {
        final LayoutTransition layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);
    }

    private void setAttributeSet(final AttributeSet attrs) {
        // Default style attribute and default style resource are both 0, so values come only from
        // the XML attributes and the theme.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.InfoItemView,
                0, 0);
        // Each resource lookup treats 0 as "not set" and leaves the inflated default in place.
        try {
            final int titleRes = a.getResourceId(1, 0);
            if (titleRes != 0) {
                title.setText(titleRes);
            }

            final int infoRes = a.getResourceId(5, 0);
            if (infoRes != 0) {
                info.setText(infoRes);
            }

            final int iconDrawableRes = a.getResourceId(4, 0);
            if (iconDrawableRes != 0) {
                iconImage.setColorFilter(getResources().getColor(iconDrawableRes));
            }

            final int itemTextColorRes = a.getResourceId(4, 0);
            if (itemTextColorRes != 0) {
                final int color = getResources().getColor(itemTextColorRes);
                title.setTextColor(color);
                info.setTextColor(color);
                actionText.setTextColor(color);
            }

            // Absent or false leaves info at the visibility the layout gives it; this path only
            // ever shows it, never hides it.
            final boolean infoVisible = a.getBoolean(6, false);
            if (infoVisible) {
                info.setVisibility(VISIBLE);
            }

            final int actionTextRes = a.getResourceId(2, 0);
            if (actionTextRes != 0) {
                actionText.setText(actionTextRes);
            }

            // Applied at once as if enabled; a later setEnabled(false) hides the chosen widget
            // again.
            actionType = a.getInteger(0, 0);
            setActionVisibilities(true);
        } finally {
            // Recycling in finally returns the TypedArray even when a setText call throws on an
            // unknown resource id.
            a.recycle();
        }
    }

    private void initViews() {
        // Must run before any field access, because the bound fields stay null until
        // ButterKnife.bind fills them from the inflated children.
        inflate(getContext(), R.layout.view_info_item, this);
        ButterKnife.bind(this);

        final int padding = getResources().getDimensionPixelSize(R.dimen.info_item_padding);
        // Horizontal padding comes from a dimension, and vertical padding is forced to 0,
        // replacing any set by a style.
        setPadding(padding, 0, padding, 0);

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles between VISIBLE and GONE; an INVISIBLE info counts as hidden, so a tap
                // makes it VISIBLE. The listener receives the new state: a visible info becomes
                // GONE and reports false.
                final boolean isVisible = info.getVisibility() == VISIBLE;
                info.setVisibility(isVisible ? GONE : VISIBLE);
                if (infoExpandedListener != null) {
                    infoExpandedListener.onInfoExpanded(!isVisible);
                }
            }
        });

        // Reads checkedChangeListener when the callback fires, so a listener set or cleared later
        // takes effect without re-registering on the switch; a null field drops the event.
        forwardingListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        };
        actionSwitch.setOnCheckedChangeListener(forwardingListener);
    }

    public void setActionText(final int text) {
        actionText.setText(text);
    }

    public void setActionText(final String text) {
        actionText.setText(text);
    }

    public void setOnCheckedChangeListener(
            final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Only stores the reference; null stops forwarding.
        checkedChangeListener = onCheckedChangeListener;
    }

    public void setOnInfoExpandedListener(final OnInfoExpandedListener onInfoExpandedListener) {
        infoExpandedListener = onInfoExpandedListener;
    }

    public boolean isActionChecked() {
        // Reports the switch state even while it is hidden because actionType is not 0 or the view
        // is disabled.
        return actionSwitch.isChecked();
    }

    /**
     * Set the toggle status. Does not trigger checked change listeners.
     */
    public void setChecked(final boolean status) {
        // Temporarily unset listener to avoid receiving checked change callback.
        actionSwitch.setOnCheckedChangeListener(null);
        // Applied while the switch has no listener; until the posted runnable below runs, user
        // toggles are not forwarded either.
        actionSwitch.setCheckedDontAnimateFirst(status);
        // Re-register the listener asynchronously on the switch.
        actionSwitch.post(new Runnable() {
            @Override
            public void run() {
                // The forwarding wrapper is restored, so later setOnCheckedChangeListener calls
                // still take effect without touching the switch.
                actionSwitch.setOnCheckedChangeListener(forwardingListener);
            }
        });
    }

    public void setInfo(final int text) {
        info.setText(text);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        title.setEnabled(enabled);
        // Only the icon's alpha changes here; its click listener stays active, so info can still
        // be toggled while disabled.
        icon.setAlpha(enabled ? 1f : 0.35f);
        // Disabling hides every action widget; re-enabling restores the one selected by
        // actionType.
        setActionVisibilities(enabled);
    }

    // Action type 0 shows the switch, 1 the text and 2 the "next" indicator.
    private void setActionVisibilities(final boolean enabled) {
        // Any actionType other than 0, 1 or 2 hides all three widgets. Example: type 1 with
        // enabled true shows only actionText, and the switch and next indicator become GONE.
        actionSwitch.setVisibility(
                actionType == 0 && enabled ?
                        VISIBLE : GONE);
        actionText.setVisibility(
                actionType == 1 && enabled ?
                        VISIBLE : GONE);
        actionNext.setVisibility(
                actionType == 2 && enabled ?
                        VISIBLE : GONE);
    }

}
