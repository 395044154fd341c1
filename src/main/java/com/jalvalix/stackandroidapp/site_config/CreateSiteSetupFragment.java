/*
 * Collects a site name and postal code for one site option and creates the site through
 * JalvaLixManager.createSite. The option and an optional country come from arguments set by
 * newInstance. The country falls back to CountryResolver, then to "US". While the request runs,
 * setCreating puts the button into its loading state and asks the host to lock its content. On
 * success the host receives the new site through onSiteCreated. After either outcome the lock is
 * released.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.CountryResolver;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.LoadingButton;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class CreateSiteSetupFragment extends ListenerFragment<CreateSiteSetupFragment.SiteSetupListener> {

    @BindView(R.id.create_site)
    LoadingButton loadingButton;

    @BindView(R.id.edit_name)
    EditText editName;

    @BindView(R.id.edit_postal)
    EditText editPostal;

    @BindView(R.id.subtitle)
    TextView subtitle;

    @BindView(R.id.name_header)
    TextView nameHeader;

    /**
     * The two lists are parallel: header i labels edit text i, and createSite pairs them by index
     * for the empty-field check. Both annotations must list their ids in the same order.
     */
    @BindViews({ R.id.edit_name, R.id.edit_postal })
    List<EditText> editTexts;
    @BindViews({ R.id.name_header, R.id.postal_header })
    List<TextView> headers;

    private Site2.SiteOptions.SiteOption siteType;
    /**
     * May be null, in which case createSite resolves a country at the time of the request.
     */
    private String country;

    interface SiteSetupListener {
        void onSiteCreated(Site2 site);
        void setLoading(boolean loading);
    }

    /**
     * Only the site option is required; a null country is stored as is and handled in createSite.
     */
    public static CreateSiteSetupFragment newInstance(Site2.SiteOptions.SiteOption siteType,
                                                      String country) {
        Bundle args = new Bundle();
        args.putParcelable("site_type", siteType);
        args.putString("extra_country", country);
        CreateSiteSetupFragment fragment = new CreateSiteSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only site_type is asserted; getString returns null when extra_country is absent.
        Assert.assertTrue(args.containsKey("site_type"));
        siteType = args.getParcelable("site_type");
        country = args.getString("extra_country");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_site_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set in onViewCreated so the texts are applied again whenever the view is recreated.
        String name = siteType.getName();
        loadingButton.setText(getString(R.string.create_site_create_format, name));
        nameHeader.setText(getString(R.string.create_site_name_format, name));
        subtitle.setText(getString(R.string.create_site_subtitle_format, name));
    }

    @OnClick(R.id.create_site)
    public void createSite() {
        // Each header's current text becomes the hint for the field at the same index.
        List<String> hints = new LinkedList<>();
        for (TextView header : headers) {
            hints.add(header.getText().toString());
        }
        // Creation proceeds only when UiUtils.checkEmptyFields returns false for the two fields.
        if (!UiUtils.checkEmptyFields(getContext(), editTexts, hints)) {
            String name = editName.getText().toString();
            String postal = editPostal.getText().toString();

            String siteCountry = country;
            // The country is tried in order: the caller's country, then CountryResolver, and
            // finally the hard-coded "US".
            if (siteCountry == null) {
                siteCountry = CountryResolver.resolveCountry(getContext());
            }
            if (siteCountry == null) {
                /**
                 * Defaulting to the US if country can't be found.
                 */
                siteCountry = "US";
            }
            Assert.assertNotNull(AccountApi.getCurrentAccount());
            // Locks the UI before the request starts. Both callbacks unlock it, so the button
            // cannot start a second creation.
            setCreating(true);
            JalvaLixManager.createSite(name, siteCountry, postal, siteType,
                    new FailureReportingCallback<Site2>(R.string.error_create_site_s) {
                        @Override
                        public void onSuccess(Site2 response) {
                            handleSiteCreated(response);
                        }

                        // Unlocks before handing the site over, because the host reacts by
                        // finishing the activity.
                        public void handleSiteCreated(Site2 site) {
                            setCreating(false);
                            listener.onSiteCreated(site);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            // After the error is reported, everything is unlocked so the user can
                            // edit and retry.
                            super.onFailure(error);
                            setCreating(false);
                        }
                    });
        }
    }

    /**
     * Keeps the button state and the host's lock together, so neither can be left on while the
     * other is off.
     */
    private void setCreating(boolean creating) {
        loadingButton.setLoading(creating);
        listener.setLoading(creating);
    }
}
