package com.jalvalix.model;

import com.firebase.client.annotations.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the date strings of the REST and Firebase data ("2016-08-01T12:30:00", any fraction or
 * zone suffix is ignored) to and from Dates. A string is read in the given time zone, UTC when none
 * is given.
 */
class DateUtils {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String UTC = "UTC";

    @Nullable
    static Date toDate(String date) {
        return toDate(date, UTC);
    }

    @Nullable
    static Date toDate(String date, String timeZone) {
        if (date == null) {
            return null;
        }
        try {
            return getFormat(timeZone).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    static String fromDate(Date date) {
        return getFormat(UTC).format(date);
    }

    private static SimpleDateFormat getFormat(String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone == null ? UTC : timeZone));
        return format;
    }
}
