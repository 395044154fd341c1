/*
 * Shows an instruction row from the view_instruction layout, with an image, a title and an info
 * line, each optionally set from XML attributes. Constructors inflate and bind first, then read
 * attributes, because attribute handling writes into the bound views. When attributes are read,
 * the info line is hidden if no info resource is given.
 */
package com.jalvalix.stackandroidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

/**
 * A view showing an instruction with an icon, a title and optional info text.
 */
public class InstructionView extends RelativeLayout {

    @BindView(R.id.instruction_number) ImageView icon;
    @BindView(R.id.instruction_title) TextView title;
    @BindView(R.id.instruction_info) TextView info;

    public InstructionView(final Context context) {
        super(context);
        // No attributes are read, so the info line keeps its layout visibility.
        init();
    }

    public InstructionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        setAttrs(attrs);
    }

    public InstructionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setAttrs(attrs);
    }

    public InstructionView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        setAttrs(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.view_instruction, this);
        // The fields stay null until this call binds them from the freshly inflated children.
        ButterKnife.bind(this);
    }

    private void setAttrs(final AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.InstructionView,
                0, 0);
        try {
            final int iconRes = a.getResourceId(0, 0);
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            }
            final int infoRes = a.getResourceId(2, 0);
            if (infoRes != 0) {
                info.setText(infoRes);
            } else {
                // Hiding info removes its space, so a title-only instruction keeps no empty line.
                info.setVisibility(GONE);
            }
            final int titleRes = a.getResourceId(1, 0);
            if (titleRes != 0) {
                title.setText(titleRes);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a resource lookup throws.
            a.recycle();
        }
    }
}
