/*
 * Builds a horizontal list row from the view_item layout, with a title and a second text line, at
 * least a minimum height tall. Constructors inflate, bind and configure the layout before reading
 * XML attributes. Those attributes set both texts, one shared text colour, and an optional icon
 * with padding at the title's left. setText targets the title, while setActionText and
 * getActionText target the second text view.
 */
package com.jalvalix.stackandroidapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

/**
 * A generic list item view with title and subtitle.
 */
public class ItemView extends LinearLayout {

    @BindView(R.id.item_title) TextView title;
    @BindView(R.id.item_text) TextView text;

    public ItemView(final Context context) {
        super(context);
        init();
    }

    public ItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        setAttributeSet(attrs);
    }

    public ItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setAttributeSet(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        setAttributeSet(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.view_item, this);
        ButterKnife.bind(this);

        // Set after the superclass constructor, so these values overwrite any orientation or
        // gravity from XML or a style.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps every row at least this tall, even when both texts are short.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.item_min_height));
    }

    private void setAttributeSet(final AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.ItemView,
                0, 0);
        try {
            final int titleRes = a.getResourceId(0, 0);
            if (titleRes != 0) {
                title.setText(titleRes);
            }

            final int textRes = a.getResourceId(3, 0);
            if (textRes != 0) {
                text.setText(textRes);
            }

            final int itemTextColorRes = a.getResourceId(4, 0);
            if (itemTextColorRes != 0) {
                final int color = getResources().getColor(itemTextColorRes);
                // One colour applies to both text views.
                title.setTextColor(color);
                text.setTextColor(color);
            }

            final int iconDrawableRes = a.getResourceId(1, 0);
            if (iconDrawableRes != 0) {
                // The drawable goes at the title's left edge at its intrinsic size. Passing 0 for
                // top, right and bottom clears any drawables there.
                title.setCompoundDrawablesWithIntrinsicBounds(iconDrawableRes, 0, 0, 0);
            }

            final int iconPaddingRes = a.getResourceId(2, 0);
            // Applied only when a padding resource is given; it has no visible effect unless the
            // title has a compound drawable.
            if (iconPaddingRes != 0) {
                final int padding = getResources().getDimensionPixelSize(iconPaddingRes);
                title.setCompoundDrawablePadding(padding);
            }
        } finally {
            a.recycle();
        }
    }

    public void setActionText(final String text) {
        this.text.setText(text);
    }

    /**
     * Despite the name, this sets the title, not the second text view.
     */
    public void setText(final String text) {
        title.setText(text);
    }

    public void setText(final int text) {
        title.setText(text);
    }

    public TextView getActionText() {
        // Returns the live view, so callers can change more than its text, such as its visibility.
        return text;
    }

    public void setActionText(final int text) {
        this.text.setText(text);
    }
}
