/*
 * Collects the site name, country, postcode and an optional email, prefilled from default shared
 * preferences. Pressing begin first validates the email, then checks the three required fields. It
 * then saves the values back under the same keys and hands them to the host.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.List;

import net.hockeyapp.android.utils.Util;

public class InfiSetupFragment extends ListenerFragment<InfiSetupFragment.InfiSetupFragmentCallbacks> {

    @BindView(R.id.infi_name)
    EditText nameEdit;

    @BindView(R.id.infi_zip)
    EditText zipEdit;

    @BindView(R.id.infi_auto_email)
    EditText emailEdit;

    @BindView(R.id.infi_country)
    EditText countryEdit;

    @BindViews({R.id.infi_country, R.id.infi_name, R.id.infi_zip})
    List<EditText> requiredFields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infi_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String defaultEmail = prefs.getString("pref_infi_email", null);
        // A missing preference yields null, and setText(null) shows an empty field.
        emailEdit.setText(defaultEmail);

        String defaultName = prefs.getString("pref_infi_name", null);
        nameEdit.setText(defaultName);

        String defaultCountry = prefs.getString("pref_infi_country", null);
        countryEdit.setText(defaultCountry);

        String defaultZip = prefs.getString("pref_infi_zip", null);
        zipEdit.setText(defaultZip);
    }

    @OnClick(R.id.infi_begin)
    public void onBeginInfiCommission() {
        String email = emailEdit.getText().toString();
        // Email is optional. Empty becomes null before storing and passing on, and a non-empty
        // value that fails isValidEmail stops here with a dialog.
        if (TextUtils.isEmpty(email)) {
            email = null;
        } else if (!Util.isValidEmail(email)) {
            DialogHelper.showEmailDialog(getContext());
            return;
        }

        // Proceeds only when reportEmptyField returns false for country, name and zip; the email
        // field is not in that list.
        if (!UiUtils.reportEmptyField(getContext(), requiredFields)) {
            String name = nameEdit.getText().toString();
            String country = countryEdit.getText().toString();
            String zip = zipEdit.getText().toString();
            // Passing a null email to putString removes the stored key, so the field prefills
            // empty next time.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("pref_infi_name", name)
                    .putString("pref_infi_zip", zip)
                    .putString("pref_infi_country", country)
                    .putString("pref_infi_email", email)
                    .apply();
            listener.onBeginCommission(name, country, zip, email);
        }
    }

    /**
     * Implemented by the host; receives the values as typed, with email null when left blank.
     */
    interface InfiSetupFragmentCallbacks {
        void onBeginCommission(String siteName, String country, String zip, String email);
    }
}
