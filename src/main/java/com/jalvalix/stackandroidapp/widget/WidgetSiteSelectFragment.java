/*
 * Shows the sites passed to newInstance as an alphabetical list and reports the tapped site to the
 * listener inherited from ListenerFragment. The sites travel through the fragment arguments and
 * are read in onCreate. onViewCreated sorts them and builds a parallel array of names, so an
 * adapter position indexes straight into the sorted list.
 */
package com.jalvalix.stackandroidapp.widget;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

/**
 * Fragment that shows a list of sites to select from.
 */
public class WidgetSiteSelectFragment extends ListenerFragment<WidgetSiteSelectFragment.OnSiteSelectedListener> {

    public static WidgetSiteSelectFragment newInstance(List<Site2> sites) {
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because Bundle stores parcelable lists only as
        // ArrayList.
        args.putParcelableArrayList("extra_sites", new ArrayList<>(sites));
        WidgetSiteSelectFragment fragment = new WidgetSiteSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.widget_site_list)
    RecyclerView recyclerView;
    private List<Site2> sites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created through newInstance; without that argument this assertion
        // fails.
        Assert.assertTrue(args.containsKey("extra_sites"));
        sites = args.getParcelableArrayList("extra_sites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_site_select_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.view_divider_2);
        dividerItemDecoration.setDrawFirstDivider(true);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setNestedScrollingEnabled(false);

        // Sorts the argument list in place with case-sensitive String.compareTo, so uppercase
        // initials come before lowercase ones; the name array below is built after this sort so
        // that positions stay aligned.
        Collections.sort(sites, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareSites((Site2) o1, (Site2) o2);
            }

            public int compareSites(Site2 o1, Site2 o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // This local array shadows the field, which is why the field is reached through
        // this.sites.
        String[] sites = new String[this.sites.size()];
        for (int i = 0; i < this.sites.size(); i++) {
            sites[i] = this.sites.get(i).getName();
        }

        recyclerView.setAdapter(new SelectableItemAdapter2(sites, -1, new SelectableItemAdapter2.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                // The position indexes the sorted list, which has the same order as the names the
                // adapter shows.
                Site2 site = WidgetSiteSelectFragment.this.sites.get(position);
                listener.onSiteSelected(site);
            }
        }));
    }

    public interface OnSiteSelectedListener {
        void onSiteSelected(Site2 site);
    }
}
