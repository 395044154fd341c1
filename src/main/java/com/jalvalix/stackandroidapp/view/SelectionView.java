/*
 * A frame that inflates the selection_item layout and lets its label be set from XML. initView
 * inflates the layout, binds the text and group views, and clears the group's background. The XML
 * constructors then read styleable index 0 as a string resource id and apply it to the text.
 */
package com.jalvalix.stackandroidapp.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

public class SelectionView extends FrameLayout {
    @BindView(R.id.selectable_item_text) TextView text;
    @BindView(R.id.selection_item_group) View groupView;

    /**
     * Without attributes the label keeps whatever text the layout gives it.
     */
    public SelectionView(Context context) {
        super(context);
        initView();
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setAttributeSet(attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setAttributeSet(attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        setAttributeSet(attrs);
    }

    /**
     * The background can only be cleared after binding, because groupView is null before
     * ButterKnife.bind.
     */
    private void initView() {
        inflate(getContext(), R.layout.selection_item, this);
        ButterKnife.bind(this);
        groupView.setBackground(null);
    }

    /**
     * A resource id of 0 means the attribute is absent, so the layout's own text is kept; recycle
     * runs even if setText throws.
     */
    private void setAttributeSet(AttributeSet attrs) {
        final Context context = getContext();
        final Theme theme = context.getTheme();
        final TypedArray attributes = theme.obtainStyledAttributes(attrs,
                StyleableIds.Styleable.SelectionView, 0, 0);
        try {
            int nameId = attributes.getResourceId(0, 0);
            if (nameId != 0) {
                text.setText(nameId);
            }
        } finally {
            attributes.recycle();
        }
    }
}
