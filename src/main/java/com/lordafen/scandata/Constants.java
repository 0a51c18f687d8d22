/*
 * Groups shared string and int values as static fields in a class that only constructs itself,
 * with the nested INTENTS class holding string keys the same way. Callers read the fields
 * statically; the INSTANCE objects carry no state of their own.
 */
package com.lordafen.scandata;

public final class Constants {
    public static final Constants INSTANCE = new Constants();
    public static String CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO";
    public static String CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static String CUSTOM_ACTION_CAPTURE_FACE = "in.gov.uidai.rdservice.face.CAPTURE";
    /**
     * These static fields are not final, so any code can reassign them for every later reader.
     */
    public static int CAPTURE_DATA_REQUEST = 11204;

    private Constants() {}

    public static final class INTENTS {
        public static final INTENTS INSTANCE = new INTENTS();
        public static String CAPTURE_DATA_STATUS = "captureDataStatus";
        public static String CAPTURE_DATA = "captureData";
        public static String DEVICE_LIST = "deviceList";
        public static String TXN_ID = "txnId";
        public static String CAPTURE_TYPE = "captureType";

        private INTENTS() {}
    }
}
