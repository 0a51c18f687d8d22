/*
 * Groups a session id, a transaction reference, one remitter and one beneficiary into an object
 * built through setters. The two nested classes are static, so each can be created and filled on
 * its own before it is attached with setRemitter or setBeneficiary. Every value is a String, and
 * no setter checks or converts its input.
 */
package com.fenmemex.ipaydmr.model;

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

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String mobile;

        public void setName(String name) {
            this.name = name;
        }

        public String remitterId;
        public void setRemitterId(String remitterId) {
            this.remitterId = remitterId;
        }

        /**
         * total, consumed and remaining are separate strings and nothing here computes one from
         * the others, so setting one leaves the other two unchanged.
         */
        public String total;
        public String consumed;
        public String remaining;

        public void setTotal(String total) {
            this.total = total;
        }

        public void setConsumed(String consumed) {
            this.consumed = consumed;
        }

        public void setRemaining(String remaining) {
            this.remaining = remaining;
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

        /**
         * imps and neft are independent strings, and this class does not require either of them to
         * be set.
         */
        public String imps;
        public String neft;

        public void setImps(String imps) {
            this.imps = imps;
        }

        public void setNeft(String neft) {
            this.neft = neft;
        }
    }
}
