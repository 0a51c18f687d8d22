package com.fenmemex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's timestamps and writes them the way the lists show them.
 */
public abstract class DateUtils {

    /** The server's timestamp form, for example "2020-01-05T14:30:00". */
    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** The shown form, for example "05-01-2020 02:30 PM". */
    public static final String DISPLAY_FORMAT = "dd-MM-yyyy hh:mm aa";

    /** Parses a server timestamp; text that does not match throws, and callers show it as is. */
    public static Date parseDate(String timestamp) throws ParseException {
        // The format is lenient by default, so an out-of-range month rolls over instead of
        // throwing. Locale.ENGLISH keeps digits the same whatever the device language.
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(timestamp);
    }

    public static String formatDate(Date date) {
        // hh is the 12-hour clock and aa the English AM/PM marker, so 14:30 shows as "02:30 PM".
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.ENGLISH).format(date);
    }
}
