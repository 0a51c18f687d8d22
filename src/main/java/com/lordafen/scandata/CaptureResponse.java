package com.lordafen.scandata;

/**
 * A fingerprint device's capture answer (the RD service's PID XML), as CaptureResponseParser reads
 * it: the Resp attributes, and on success the session key, HMAC and PID data.
 */
public class CaptureResponse {
    /**
     * Every field keeps the attribute text as it is, so counts and scores stay strings. The
     * capture screen treats errCode "0" as success.
     */
    public String errCode;
    public String errInfo;
    public String fCount;
    public String fType;
    public String iCount;
    public String pCount;
    public String pType;
    public String mc;
    public String mi;
    public String dc;
    public String iType;
    public String nmPoints;
    public String qScore;
    public String ci;
    public String sessionKey;
    public String hmac;
    public String PidDatatype;
    public String Piddata;
    public String srno;
    public String raw;
}
