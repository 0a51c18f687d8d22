package com.fenmemex.ipaydmr.model;

/**
 * Request body for adding a beneficiary, holding the remitter and the target account.
 */
public class BeneficiaryPayload {

    public String sessionId;
    public String txnRefNo;
    public Remitter remitter;
    public Beneficiary beneficiary;

    public void setTxnRefNo(String txnRefNo) {
        this.txnRefNo = txnRefNo;
    }

    public void setRemitter(Remitter remitter) {
        this.remitter = remitter;
    }

    public void setBeneficiary(Beneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public   static class Remitter {

        public String name;

        /**
         * Despite its name this setter writes the mobile field; setMobile below writes name, so
         * callers have to pass values to match.
         */
        public void setName(String mobile) {
            this.mobile = mobile;
        }

        public String mobile;

        public void setMobile(String name) {
            this.name = name;
        }

        public String remitterId;
        public void setRemitterId(String remitterId) {
            this.remitterId = remitterId;
        }

    }

    public static class Beneficiary {
        public String accountNumber;
        public String ifsc;

        public void setIfsc(String ifsc) {
            this.ifsc = ifsc;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }
    }
}
