package com.fenmemex.utilities;

import com.fenmemex.config.ApiConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Format checks for what the user types: report dates, PAN, Aadhaar and UPI ids. The one
 * validator of the app; Services.utilities holds an instance, and every check is also static.
 * A null value is never valid.
 */
public class InputValidator {

    /** Five letters, four digits, one letter, e.g. "ABCDE1234F". */
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    /** Twelve digits. */
    private static final Pattern AADHAAR = Pattern.compile("[0-9]{12}");
    /** A handle, "@", and the provider, e.g. "name@bank". */
    private static final Pattern UPI = Pattern.compile("[A-Za-z0-9._-]+@[A-Za-z0-9]+");

    /** A real calendar date written in ApiConfig.dateFormat ("dd-MM-yyyy"), e.g. "05-01-2020". */
    public static boolean isValidDate(String text) {
        // The length check comes first because parse stops at the end of the pattern and ignores
        // extra text. It also accepts one-digit fields, so "05-01-20201" and "5-1-2020" would
        // otherwise pass.
        if (text == null || text.length() != ApiConfig.dateFormat.length()) {
            return false;
        }
        // A new format on every call, because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
        // Non-lenient, so "31-02-2020" fails instead of rolling over into March.
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isValidPan(String text) {
        // matches() needs the whole text to fit, so lower case or surrounding spaces fail.
        return text != null && PAN.matcher(text).matches();
    }

    public static boolean isValidAadhaar(String text) {
        return text != null && AADHAAR.matcher(text).matches();
    }

    public static boolean isValidUpi(String text) {
        return text != null && UPI.matcher(text).matches();
    }
}
