/*
 * Lists the available sites by name so the user can pick one, and reports the choice to a
 * SiteSelectListener. newInstance() packs the sites and the current selection into arguments, and
 * onCreate() reads them back. onViewCreated() sorts the sites, builds the name array and the
 * selected index, and passes both to a SelectableItemAdapter, whose selection maps back to a Site2
 * by position. A tap on the dim view reports a null site, and destroying the view asks the
 * listener to dismiss.
 */
package com.jalvalix.stackandroidapp.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class SiteSelectFragment extends ListenerFragment<SiteSelectFragment.SiteSelectListener> {
	private static final String EXTRA_SITE = "extra_site";
	private static final String EXTRA_SITES = "extra_sites";

	@BindView(R.id.home_site_list)
	RecyclerView recyclerView;
	private List<Site2> sites;
	private Site2 selectedSite;

	public static SiteSelectFragment newInstance(final List<Site2> sites, final Site2 selectedSite) {
		final Bundle args = new Bundle();
		args.putParcelable(EXTRA_SITE, selectedSite);
		// Copied into a new ArrayList because the Bundle stores parcelable lists only as
		// ArrayList, so the caller's list object is not kept.
		args.putParcelableArrayList(EXTRA_SITES, new ArrayList<Site2>(sites));

		final SiteSelectFragment fragment = new SiteSelectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// newInstance() writes both keys even when selectedSite is null, so these assertions pass
		// for instances built there.
		Assert.assertTrue(args.containsKey(EXTRA_SITE));
		Assert.assertTrue(args.containsKey(EXTRA_SITES));
		sites = args.getParcelableArrayList(EXTRA_SITES);
		selectedSite = args.getParcelable(EXTRA_SITE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_site_select_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sorting comes before the names and selectedIndex are built, so both of them, and the
		// index used in onItemSelected, follow the sorted order. Null names sort first: [null,
		// "B", "A"] becomes [null, "A", "B"].
		Collections.sort(sites, new Comparator<Site2>() {
			@Override
			public int compare(final Site2 lhs, final Site2 rhs) {
				final String lName = lhs.getName();
				final String rName = rhs.getName();
				if (lName == null && rName == null) {
					return 0;
				}
				if (lName == null) {
					return -1;
				}
				if (rName == null) {
					return 1;
				}
				return lName.compareTo(rName);
			}
		});

		final String[] names = new String[sites.size()];
		for (int i = 0; i < sites.size(); i++) {
			final Site2 site = sites.get(i);
			names[i] = site.getName();
		}

		// indexOf() matches with equals(), and a selection not found in the list yields -1.
		final int selectedIndex = sites.indexOf(selectedSite);
		recyclerView.setAdapter(new SelectableItemAdapter(names, selectedIndex, new SelectableItemAdapter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				final Site2 site = sites.get(index);
				listener.onSiteSelected(site);
			}
		}));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listener.onDismissRequested();
	}

	@OnClick(R.id.dialog_dim)
	public void onDialogDimClick() {
		// A tap outside the list reports null instead of a site.
		listener.onSiteSelected(null);
	}

	public interface SiteSelectListener {
		void onSiteSelected(Site2 site);

		void onDismissRequested();
	}

}
