package com.payu.commonui;

/**
 * Static references to the IDs defined in this module's resources.
 */
public abstract class CommonUiIds {

    /**
     * Resource IDs are non-final fields, so they are read at run time, not inlined where used.
     */
    public static /* non-final */ int com_google_android_gms_fonts_certs = 2130903045;

    public static /* non-final */ int com_google_android_gms_fonts_certs_dev = 2130903046;

    public static /* non-final */ int com_google_android_gms_fonts_certs_prod = 2130903047;

    /**
     * These values must match the IDs generated for this module's resources.
     */
    public static /* non-final */ int userCancellationFeedback = 2130903066;

}
