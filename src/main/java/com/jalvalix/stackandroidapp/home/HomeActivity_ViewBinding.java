/*
 * Binds the home screen's views into a HomeActivity's fields and routes their clicks, one long
 * click and one touch to the activity's handler methods. The constructor looks up each required
 * view by ID and casts it where the field needs a concrete type. It also groups several views into
 * lists that the activity can act on together. It keeps its own reference to every view that got a
 * listener, so unbind() can clear the activity's fields and then detach exactly those listeners.
 * unbind() dereferences those references, so it must follow construction.
 */
package com.jalvalix.stackandroidapp.home;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.BaseActivity_ViewBinding;
import com.jalvalix.stackandroidapp.BlurView;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.CustomToolbar;

public class HomeActivity_ViewBinding<T extends HomeActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * These six references are the views that carry a listener, and they are used only so that
     * unbind() can remove that listener.
     */
    private View viewToolbarIcon;
    private View viewZoneList;
    private View viewToolbarTitle;
    private View viewAddHub;
    private View viewHomeBackground;
    private View viewOfflineRetry;

    public HomeActivity_ViewBinding(final T target, Finder source, Object object) {
        super(target, source, object);
        target.customToolbar = source.findRequiredViewAsType(object, R.id.custom_toolbar, "field 'customToolbar'", CustomToolbar.class);
        target.drawer = source.findRequiredViewAsType(object, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        // A single lookup serves both the field and the handler: the view is found once, cast for
        // the field, kept for unbind() and given a debounced listener that forwards to
        // onSiteModeClick(). The title, background, zone list and add-hub views repeat this
        // pattern.
        View view = source.findRequiredView(object, R.id.toolbar_icon, "field 'toolbarIcon' and method 'onSiteModeClick'");
        target.toolbarIcon = source.castView(view, R.id.toolbar_icon, "field 'toolbarIcon'", ImageView.class);
        this.viewToolbarIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onSiteModeClick();
            }
        });
        target.leftClouds = source.findRequiredView(object, R.id.home_clouds_left, "field 'leftClouds'");
        target.rightClouds = source.findRequiredView(object, R.id.home_clouds_right, "field 'rightClouds'");
        view = source.findRequiredView(object, R.id.home_bg, "field 'homeBackground' and method 'onHomeLongClick'");
        target.homeBackground = source.castView(view, R.id.home_bg, "field 'homeBackground'", ImageSwitcher.class);
        this.viewHomeBackground = view;
        // The long-click result comes straight from onHomeLongClick(), so the activity decides
        // whether the event is consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.onHomeLongClick();
            }
        });
        target.home = source.findRequiredViewAsType(object, R.id.home, "field 'home'", ImageView.class);
        view = source.findRequiredView(object, R.id.home_zone_list, "field 'zoneRecyclerView' and method 'onNonZoneTouch'");
        target.zoneRecyclerView = source.castView(view, R.id.home_zone_list, "field 'zoneRecyclerView'", RecyclerView.class);
        this.viewZoneList = view;
        // onNonZoneTouch(event) is returned unchanged, and a true result consumes the event, so
        // the RecyclerView's own onTouchEvent does not run for it.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onNonZoneTouch(event);
            }
        });
        view = source.findRequiredView(object, R.id.toolbar_title, "field 'toolbarTitle' and method 'onSiteNameClick'");
        target.toolbarTitle = source.castView(view, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        this.viewToolbarTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onSiteNameClick();
            }
        });
        view = source.findRequiredView(object, R.id.home_add_hub, "field 'homeAddHub' and method 'onAddHubClick'");
        // homeAddHub is a plain View field, so this lookup needs no cast.
        target.homeAddHub = view;
        this.viewAddHub = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onAddHubClick();
            }
        });
        target.notificationLayout = source.findRequiredView(object, R.id.home_notification_indicator_layout, "field 'notificationLayout'");
        target.notificationText = source.findRequiredViewAsType(object, R.id.home_notification_indicator, "field 'notificationText'", TextView.class);
        target.blurView = source.findRequiredViewAsType(object, R.id.blur_view, "field 'blurView'", BlurView.class);
        // The offline retry button has no field of its own and is looked up here only to attach
        // the listener. It is found again below as a member of offlineViews.
        view = source.findRequiredView(object, R.id.home_hub_offline_button, "method 'onOfflineRetryClick'");
        this.viewOfflineRetry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onOfflineRetryClick();
            }
        });
        // The list fields reuse views already bound above: toolbar_icon also appears in
        // onlineViews, and the notification indicator layout also appears in padViews. Each list
        // keeps the order in which its IDs are given.
        target.drawerFadeViews = Utils.listOf(
                source.findRequiredView(object, R.id.toolbar_icon, "field 'drawerFadeViews'"),
                source.findRequiredView(object, R.id.home_notification_indicator_layout, "field 'drawerFadeViews'"));
        target.offlineViews = Utils.listOf(
                source.findRequiredView(object, R.id.home_hub_offline_button, "field 'offlineViews'"),
                source.findRequiredView(object, R.id.home_hub_offline_fade, "field 'offlineViews'"),
                source.findRequiredView(object, R.id.home_hub_offline_text, "field 'offlineViews'"));
        target.padViews = Utils.listOf(
                source.findRequiredView(object, R.id.custom_toolbar, "field 'padViews'"),
                source.findRequiredView(object, R.id.drawer, "field 'padViews'"),
                source.findRequiredView(object, R.id.home_notification_indicator_layout, "field 'padViews'"),
                source.findRequiredView(object, R.id.fragment, "field 'padViews'"));
        target.onlineViews = Utils.listOf(
                source.findRequiredView(object, R.id.home_zone_list, "field 'onlineViews'"),
                source.findRequiredView(object, R.id.home_add_hub, "field 'onlineViews'"),
                source.findRequiredView(object, R.id.toolbar_icon, "field 'onlineViews'"));
        target.onlineOnlyViews = Utils.listOf(
                source.findRequiredView(object, R.id.drawer_home_awareness, "field 'onlineOnlyViews'"));
    }

    @Override
    public void unbind() {
        // Clears every field the constructor set on the target, then removes every listener
        // attached there. The anonymous listeners hold the target, so detaching them drops the
        // views' references to the activity.
        HomeActivity target = this.target;
        super.unbind();
        target.customToolbar = null;
        target.drawer = null;
        target.toolbarIcon = null;
        target.leftClouds = null;
        target.rightClouds = null;
        target.homeBackground = null;
        target.home = null;
        target.zoneRecyclerView = null;
        target.toolbarTitle = null;
        target.homeAddHub = null;
        target.notificationLayout = null;
        target.notificationText = null;
        target.blurView = null;
        target.drawerFadeViews = null;
        target.offlineViews = null;
        target.padViews = null;
        target.onlineViews = null;
        target.onlineOnlyViews = null;

        this.viewToolbarIcon.setOnClickListener(null);
        this.viewToolbarIcon = null;
        this.viewHomeBackground.setOnLongClickListener(null);
        this.viewHomeBackground = null;
        this.viewZoneList.setOnTouchListener(null);
        this.viewZoneList = null;
        this.viewToolbarTitle.setOnClickListener(null);
        this.viewToolbarTitle = null;
        this.viewAddHub.setOnClickListener(null);
        this.viewAddHub = null;
        this.viewOfflineRetry.setOnClickListener(null);
        this.viewOfflineRetry = null;
    }
}
