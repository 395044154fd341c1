/*
 * Shows a title and an info line in a horizontal row inflated from view_dotted_item. Both texts
 * and whether the info can be selected come from styled attributes. inflateLayout must run before
 * setAttributeSet, because setAttributeSet writes to the TextViews bound there.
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

public class DottedItemView extends LinearLayout {

    @BindView(R.id.dotted_item_title)
    TextView title;
    @BindView(R.id.dotted_item_info)
    TextView info;

    /**
     * With no AttributeSet, both texts keep whatever the layout defines.
     */
    public DottedItemView(Context context) {
        super(context);
        inflateLayout();
    }

    public DottedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        setAttributeSet(attrs);
    }

    public DottedItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
        setAttributeSet(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DottedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
        setAttributeSet(attrs);
    }

    /**
     * Inflates with this view as the parent, then binds title and info, and only after that sets
     * the row's orientation and bottom gravity.
     */
    private void inflateLayout() {
        inflate(getContext(), R.layout.view_dotted_item, this);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    /**
     * A resource id of 0 means the attribute is absent, so the inflated text stays. Index 2 can
     * only switch selectability on; a value of false changes nothing.
     */
    private void setAttributeSet(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.Styleable.DottedItemView, 0, 0);

        try {
            int title = typedArray.getResourceId(0, 0);
            if (title != 0) this.title.setText(title);

            int info = typedArray.getResourceId(1, 0);
            if (info != 0) this.info.setText(info);

            boolean infoEnabled = typedArray.getBoolean(2, false);
            if (infoEnabled) this.info.setTextIsSelectable(true);
        } finally {
            typedArray.recycle();
        }
    }

    public void setInfoText(String infoText) {
        info.setText(infoText);
    }

}
