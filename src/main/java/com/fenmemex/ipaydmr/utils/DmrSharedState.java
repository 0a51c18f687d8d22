package com.fenmemex.ipaydmr.utils;

import com.fenmemex.ipaydmr.model.RemitterProfile;
import com.fenmemex.ipaydmr.model.TransferResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holders shared by whatever reads or writes them; the lists are raw and
 * unsynchronized, so element types and thread use are up to callers.
 */
public abstract class DmrSharedState {
    public static List pendingList = new ArrayList<>();

    public static List recordList = new ArrayList<>();
    public static List resultList = new ArrayList<>();
    public static List errorList = new ArrayList<>();
    public static List messageList = new ArrayList<>();
    public static RemitterProfile commonData = new RemitterProfile();
    public static TransferResponse commonModel = new TransferResponse();
}
