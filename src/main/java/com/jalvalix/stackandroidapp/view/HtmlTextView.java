/*
 * Displays text parsed from HTML with tappable links. A string resource named by a styled
 * attribute is parsed at inflation, and setHtml parses strings passed in later.
 */
package com.jalvalix.stackandroidapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvalix.stackandroidapp.StyleableIds;

public class HtmlTextView extends TextView {

    /**
     * This constructor skips applyAttributes, so no LinkMovementMethod is installed.
     */
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // LinkMovementMethod lets the link spans from Html.fromHtml respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.Styleable.HtmlTextView, 0, 0);

        try {
            int resourceId = typedArray.getResourceId(0, 0);
            if (resourceId != 0) {
                String html = getResources().getString(resourceId);
                setText(Html.fromHtml(html));
            }
        } finally {
            typedArray.recycle();
        }
    }

    public void setHtml(String html) {
        // A null string leaves the current text in place.
        if (html != null) {
            setText(Html.fromHtml(html));
        }
    }

}
