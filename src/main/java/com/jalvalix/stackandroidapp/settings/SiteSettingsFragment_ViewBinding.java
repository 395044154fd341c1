/*
 * Wires SiteSettingsFragment's annotated view fields, view lists and click handlers to its layout,
 * and undoes that on unbind. Each clickable id is looked up once, cast where it also backs a
 * field, kept in a row field, and given a debounced listener that calls the matching handler. The
 * two lists are filled by separate lookups, so the name, postal-code, occupancy and delete views
 * appear both as single fields and inside deleteViews or onlineOnlyViews. unbind clears every
 * fragment field, detaches the seven row listeners and can be called only once.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;

public class SiteSettingsFragment_ViewBinding<T extends SiteSettingsFragment> implements Unbinder {
    protected T target;

    /**
     * The seven views that receive click listeners, held so unbind can detach exactly those.
     */
    private View nameRow;
    private View zipRow;
    private View deleteRow;
    private View usersRow;
    private View hubRow;
    private View sleepRow;
    private View awayRow;

    public SiteSettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredView throws if the layout lacks the id; the description text names the field
        // and method in that error.
        View viewName = finder.findRequiredView(source, R.id.settings_site_name, "field 'nameView' and method 'onNameClick'");
        // castView fails if the found view is not an ItemView, so the layout type must match the
        // field type.
        target.nameView = finder.castView(viewName, R.id.settings_site_name, "field 'nameView'", ItemView.class);
        nameRow = viewName;
        // Debounced, so a quick double tap does not open the editor twice.
        viewName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNameClick();
            }
        });

        View viewZip = finder.findRequiredView(source, R.id.settings_site_zip, "field 'zipView' and method 'onZipClick'");
        target.zipView = finder.castView(viewZip, R.id.settings_site_zip, "field 'zipView'", InfoItemView.class);
        zipRow = viewZip;
        viewZip.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onZipClick();
            }
        });

        // Occupancy has no click binding; the fragment sets its checked-change listener itself in
        // onViewCreated.
        target.occupancyView = finder.findRequiredViewAsType(source, R.id.settings_site_room_occupancy, "field 'occupancyView'", InfoItemView.class);

        // The delete view is both a field and a click target; it is looked up again below for
        // deleteViews.
        View viewDeleteSite = finder.findRequiredView(source, R.id.settings_site_delete, "field 'siteDelete' and method 'onDeleteClick'");
        target.siteDelete = finder.castView(viewDeleteSite, R.id.settings_site_delete, "field 'siteDelete'", TextView.class);
        deleteRow = viewDeleteSite;
        viewDeleteSite.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDeleteClick();
            }
        });

        // Users, hub, sleep and away are click targets only and have no field in the fragment.
        View viewUsers = finder.findRequiredView(source, R.id.settings_site_users, "method 'onUsersClick'");
        usersRow = viewUsers;
        viewUsers.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUsersClick();
            }
        });

        View viewHub = finder.findRequiredView(source, R.id.settings_site_hub, "method 'onHubClick'");
        hubRow = viewHub;
        viewHub.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onHubClick();
            }
        });

        View viewSleep = finder.findRequiredView(source, R.id.settings_site_sleep, "method 'onSleepClick'");
        sleepRow = viewSleep;
        viewSleep.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSleepClick();
            }
        });

        View viewAway = finder.findRequiredView(source, R.id.settings_site_away, "method 'onAwayClick'");
        awayRow = viewAway;
        viewAway.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAwayClick();
            }
        });

        // List order follows the @BindViews declaration: the delete row first, then its two
        // dividers.
        target.deleteViews = Utils.listOf(
                finder.findRequiredView(source, R.id.settings_site_delete, "field 'deleteViews'"),
                finder.findRequiredView(source, R.id.settings_site_delete_divider, "field 'deleteViews'"),
                finder.findRequiredView(source, R.id.settings_site_delete_divider_2, "field 'deleteViews'"));

        // Includes occupancy but not hub or delete, so those two rows are never disabled by the
        // connection mode.
        target.onlineOnlyViews = Utils.listOf(
                finder.findRequiredView(source, R.id.settings_site_name, "field 'onlineOnlyViews'"),
                finder.findRequiredView(source, R.id.settings_site_zip, "field 'onlineOnlyViews'"),
                finder.findRequiredView(source, R.id.settings_site_users, "field 'onlineOnlyViews'"),
                finder.findRequiredView(source, R.id.settings_site_sleep, "field 'onlineOnlyViews'"),
                finder.findRequiredView(source, R.id.settings_site_away, "field 'onlineOnlyViews'"),
                finder.findRequiredView(source, R.id.settings_site_room_occupancy, "field 'onlineOnlyViews'"));
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Releases the fragment's references to every bound view and view list.
        target.nameView = null;
        target.zipView = null;
        target.occupancyView = null;
        target.siteDelete = null;
        target.deleteViews = null;
        target.onlineOnlyViews = null;

        // Removing each listener stops a destroyed view from calling back into the fragment.
        nameRow.setOnClickListener(null);
        nameRow = null;

        zipRow.setOnClickListener(null);
        zipRow = null;

        deleteRow.setOnClickListener(null);
        deleteRow = null;

        usersRow.setOnClickListener(null);
        usersRow = null;

        hubRow.setOnClickListener(null);
        hubRow = null;

        sleepRow.setOnClickListener(null);
        sleepRow = null;

        awayRow.setOnClickListener(null);
        awayRow = null;

        this.target = null;
    }
}
