/*
 * Holds process-wide static lists and two model objects that any class can read or replace, so
 * every screen using them sees the same instances.
 */
package com.fenmemex.ipaydmr.utils;

import com.fenmemex.ipaydmr.model.Bank;
import com.fenmemex.ipaydmr.model.BeneficiaryAccount;
import com.fenmemex.ipaydmr.model.BeneficiaryPayload;
import com.fenmemex.ipaydmr.model.DmrFieldRule;
import com.fenmemex.ipaydmr.model.RemitterProfile;
import com.fenmemex.ipaydmr.model.TransactionStatus;
import com.fenmemex.ipaydmr.model.TransferResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holders shared by whatever reads or writes them; the lists are unsynchronized, so
 * thread use is up to callers.
 */
public abstract class DmrSharedState {
    public static List<BeneficiaryAccount> pendingList = new ArrayList<>();

    public static List<BeneficiaryPayload> recordList = new ArrayList<>();
    public static List<DmrFieldRule> resultList = new ArrayList<>();
    public static List<Bank> errorList = new ArrayList<>();
    public static List<TransactionStatus> messageList = new ArrayList<>();
    /**
     * Both objects are built when the class loads, so they stay non-null unless a caller assigns
     * null; neither field is final.
     */
    public static RemitterProfile commonData = new RemitterProfile();
    public static TransferResponse commonModel = new TransferResponse();
}
