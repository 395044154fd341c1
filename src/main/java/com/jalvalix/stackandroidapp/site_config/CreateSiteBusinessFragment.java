/*
 * Shows the commercial site options passed in by newInstance as a list, with one tappable row per
 * option. newInstance stores the list in the arguments, onCreate reads it back, and onViewCreated
 * attaches an adapter that holds the list and the listener. Tapping a row sends that option to the
 * listener's onConnectivity, which the hosting activity implements to open setup. Because the list
 * lives in the arguments, it is read back when the fragment is recreated.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class CreateSiteBusinessFragment extends ListenerFragment<CreateSiteBusinessFragment.BusinessTypeListener> {

    @BindView(R.id.site_config_business_list)
    RecyclerView recyclerView;

    /**
     * Taken from the arguments and shared by reference with the adapter; row positions index
     * straight into it.
     */
    private List<Site2.SiteOptions.SiteOption> businessTypes;

    interface BusinessTypeListener {
        void onConnectivity(Site2.SiteOptions.SiteOption siteType);
    }

    /**
     * Use this instead of the constructor, because onCreate asserts that the list argument is
     * present.
     */
    public static CreateSiteBusinessFragment newInstance(
            ArrayList<Site2.SiteOptions.SiteOption> businessTypes) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate(Bundle).
        args.putParcelableArrayList("extra_site_types", businessTypes);
        CreateSiteBusinessFragment fragment = new CreateSiteBusinessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created with no arguments at all gets null from getArguments() and throws
        // here before the assertion can run.
        Assert.assertTrue(getArguments().containsKey("extra_site_types"));
        businessTypes = getArguments().getParcelableArrayList("extra_site_types");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_site_business_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        Assert.assertNotNull(AccountApi.getCurrentAccount());
        // The adapter keeps the listener it is given here for all of its rows.
        recyclerView.setAdapter(new BusinessItemAdapter(businessTypes, listener));
    }

    /**
     * Declares the general holder type and casts in onBindViewHolder; the cast holds because
     * onCreateViewHolder only creates ViewHolder.
     */
    static class BusinessItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<Site2.SiteOptions.SiteOption> businessTypes;
        private final BusinessTypeListener listener;

        public BusinessItemAdapter(List<Site2.SiteOptions.SiteOption> businessTypes,
                                   BusinessTypeListener listener) {
            this.businessTypes = businessTypes;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.create_site_business_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Declared final so the click listener below can capture the option bound at this
            // position.
            final Site2.SiteOptions.SiteOption siteOption =
                    businessTypes.get(position);
            viewHolder.siteType
                    .setText(siteOption.getName());
            // Replaced on every bind, so a recycled row reports the option it now shows rather
            // than the one it showed first.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConnectivity(siteOption);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list simply shows no rows.
            return businessTypes.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.site_type)
            TextView siteType;

            /**
             * Binding here fills siteType once per inflated row, and every later bind reuses it.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
