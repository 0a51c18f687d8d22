/*
 * Collects the payment methods and related details offered for one transaction, such as saved
 * cards, net banking, EMI, wallets, UPI, prepaid and cash cards, offers, rewards, coupons and ads,
 * into a single Parcelable holder with plain getters and setters. The has* methods answer
 * availability questions. Most of them test that a list is non-null and non-empty or that an
 * object is non-null, while some scan paymentOptionList or prepaidCards for an OptionGroup with a
 * given code, ignoring case. writeToParcel and the Parcel constructor walk the fields in one
 * shared order, and a few fields are left out of the Parcel.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.QuickPay.QuickPayOffer;
import com.payu.india.Model.QuickPay.QuickPayOfferItem;
import com.payu.india.Model.adsinformation.AdsInformation;
import com.payu.india.Model.binBaseDetails.BinBaseDetails;
import com.payu.india.Model.validateOffer.ValidateOfferResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PaymentOptions implements Parcelable {

    public static final Creator<PaymentOptions> CREATOR = new Creator<PaymentOptions>() {

        @Override
        public PaymentOptions createFromParcel(Parcel in) {
            return new PaymentOptions(in);
        }

        @Override
        public PaymentOptions[] newArray(int size) {
            return new PaymentOptions[size];
        }
    };
    /**
     * Lists are raw ArrayLists, and each one's element type is fixed only by the CREATOR the
     * Parcel constructor reads it with. For example, savedCards uses SavedCard; netBanking,
     * cardList, emiList, wallets and emiBanks use PaymentItem; and most of the rest use
     * OptionGroup. Entries must be of that type to come back from a Parcel.
     */
    public ArrayList savedCards;
    public ArrayList cardList;
    public ArrayList netBanking;
    public ArrayList upiList;
    public ArrayList cashbackList;
    public ArrayList emiList;
    public ArrayList emiBanks;
    public ArrayList wallets;
    public ArrayList prepaidCards;
    public ArrayList cashCards;
    public ArrayList emiCards;
    public ArrayList netBankingOptions;
    public ArrayList netBankingList;
    public ArrayList bankList;
    public ArrayList emiOptions;
    public ArrayList bankRewards;
    /**
     * Parcelled with writeParcelable and read with PaymentPostData's class loader, so it comes
     * back as a PaymentPostData.
     */
    public PaymentPostData postData;
    public ArrayList offers;
    public ArrayList offerList;
    public ArrayList rewardsList;
    public ArrayList emiPlans;
    /**
     * Not written to the Parcel, so an instance rebuilt from one has json set to null.
     */
    public JSONObject json;
    public PaymentOption2 bankDetails;
    public PaymentMethod paymentMethod;
    public ArrayList cardItems;
    public PaymentMeta paymentMeta;

    public ListResponse cardInfo;

    public TransactionDetails2 paymentInfo;

    public BankOption2 emiInfo;
    /**
     * Read back with readHashMap, which uses ExtraParam's class loader to resolve parcelled value
     * classes.
     */
    public HashMap extraParams;
    /**
     * Not parcelled, so hasDefaultOption returns false on an instance rebuilt from a Parcel.
     */
    public OptionGroup defaultOption;
    public ArrayList ccList;
    public ArrayList bankNames;
    public ArrayList paymentOptionList;
    public UserInfo userInfo;
    public ResponseStatus emandateDetails;
    public TransactionInfo accountInfo;

    public ValidateOfferResponse validateOffer;
    /**
     * savedCardTokens and upiTokens are plain string lists, written with writeStringList and read
     * with createStringArrayList.
     */
    public ArrayList savedCardTokens;
    public ArrayList upiTokens;
    public OptionsResult walletInfo;

    /**
     * Both flags default to false and are parcelled as single bytes after all lists and objects
     * except binDetails.
     */
    public boolean cashbackAvailable;
    public boolean emandateEnabled;

    /**
     * emiDetails, cardDetails, walletDetails and upiDetails are not parcelled. After a round trip
     * all four are null, and hasEmiDetails, hasCardDetails, hasWalletDetails and hasUpiDetails
     * return false.
     */
    public OptionsResponse emiDetails;


    public OptionsResponse cardDetails;

    public OptionsResponse walletDetails;

    public OptionsResponse upiDetails;

    public AdsInformation adsInfo;

    public ArrayList adsList;
    public ArrayList coupons;

    public BinBaseDetails binDetails;

    public ResponseStatus getEmandateDetails() {
        return emandateDetails;
    }

    public void setBankList(ArrayList bankList) {
        this.bankList = bankList;
    }

    public ArrayList getPaymentOptionList() {
        return paymentOptionList;
    }

    public void setPrepaidCards(ArrayList prepaidCards) {
        this.prepaidCards = prepaidCards;
    }


    public TransactionDetails2 getPaymentInfo() {
        return paymentInfo;
    }

    public void setAccountInfo(TransactionInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setEmiOptions(ArrayList emiOptions) {
        this.emiOptions = emiOptions;
    }

    public OptionsResponse getCardDetails() {
        return cardDetails;
    }

    public void setNetBankingList(ArrayList netBankingList) {
        this.netBankingList = netBankingList;
    }

    public ArrayList getSavedCardTokens() {
        return savedCardTokens;
    }

    public void setEmiPlans(ArrayList emiPlans) {
        this.emiPlans = emiPlans;
    }


    public ArrayList getUpiTokens() {
        return upiTokens;
    }

    public void setDefaultOption(OptionGroup defaultOption) {
        this.defaultOption = defaultOption;
    }


    public ValidateOfferResponse getValidateOffer() {
        return validateOffer;
    }


    /**
     * Returns a boxed Boolean that is true only for a non-null list with at least one entry; an
     * empty list gives false, just like null.
     */
    public Boolean hasCoupons() {
        return this.coupons != null && this.coupons.size() > 0;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public Boolean hasCardList() {
        return this.cardList != null && this.cardList.size() > 0;
    }

    public void setOfferList(ArrayList offerList) {
        this.offerList = offerList;
    }

    public Boolean hasWallets() {
        return this.wallets != null && this.wallets.size() > 0;
    }

    public void setPostData(PaymentPostData postData) {
        this.postData = postData;
    }

    public Boolean hasEmiCards() {
        return this.emiCards != null && this.emiCards.size() > 0;
    }

    public void setOffers(ArrayList offers) {
        this.offers = offers;
    }

    /**
     * Uses the same non-null, non-empty test as the other list checks, but returns a primitive
     * boolean.
     */
    public boolean hasAds() {
        return adsList != null && !adsList.isEmpty();
    }

    /**
     * Stores into rewardsList, which is the field getRewards returns and both hasRewards and
     * hasRewardItems test.
     */
    public void setRewards(ArrayList rewardsList) {
        this.rewardsList = rewardsList;
    }

    public Boolean hasCashCards() {
        return this.cashCards != null && this.cashCards.size() > 0;
    }

    public void setEmandateDetails(ResponseStatus emandateDetails) {
        this.emandateDetails = emandateDetails;
    }

    /**
     * Walks paymentOptionList and stops at the first OptionGroup whose code equals CCSI, ignoring
     * case; for example, codes NB then ccsi return true on the second entry. Each entry is cast to
     * OptionGroup and its getCode() is dereferenced, so every entry checked must be an OptionGroup
     * with a non-null code.
     */
    public Boolean hasCreditCards() {
        if (paymentOptionList != null) {
            for (Object options : paymentOptionList) {
                // A match returns immediately, so later entries are neither checked nor cast.
                if (((OptionGroup) options).getCode().equalsIgnoreCase("CCSI")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPaymentOptionList(ArrayList paymentOptionList) {
        this.paymentOptionList = paymentOptionList;
    }

    public Boolean hasEmiList() {
        return this.emiList != null && this.emiList.size() > 0;
    }

    public void setPaymentInfo(TransactionDetails2 paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public Boolean hasNetBankingOptions() {
        return this.netBankingOptions != null && this.netBankingOptions.size() > 0;
    }

    public void setCardItems(ArrayList cardItems) {
        this.cardItems = cardItems;
    }

    /**
     * Runs the same scan as hasCreditCards, but either of two codes matches, ignoring case; for
     * example, a list whose only code is dcsi returns true.
     */
    public Boolean hasDebitCards() {
        if (paymentOptionList != null) {
            for (Object options : paymentOptionList) {
                if (((OptionGroup) options).getCode().equalsIgnoreCase("DCSI") || ((OptionGroup) options).getCode().equalsIgnoreCase("HDFCDCSI")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCardDetails(OptionsResponse cardDetails) {
        this.cardDetails = cardDetails;
    }

    public Boolean hasCcList() {
        return this.ccList != null && this.ccList.size() > 0;
    }

    public void setSavedCardTokens(ArrayList savedCardTokens) {
        this.savedCardTokens = savedCardTokens;
    }

    /**
     * Tests only for a non-null object, not for any content inside it.
     */
    public Boolean hasEmiDetails() {
        return this.emiDetails != null;
    }

    public void setUpiTokens(ArrayList upiTokens) {
        this.upiTokens = upiTokens;
    }

    public Boolean hasUpiDetails() {
        return this.upiDetails != null;
    }

    public void setValidateOffer(ValidateOfferResponse validateOffer) {
        this.validateOffer = validateOffer;
    }

    public Boolean hasWalletDetails() {
        return walletDetails != null;
    }

    public Boolean hasPaymentMethod() {
        return paymentMethod != null;
    }

    public Boolean hasRewards() {
        return this.rewardsList != null && this.rewardsList.size() > 0;
    }

    public Boolean hasEmiOptions() {
        return this.emiOptions != null && this.emiOptions.size() > 0;
    }

    public Boolean hasNetBanking() {
        return this.netBankingList != null && this.netBankingList.size() > 0;
    }

    public Boolean hasDefaultOption() {
        return this.defaultOption != null;
    }

    /**
     * Performs the same test on rewardsList as hasRewards, so the two always agree.
     */
    public Boolean hasRewardItems() {
        return this.rewardsList != null && this.rewardsList.size() > 0;
    }

    /**
     * Scans prepaidCards rather than paymentOptionList. A null or empty list returns false at
     * once; otherwise the first OptionGroup whose code matches, ignoring case, returns true.
     */
    public Boolean hasSodexo() {
        if (this.prepaidCards != null && !this.prepaidCards.isEmpty()) {
            for (Object card : this.prepaidCards) {
                if (((OptionGroup) card).getCode().equalsIgnoreCase("SODEXO")) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList getCoupons() {
        return coupons;
    }

    /**
     * Runs the same scan as hasCreditCards with the code UPISI.
     */
    public Boolean hasUpiOptions() {
        if (paymentOptionList != null) {
            for (Object options : paymentOptionList) {
                if (((OptionGroup) options).getCode().equalsIgnoreCase("UPISI")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same scan as hasCreditCards with the code INTENTSI.
     */
    public Boolean hasIntentOptions() {
        if (paymentOptionList != null) {
            for (Object options : paymentOptionList) {
                if (((OptionGroup) options).getCode().equalsIgnoreCase("INTENTSI")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads fields strictly in the order writeToParcel writes them, reading each list through the
     * CREATOR that matches its written element type. Adding, removing or moving a field on one
     * side without the other shifts every later read. A list written as null comes back null from
     * createTypedArrayList.
     */
    public PaymentOptions(Parcel in) {
        savedCards = in.createTypedArrayList(SavedCard.CREATOR);
        netBanking = in.createTypedArrayList(PaymentItem.CREATOR);
        cardList = in.createTypedArrayList(PaymentItem.CREATOR);
        emiList = in.createTypedArrayList(PaymentItem.CREATOR);
        wallets = in.createTypedArrayList(PaymentItem.CREATOR);
        emiBanks = in.createTypedArrayList(PaymentItem.CREATOR);
        // From here most lists are rebuilt as OptionGroup, the type the code-scanning has* methods
        // cast to.
        cashCards = in.createTypedArrayList(OptionGroup.CREATOR);
        netBankingOptions = in.createTypedArrayList(OptionGroup.CREATOR);
        netBankingList = in.createTypedArrayList(OptionGroup.CREATOR);
        emiCards = in.createTypedArrayList(OptionGroup.CREATOR);
        upiList = in.createTypedArrayList(OptionGroup.CREATOR);
        cashbackList = in.createTypedArrayList(OptionGroup.CREATOR);
        bankRewards = in.createTypedArrayList(OptionGroup.CREATOR);
        bankList = in.createTypedArrayList(OptionGroup.CREATOR);
        prepaidCards = in.createTypedArrayList(OptionGroup.CREATOR);
        // Single objects use readParcelable with their own class loader, and each reads back null
        // if null was written.
        postData = in.readParcelable(PaymentPostData.class.getClassLoader());
        bankDetails = in.readParcelable(PaymentOption2.class.getClassLoader());
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        cardInfo = in.readParcelable(ListResponse.class.getClassLoader());
        paymentInfo = in.readParcelable(TransactionDetails2.class.getClassLoader());
        emiInfo = in.readParcelable(BankOption2.class.getClassLoader());
        // cardItems entries come back as ItemDetail objects.
        cardItems = in.createTypedArrayList(ItemDetail.CREATOR);
        emiPlans = in.createTypedArrayList(BankOption2.CREATOR);
        paymentMeta = in.readParcelable(PaymentMeta.class.getClassLoader());
        extraParams = in.readHashMap(ExtraParam.class.getClassLoader());
        ccList = in.createTypedArrayList(CcOption.CREATOR);
        paymentOptionList = in.createTypedArrayList(OptionGroup.CREATOR);
        rewardsList = in.createTypedArrayList(OptionGroup.CREATOR);
        bankNames = in.createStringArrayList();
        emiOptions = in.createTypedArrayList(OptionGroup.CREATOR);
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        emandateDetails = in.readParcelable(ResponseStatus.class.getClassLoader());
        accountInfo = in.readParcelable(TransactionInfo.class.getClassLoader());
        savedCardTokens = in.createStringArrayList();
        upiTokens = in.createStringArrayList();
        walletInfo = in.readParcelable(OptionsResult.class.getClassLoader());
        validateOffer = in.readParcelable(ValidateOfferResponse.class.getClassLoader());
        adsInfo = in.readParcelable(AdsInformation.class.getClassLoader());
        // coupons come back as TransactionResponse, offers as QuickPayOffer, and offerList as
        // QuickPayOfferItem.
        coupons = in.createTypedArrayList(TransactionResponse.CREATOR);
        offers = in.createTypedArrayList(QuickPayOffer.CREATOR);
        offerList = in.createTypedArrayList(QuickPayOfferItem.CREATOR);
        adsList = in.createTypedArrayList(OptionGroup.CREATOR);
        // Any nonzero byte reads as true; writeToParcel stores 1 for true and 0 for false.
        cashbackAvailable = in.readByte() != 0;
        emandateEnabled = in.readByte() != 0;
        // binDetails is the last value on both sides, so a new field appended after it on both
        // sides leaves every earlier position unchanged.
        binDetails = in.readParcelable(BinBaseDetails.class.getClassLoader());
    }


    public ArrayList getWallets() {
        return wallets;
    }

    public Boolean hasCardDetails() {
        return this.cardDetails != null;
    }

    public ArrayList getEmiCards() {
        return emiCards;
    }

    public boolean isCashbackAvailable() {
        return cashbackAvailable;
    }

    public ArrayList getCardList() {
        return cardList;
    }

    public boolean isEmandateEnabled() {
        return emandateEnabled;
    }

    public ArrayList getAdsList() {
        return adsList;
    }

    public ArrayList getCashCards() {
        return cashCards;
    }

    public void setCoupons(ArrayList coupons) {
        this.coupons = coupons;
    }

    public ArrayList getEmiList() {
        return emiList;
    }

    public void setWallets(ArrayList wallets) {
        this.wallets = wallets;
    }

    public ArrayList getNetBankingOptions() {
        return netBankingOptions;
    }

    public void setEmiCards(ArrayList emiCards) {
        this.emiCards = emiCards;
    }

    public void setCardList(ArrayList cardList) {
        this.cardList = cardList;
    }

    public void setAdsList(ArrayList adsList) {
        this.adsList = adsList;
    }

    public void setCashCards(ArrayList cashCards) {
        this.cashCards = cashCards;
    }

    public void setEmiList(ArrayList emiList) {
        this.emiList = emiList;
    }

    public void setNetBankingOptions(ArrayList netBankingOptions) {
        this.netBankingOptions = netBankingOptions;
    }

    public ArrayList getBankNames() {
        return bankNames;
    }

    public void setBankNames(ArrayList bankNames) {
        this.bankNames = bankNames;
    }

    public void setCcList(ArrayList ccList) {
        this.ccList = ccList;
    }

    public ArrayList getCcList() {
        return ccList;
    }


    /**
     * walletInfo is parcelled as an OptionsResult, unlike walletDetails.
     */
    public OptionsResult getWalletInfo() {
        return this.walletInfo;
    }

    public void setWalletInfo(OptionsResult walletInfo) {
        this.walletInfo = walletInfo;
    }

    public OptionsResponse getEmiDetails() {
        return this.emiDetails;
    }

    /**
     * Sets emiDetails, not the separate emiInfo field, despite the parameter's name.
     */
    public void setEmiDetails(OptionsResponse emiInfo) {
        this.emiDetails = emiInfo;
    }

    public void setUpiDetails(OptionsResponse upiInfo) {
        this.upiDetails = upiInfo;
    }

    public OptionsResponse getUpiDetails() {
        return this.upiDetails;
    }

    /**
     * Sets walletDetails; the walletInfo field is a different OptionsResult, set through
     * setWalletInfo.
     */
    public void setWalletDetails(OptionsResponse walletInfo) {
        this.walletDetails = walletInfo;
    }

    public OptionsResponse getWalletDetails() {
        return this.walletDetails;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public PaymentMethod getPaymentMethod() {
        return this.paymentMethod;
    }

    public ArrayList getPrepaidCards() {
        return prepaidCards;
    }

    public TransactionInfo getAccountInfo() {
        return accountInfo;
    }

    public ArrayList getEmiOptions() {
        return emiOptions;
    }

    public ArrayList getNetBankingList() {
        return netBankingList;
    }

    public JSONObject getJson() {
        return json;
    }

    public ArrayList getOfferList() {
        return offerList;
    }

    public PaymentPostData getPostData() {
        return postData;
    }

    public ArrayList getOffers() {
        return offers;
    }


    public ArrayList getRewards() {
        return rewardsList;
    }

    public void setEmandateEnabled(boolean emandateEnabled) {
        this.emandateEnabled = emandateEnabled;
    }


    public void setCashbackAvailable(boolean cashbackAvailable) {
        this.cashbackAvailable = cashbackAvailable;
    }


    public void setUpiList(ArrayList upiList) {
        this.upiList = upiList;
    }

    public void setCashbackList(ArrayList cashbackList) {
        this.cashbackList = cashbackList;
    }

    /**
     * The order of the writes here is the contract the Parcel constructor reads against; the flags
     * argument is passed on to each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(savedCards);
        dest.writeTypedList(netBanking);
        dest.writeTypedList(cardList);
        dest.writeTypedList(emiList);
        dest.writeTypedList(wallets);
        dest.writeTypedList(emiBanks);
        dest.writeTypedList(cashCards);
        dest.writeTypedList(netBankingOptions);
        dest.writeTypedList(netBankingList);
        dest.writeTypedList(emiCards);
        dest.writeTypedList(upiList);
        dest.writeTypedList(cashbackList);
        dest.writeTypedList(bankRewards);
        dest.writeTypedList(bankList);
        dest.writeTypedList(prepaidCards);
        dest.writeParcelable(postData, flags);
        dest.writeParcelable(bankDetails, flags);
        dest.writeParcelable(paymentMethod, flags);
        dest.writeParcelable(cardInfo, flags);
        dest.writeParcelable(paymentInfo, flags);
        dest.writeParcelable(emiInfo, flags);
        dest.writeTypedList(cardItems);
        dest.writeTypedList(emiPlans);
        dest.writeParcelable(paymentMeta, flags);
        // writeMap writes each key and value through writeValue, which throws a RuntimeException
        // for types a Parcel cannot hold.
        dest.writeMap(extraParams);
        dest.writeTypedList(ccList);
        dest.writeTypedList(paymentOptionList);
        dest.writeTypedList(rewardsList);
        // bankNames goes out as a string list and is read back with createStringArrayList.
        dest.writeStringList(bankNames);
        dest.writeTypedList(emiOptions);
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(emandateDetails, flags);
        dest.writeParcelable(accountInfo, flags);
        dest.writeStringList(savedCardTokens);
        dest.writeStringList(upiTokens);
        dest.writeParcelable(walletInfo, flags);
        dest.writeParcelable(validateOffer, flags);
        dest.writeParcelable(adsInfo, flags);
        dest.writeTypedList(coupons);
        dest.writeTypedList(offers);
        dest.writeTypedList(offerList);
        dest.writeTypedList(adsList);
        dest.writeByte((byte) (cashbackAvailable ? 1 : 0));
        dest.writeByte((byte) (emandateEnabled ? 1 : 0));
        dest.writeParcelable(binDetails, flags);
    }

    /**
     * Leaves every reference null and both flags false; fill it through the setters or the public
     * fields.
     */
    public PaymentOptions() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

}
