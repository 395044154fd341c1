/*
 * Shows the site's users in a list, with an add button for admins only, and forwards taps on a row
 * or on the add button to the host through listener. The list starts from the one in the
 * arguments, or from the saved state after recreation. While the fragment is started,
 * permissionsObserver is registered with JalvaLixManager, and each list it receives is copied,
 * sorted by email and pushed into the adapter. onViewCreated creates the adapter before onStart
 * registers the observer, so updates always find an adapter.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class PermissionsFragment extends ListenerFragment<PermissionsFragment.PermissionsCallbacks> {

    private Site2 site;
    /**
     * The list currently shown. Each observer update replaces it, and it is saved across
     * recreation.
     */
    private ArrayList<User> permissions;

    @BindView(R.id.settings_permission_list)
    RecyclerView permissionList;
    private PermissionAdapter adapter;
    @BindView(R.id.settings_permission_add)
    View addPermission;

    private Listener<List<User>> permissionsObserver;

    /**
     * admin only decides whether the add button is shown. site and permissions go into the
     * arguments as parcelables.
     */
    public static PermissionsFragment newInstance(Site2 site, ArrayList<User> permissions,
                                                  boolean admin) {
        PermissionsFragment fragment = new PermissionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_site", site);
        args.putParcelableArrayList("extra_permissions", permissions);
        args.putBoolean("extra_is_admin", admin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Assert.assertTrue(args.containsKey("extra_site"));
        site = args.getParcelable("extra_site");

        // After recreation the saved list wins over the arguments, so updates received before the
        // fragment was recreated are kept.
        if (savedInstanceState == null) {
            Assert.assertTrue(args.containsKey("extra_permissions"));
            permissions = args.getParcelableArrayList("extra_permissions");
        } else {
            permissions = savedInstanceState.getParcelableArrayList("extra_permissions");
        }

        // Each value the observer receives is treated as a List of User and passed to
        // setPermissions.
        permissionsObserver = new NoOpValueListener() {

            @Override
            public void onValueChange(Object object) {
                onPermissionsLoaded((List<User>) object);
            }

            public void onPermissionsLoaded(List<User> newPermissions) {
                setPermissions(newPermissions);
            }

        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the arguments, so onCreate reads either source the same way.
        outState.putParcelableArrayList("extra_permissions", permissions);
    }

    private void setPermissions(List<User> newPermissions) {
        // Sorts a copy, so the list passed in is left in its original order. Only lists from the
        // observer are sorted; the initial or saved list is shown as it came.
        permissions = new ArrayList<>(newPermissions);
        Collections.sort(permissions, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                return compareEmails(user1, user2);
            }

            public int compareEmails(User user1, User user2) {
                return user1.getEmail().compareTo(user2.getEmail());
            }
        });
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_permissions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Assert.assertTrue(getArguments().containsKey("extra_is_admin"));
        boolean admin = getArguments().getBoolean("extra_is_admin");
        // Users who are not admins get no add button, so onPermissionAddClick cannot fire for
        // them.
        if (!admin) {
            addPermission.setVisibility(View.GONE);
        }
        permissionList.setNestedScrollingEnabled(false);
        permissionList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        // PermissionsCallbacks extends PermissionClickListener, so the same host receives both row
        // taps and add requests.
        adapter = new PermissionAdapter(listener);
        permissionList.setAdapter(adapter);

        // Fills the new adapter with the current list, the initial or saved one until the first
        // update arrives.
        refreshAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the removal in onStop, so updates arrive only while the fragment is started.
        JalvaLixManager.addListeners(buildPermissionsRequest());
    }

    /**
     * A new bundle is built on every call. The removal in onStop() relies on it naming the same
     * site and observer instance as the one added in onStart().
     */
    private ListenerBundle buildPermissionsRequest() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putPermissionsListener(site, permissionsObserver)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();

        JalvaLixManager.removeListeners(buildPermissionsRequest());
    }

    @OnClick(R.id.settings_permission_add)
    public void onPermissionAddClick() {
        listener.onPermissionAddRequested();
    }

    private void refreshAdapter() {
        // adapter is null before onViewCreated. This method is only reached from there and from
        // the observer, which registers later, in onStart.
        adapter.setPermissions(permissions);
    }


    /**
     * Callbacks the host must provide: add requests from this fragment plus row taps from the
     * adapter.
     */
    interface PermissionsCallbacks extends PermissionAdapter.PermissionClickListener {
        void onPermissionAddRequested();
    }

    /**
     * Shows one row per user, with the email as title and an access level label as info. Row taps
     * go to the PermissionClickListener given at construction.
     */
    static class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<User> permissions = new ArrayList<>();
        private final PermissionClickListener listener;

        public PermissionAdapter(PermissionClickListener listener) {
            this.listener = listener;
        }

        void setPermissions(List<User> permissions) {
            // Refills its own list instead of keeping the caller's reference, then redraws every
            // row. Later changes to the fragment's list show only after the next call.
            PermissionAdapter.this.permissions.clear();
            PermissionAdapter.this.permissions.addAll(permissions);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_permission_item, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final User user = permissions.get(pos);
            // Rows are recycled, so every bind replaces the listener with one bound to this
            // position's user.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPermissionClick(user);
                }
            });
            PermissionViewHolder item = (PermissionViewHolder) holder;
            item.title.setText(user.getEmail());

            // getPermissionLabel maps the access level to a string resource id, which setText(int)
            // resolves.
            int infoStringId = UiUtils.getPermissionLabel(user.getAccessLevel());
            item.info.setText(infoStringId);
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }

        static class PermissionViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.info)
            TextView info;

            public PermissionViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Receives the User behind the tapped row.
         */
        interface PermissionClickListener {
            void onPermissionClick(User permission);
        }

    }
}
