package com.jalvalix.stackandroidapp.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the ISO 3166 country of the device: the SIM's country, else the mobile network's, else
 * the country of the device locale. Returns null when none is known.
 */
public class CountryResolver {

    /**
     * Returns the upper-case two-letter country code, e.g. "US", or null.
     */
    public static String resolveCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            String country = telephony.getSimCountryIso();
            if (isCountryCode(country)) {
                return country.toUpperCase(Locale.US);
            }
            // The network country is unreliable on CDMA phones, so it is only read on others.
            if (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = telephony.getNetworkCountryIso();
                if (isCountryCode(country)) {
                    return country.toUpperCase(Locale.US);
                }
            }
        }
        String country = context.getResources().getConfiguration().locale.getCountry();
        return isCountryCode(country) ? country.toUpperCase(Locale.US) : null;
    }

    private static boolean isCountryCode(String country) {
        return !TextUtils.isEmpty(country) && country.length() == 2;
    }
}
