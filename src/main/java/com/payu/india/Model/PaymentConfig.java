/*
 * Holds boolean flags for payment options (EMI, net banking, UPI, wallet, saved cards, offers,
 * cash, VPA, COD, recurring, quick pay) and three lists (card tokens, banks and tokens), and
 * carries them between Android components as a Parcelable. Setters and getters read and write the
 * public fields directly. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, because a Parcel is read back by position and one shifted field would misread every
 * field after it.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class includes the getters to check certain payment services or capabilities
 */

public class PaymentConfig implements Parcelable {

    public boolean isEmi;
    public boolean isNetBanking;
    public boolean isUpi;
    public boolean isWallet;
    public boolean isSaveCard;
    /**
     * Written with writeStringList and rebuilt with createStringArrayList, so this list is
     * expected to hold Strings.
     */
    public ArrayList cardTokens;
    public boolean isOffers;
    public boolean isCash;
    public boolean isVpa;
    public boolean isCod;
    public boolean isRecurring;
    /**
     * Written as a typed list and rebuilt with BankCardInfo.CREATOR, so its elements are expected
     * to be BankCardInfo objects.
     */
    public ArrayList bankList;
    public ArrayList tokenList;
    public boolean isQuickPay;

    public void setBankList(ArrayList bankList) {
        this.bankList = bankList;
    }

    public void setTokenList(ArrayList tokenList) {
        this.tokenList = tokenList;
    }

    public ArrayList getCardTokens() {
        return cardTokens;
    }

    public ArrayList getBankList() {
        return bankList;
    }

    public ArrayList getTokenList() {
        return tokenList;
    }

    public boolean isEmi() {
        return isEmi;
    }


    public boolean isOffers() {
        return isOffers;
    }

    public boolean isSaveCard() {
        return isSaveCard;
    }

    public boolean isUpi() {
        return isUpi;


    }

    public boolean isWallet() {
        return isWallet;
    }


    public boolean isCash() {
        return isCash;


    }

    public boolean isQuickPay() {
        return isQuickPay;
    }


    public boolean isVpa() {
        return isVpa;
    }

    public boolean isNetBanking() {
        return isNetBanking;
    }

    public void setEmi(boolean toSet) {
        isEmi = toSet;
    }

    public void setRecurring(boolean toSet) {
        isRecurring = toSet;
    }

    public void setOffers(boolean toSet) {
        isOffers = toSet;
    }

    public void setSaveCard(boolean toSet) {
        isSaveCard = toSet;
    }

    public void setUpi(boolean toSet) {
        isUpi = toSet;
    }

    public void setWallet(boolean toSet) {
        isWallet = toSet;
    }

    /**
     * isCod and isRecurring have setters here but no getters; their values still go into the
     * parcel.
     */
    public void setCod(boolean toSet) {
        isCod = toSet;
    }

    public void setCash(boolean toSet) {
        isCash = toSet;
    }

    public void setQuickPay(boolean toSet) {
        isQuickPay = toSet;
    }

    public void setVpa(boolean toSet) {
        isVpa = toSet;
    }

    public void setNetBanking(boolean toSet) {
        isNetBanking = toSet;
    }

    public void setCardTokens(ArrayList cardTokens) {
        this.cardTokens = cardTokens;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte: isEmi true becomes 1 and false becomes 0, and the
        // constructor turns any non-zero byte back into true.
        dest.writeByte((byte) (isEmi ? 1 : 0));
        dest.writeByte((byte) (isNetBanking ? 1 : 0));
        dest.writeByte((byte) (isUpi ? 1 : 0));
        dest.writeByte((byte) (isWallet ? 1 : 0));
        dest.writeByte((byte) (isSaveCard ? 1 : 0));
        // A null list is written as a null marker and createStringArrayList returns null for it,
        // so null and empty lists stay distinct after the round trip.
        dest.writeStringList(cardTokens);
        dest.writeByte((byte) (isOffers ? 1 : 0));
        dest.writeByte((byte) (isCash ? 1 : 0));
        dest.writeByte((byte) (isVpa ? 1 : 0));
        dest.writeByte((byte) (isCod ? 1 : 0));
        dest.writeByte((byte) (isRecurring ? 1 : 0));
        dest.writeTypedList(bankList);
        dest.writeStringList(tokenList);
        dest.writeByte((byte) (isQuickPay ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same position in both methods.
     */
    public PaymentConfig(Parcel in) {
        isEmi = in.readByte() != 0;
        isNetBanking = in.readByte() != 0;
        isUpi = in.readByte() != 0;
        isWallet = in.readByte() != 0;
        isSaveCard = in.readByte() != 0;
        cardTokens = in.createStringArrayList();
        isOffers = in.readByte() != 0;
        isCash = in.readByte() != 0;
        isVpa = in.readByte() != 0;
        isCod = in.readByte() != 0;
        isRecurring = in.readByte() != 0;
        // BankCardInfo.CREATOR rebuilds each bank entry, which reads bankCode, bankName, issuerUrl
        // and cardNumber in that order.
        bankList = in.createTypedArrayList(BankCardInfo.CREATOR);
        tokenList = in.createStringArrayList();
        isQuickPay = in.readByte() != 0;
    }

    public PaymentConfig() {

    }

    /**
     * Lets Parcel and Intent extras rebuild a PaymentConfig through the Parcel constructor;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<PaymentConfig> CREATOR = new Creator<PaymentConfig>() {
        @Override
        public PaymentConfig createFromParcel(Parcel in) {
            return new PaymentConfig(in);
        }

        @Override
        public PaymentConfig[] newArray(int size) {
            return new PaymentConfig[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
