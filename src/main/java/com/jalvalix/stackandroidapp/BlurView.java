/*
 * Draws a blurred, dimmed copy of the screen behind a sliding navigation drawer, in place of
 * DrawerLayout's own scrim. setDrawerLayout and setBelowView must be called, and this view
 * registered as the drawer's listener, before any slide. On the first positive slide offset it
 * captures the drawer layout at a quarter scale and blurs the drawer-width strip. Each later slide
 * widens the blurred area and the dim in step with the offset. Closing the drawer or reaching
 * offset 0 drops the blur, so the next slide captures a fresh image.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jalvalix.stackandroidapp.util.UiUtils;

public class BlurView extends View implements DrawerLayout.DrawerListener {

    private Paint blurPaint;
    private Paint dimPaint;
    private Paint borderPaint;

    private ColorDrawable background;
    /**
     * Largest dim alpha, reached at a slide offset of 1.
     */
    private int dimAlpha;
    private Bitmap drawerBitmap;
    private Bitmap blurredBitmap;
    private Rect srcRect;
    private Rect leftRect;
    private Rect rightRect;
    private Rect clipRect;
    private View belowView;
    /**
     * Factor between blurred-bitmap pixels and view pixels, used to map srcRect onto leftRect.
     */
    private int scale;
    private DrawerLayout drawerLayout;
    private int drawerWidth;


    public BlurView(Context context) {
        this(context, null);
        init();
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor no resources are loaded, and because blurredBitmap stays null,
        // onDraw draws nothing.
        if (!isInEditMode()) {
            dimAlpha = getResources().getInteger(R.integer.home_drawer_dim);
            background = new ColorDrawable(getResources().getColor(R.color.white));
            blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            dimPaint = new Paint();
            borderPaint = new Paint();
            borderPaint.setColor(getResources().getColor(R.color.white));
            borderPaint.setAlpha(230); //slightly transparent
            drawerWidth = getResources().getDimensionPixelSize(R.dimen.drawer_width);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (hasBlur()) {
            //clip so nothing is drawn above the bottom of belowView
            canvas.clipRect(clipRect);
            //draw the blurred background
            canvas.drawBitmap(blurredBitmap, srcRect, leftRect, blurPaint);
            //draw white overlay over the blurred area
            canvas.drawRect(leftRect, borderPaint);
            //add dim to darken blur
            canvas.drawRect(rightRect, dimPaint);
        }
    }

    private void updateBlur(float offset) {
        if (hasBlur()) {
            // Example: with a 300 px wide blurred bitmap, scale 4 and offset 0.5, srcRect.right is
            // 150, leftRect.right is 600 and the dimmed area starts at 600; with dimAlpha 100 the
            // dim alpha is 50.
            srcRect.right = (int)(offset * blurredBitmap.getWidth());
            leftRect.right = srcRect.right * scale;
            rightRect.left = leftRect.right;

            dimPaint.setAlpha((int)(dimAlpha * offset));
            invalidate();//offset blur as you slide drawer
        }
    }

    private void blur(Bitmap bkg, int scale) {

        int topPadding = belowView.getHeight();

        // Crops only the drawer width and the view height, each divided by scale, so the captured
        // bitmap must be at least that large; the crop is then blurred with argument 4.
        Bitmap overlay = Bitmap.createBitmap(bkg, 0, 0, drawerWidth / scale, getHeight() / scale);
        blurredBitmap = UiUtils.blurBitmap(getContext(), overlay, 4);
        //bounds of source rect
        srcRect = new Rect(0, 0, bkg.getWidth(), bkg.getHeight());
        //leftRect is portion we blur
        leftRect = new Rect(0, 0, drawerWidth, getHeight());
        //rightRect is the dimming portion
        rightRect = new Rect(drawerWidth, 0, getWidth(), getHeight());

        //clip everything above the bottom of belowView
        clipRect = new Rect(0, topPadding, getWidth(), getHeight());

        this.scale = scale;
        invalidate();
    }

    private boolean hasBlur() {
        return blurredBitmap != null;
    }

    private void show() {
        setVisibility(View.VISIBLE);
        // The previous drawerBitmap is passed back into the capture call along with the white
        // background drawable.
        drawerBitmap = UiUtils.captureViewBitmap(drawerBitmap, drawerLayout, 4, background);
        blur(drawerBitmap, 4);
    }

    private void hide() {
        blurredBitmap = null;
        setVisibility(View.INVISIBLE);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        // The scrim is made transparent because this view draws its own dim over rightRect.
        this.drawerLayout.setScrimColor(Color.TRANSPARENT);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // An offset above 0 builds the blur once and afterwards only updates its extent; an offset
        // of 0 clears it.
        if (slideOffset > 0) {
            if (!hasBlur()) {
                show();
            }
            updateBlur(slideOffset);
        } else {
            hide();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        hide();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void setBelowView(View belowView) {
        this.belowView = belowView;
    }
}
