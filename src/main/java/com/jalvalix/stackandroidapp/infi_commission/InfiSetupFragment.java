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

/**
 * Collects the site name, country, zip and optional email, remembers them in default preferences,
 * and hands them to the listener.
 */
public class InfiSetupFragment extends ListenerFragment<InfiSetupFragment.InfiSetupFragmentCallbacks> {

    @BindView
    EditText nameEdit;

    @BindView
    EditText zipEdit;

    @BindView
    EditText emailEdit;

    @BindView
    EditText countryEdit;

    @BindViews
    List<EditText> requiredFields;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infi_setup_fragment, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(i());

        // A missing preference yields null, which leaves the field empty.
        String defaultEmail = prefs.getString("pref_infi_email", null);
        emailEdit.setText(defaultEmail);

        String defaultName = prefs.getString("pref_infi_name", null);
        nameEdit.setText(defaultName);

        String defaultCountry = prefs.getString("pref_infi_country", null);
        countryEdit.setText(defaultCountry);

        String defaultZip = prefs.getString("pref_infi_zip", null);
        zipEdit.setText(defaultZip);
    }

    @OnClick
    public void onBeginInfiCommission() {
        String email = emailEdit.getText().toString();
        // Email is optional. Empty becomes null before storing and passing on, and a non-empty
        // value that fails i.b stops here with a dialog.
        if (TextUtils.isEmpty(email)) {
            email = null;
        } else if (!i.b(email)) {
            DialogHelper.showEmailDialog(i());
            return;
        }

        if (!UiUtils.validateNotEmpty(i(), requiredFields)) {
            String name = nameEdit.getText().toString();
            String country = countryEdit.getText().toString();
            String zip = zipEdit.getText().toString();
            // The entered values are saved so the form is prefilled next time. A null email is
            // written as null.
            PreferenceManager.getDefaultSharedPreferences(i())
                    .edit()
                    .putString("pref_infi_name", name)
                    .putString("pref_infi_zip", zip)
                    .putString("pref_infi_country", country)
                    .putString("pref_infi_email", email)
                    .apply();
            listener.onBeginCommission(name, country, zip, email);
        }
    }

    interface InfiSetupFragmentCallbacks {
        void onBeginCommission(String siteName, String country, String zip, String email);
    }
}
