/*
 * Draws a divider drawable between the items of a RecyclerView and reserves matching space for it
 * in getItemOffsets. In vertical mode it paints below each attached child, optionally also above
 * child index 0, across the parent's padded width. In horizontal mode it paints to the right of
 * each child across the padded height. The drawable comes from a fixed resource, the theme's
 * listDivider, or a caller's resource id.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds one theme attribute; the constructor reads it back at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;
    private int orientation;
    private boolean drawFirstDivider;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false);
    }

    /**
     * When the flag is true, the fixed light divider resource is used. Otherwise the theme's
     * listDivider is used, and the TypedArray must be recycled once the drawable has been read.
     */
    public DividerItemDecoration(Context context, int orientation, boolean addExtraMarginForControlSwitch) {
        if (addExtraMarginForControlSwitch) {
            divider = context.getResources().getDrawable(R.drawable.view_divider_light);
        } else {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerResourceId) {
        divider = context.getResources().getDrawable(dividerResourceId);
        setOrientation(orientation);
    }

    public void setDrawFirstDivider(boolean drawFirstDivider){
        this.drawFirstDivider = drawFirstDivider;
    }

    /**
     * Only LinearLayout.HORIZONTAL or VERTICAL pass. Any other value throws, including when it is
     * passed through a constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Each divider starts at the child's bottom plus its bottom margin. For example, with bottom
     * 100, margin 8 and size 2, the bounds run from top 108 to 110.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int dividerSize = getDividerSize();

            // The extra divider sits just above child index 0, after subtracting its top margin.
            // For example, with top 50, margin 0 and size 2, it covers 48 to 50.
            if (drawFirstDivider && i == 0) {
                final int top1 = child.getTop() - params.topMargin - dividerSize;
                divider.setBounds(left, top1, right, top1 + dividerSize);
                divider.draw(c);
            }

            final int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + dividerSize);

            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // Unlike the vertical case, the intrinsic width is used with no minimum of 1.
            final int dividerSize = divider.getIntrinsicWidth();
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Drawables without an intrinsic height, such as a plain color (which reports -1), still get a
     * 1-pixel divider.
     */
    private int getDividerSize() {
        return Math.max(divider.getIntrinsicHeight(), 1);
    }

    /**
     * Vertical mode reserves divider-size space below every item, plus space above adapter
     * position 0 when drawFirstDivider is set. Horizontal mode reserves space only on the right.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            final int dividerSize = getDividerSize();
            final int top = drawFirstDivider && itemPosition == 0 ? dividerSize : 0;
            outRect.set(0, top, 0, getDividerSize());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
