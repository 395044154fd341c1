/*
 * Drives the home screen's background, mode icon and cloud overlays from a HomeModeState, and
 * fades side views as a navigation drawer slides. updateBackground reads the sleep and home state,
 * picks which ImageSwitcher child to show, starts the cloud in or out animation when the requested
 * visibility changes, and then refreshes the mode icon. The drawer callbacks scale the alpha of
 * the side views and of the info text's compound drawables by the slide offset, and block clicks
 * on the mode icon and info text while the drawer is open. The only mutable state is the
 * cloudsVisible flag.
 */
package com.jalvalix.stackandroidapp.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvalix.stackandroidapp.R;

import java.util.List;

/*
** Handles Home screen panel movement and the animations for different background modes.
 */
class HomePanelListener implements DrawerLayout.DrawerListener {

    private final ImageSwitcher backgroundSwitcher;
    private final View cloudsLeft;
    private final View cloudsRight;
    private final ImageView modeIcon;
    private final ImageView typeIcon;
    private final HomeModeState modeState;
    private final TextView infoText;
    private final List<View> sideViews;
    /**
     * Last cloud visibility requested through animateClouds; it starts false, so clouds count as
     * hidden until they are first shown.
     */
    private boolean cloudsVisible;

    public HomePanelListener(ImageSwitcher backgroundSwitcher, View cloudsLeft, View cloudsRight, TextView infoText, ImageView modeIcon, ImageView typeIcon, HomeModeState modeState, List<View> sideViews) {
        this.modeState = modeState;
        this.infoText = infoText;
        this.backgroundSwitcher = backgroundSwitcher;
        this.cloudsLeft = cloudsLeft;
        this.cloudsRight = cloudsRight;
        this.modeIcon = modeIcon;
        this.typeIcon = typeIcon;
        this.sideViews = sideViews;
    }

    /**
     * Sleep takes precedence: isHome is only consulted when not sleeping, choosing between the
     * home and away icons.
     */
    private void updateModeIcon() {
        int iconId;
        if(modeState.isSleeping()) {
            iconId = R.drawable.home_site_mode_sleep;
        } else {
            boolean home = modeState.isHome();
            iconId = home ? R.drawable.home_site_mode_home : R.drawable.home_site_mode_away;
        }
        modeIcon.setImageResource(iconId);
    }

    void updateBackground() {
        int backgroundId;

        // Outside sleep, clouds are animated in when away (isHome false) and out when home.
        if(modeState.isSleeping()) {
            backgroundId = R.id.home_bg_sleep;
            animateClouds(false);
        } else {
            boolean home = modeState.isHome();
            backgroundId = R.id.home_bg_home;
            animateClouds(!home);
        }

        // indexOfChild turns the background view's id into the switcher index that
        // setDisplayedChild expects.
        int displayedChild = backgroundSwitcher.getDisplayedChild();
        int visibleId = backgroundSwitcher.indexOfChild(backgroundSwitcher.findViewById(backgroundId));
        // Switching only when the index differs keeps repeated updates in the same state from
        // re-running the switcher's transition.
        if(displayedChild != visibleId) {
            backgroundSwitcher.setDisplayedChild(visibleId);
        }
        updateModeIcon();
    }

    /**
     * Does nothing if clouds are already in the requested state. Otherwise both views are made
     * visible first so the animation can be seen, and the final visibility is applied when each
     * animation ends. Example: show=false while visible sets both VISIBLE, plays the left_out and
     * right_out animations, then sets each view to GONE.
     */
    private void animateClouds(boolean show) {
        if(cloudsVisible != show) {
            cloudsVisible = show;

            // Assigned exactly once in each branch, so it is effectively final and can be captured
            // by the anonymous listeners below.
            int cloudsVisibility;
            int leftId;
            int rightId;
            cloudsLeft.setVisibility(View.VISIBLE);
            cloudsRight.setVisibility(View.VISIBLE);

            if(show) {
                cloudsVisibility = View.VISIBLE;
                leftId = R.anim.home_clouds_left_in;
                rightId = R.anim.home_clouds_right_in;

            } else {
                cloudsVisibility = View.GONE;
                leftId = R.anim.home_clouds_left_out;
                rightId = R.anim.home_clouds_right_out;
            }

            Animation left = AnimationUtils.loadAnimation(getContext(), leftId);
            left.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cloudsLeft.setVisibility(cloudsVisibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cloudsLeft.startAnimation(left);
            Animation right = AnimationUtils.loadAnimation(getContext(), rightId);
            right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cloudsRight.setVisibility(cloudsVisibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cloudsRight.startAnimation(right);


        }
    }

    /**
     * The listener holds no Context of its own, so it borrows the one from the left cloud view to
     * load animations.
     */
    private Context getContext() {
        return cloudsLeft.getContext();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // slideOffset runs from 0 (closed) to 1 (open), so content fades out as the drawer opens.
        // Example: at 0.5, views get alpha 0.5 and drawables get (int)(255 * 0.5) = 127.
        float alpha = 1f - slideOffset;
        for(View v : sideViews) {
            v.setAlpha(alpha);
        }
        // getCompoundDrawables returns left, top, right and bottom slots, with null for empty
        // ones, hence the null check; Drawable alpha uses the 0 to 255 range.
        for (Drawable d : infoText.getCompoundDrawables()) {
            if(d != null) {
                d.setAlpha((int) (255 * alpha));
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Clicks stay disabled while the drawer is fully open and are re-enabled in
        // onDrawerClosed.
        modeIcon.setClickable(false);
        infoText.setClickable(false);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        modeIcon.setClickable(true);
        infoText.setClickable(true);
    }

    public void setCommercial(boolean commercial) {
        // Changes only the type icon; it is independent of the mode state used by
        // updateBackground.
        typeIcon.setImageResource(commercial ? R.drawable.home_commercial : R.drawable.home_home);
    }

}
