/*
 * Builds a SavedCardOption from one d record and returns it in a list. Bank, token, phone and
 * card-bin fields are filled from the record. Additional charge and GST come from the shared
 * SdkConfigHolder.paymentOptions: the category from c() picks which option list is searched, and
 * the entry whose j() matches the bank code supplies the values. The returned list holds the
 * option only when G() is true, and is empty otherwise.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.CardBinInfo;
import com.payu.base.models.CardType;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.utils.CheckoutUtils;
import com.payu.checkoutpro.utils.SdkConfigHolder;
import com.payu.india.Model.QuickPay.d;
import com.payu.india.Model.i0;
import com.payu.india.Model.q0;
import com.payu.india.Model.w0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;
import kotlin.text.z;

public abstract class SavedCardConverter {
    /**
     * Returns a new list on each call. A null A(), or one that names no CardType constant, throws.
     * A card number shorter than six characters throws StringIndexOutOfBoundsException at the bin
     * step.
     */
    public static ArrayList<SavedCardOption> toSavedCardList(d cardV1) {
        SavedCardOption savedCardOption = new SavedCardOption();
        ArrayList<SavedCardOption> savedCardList = new ArrayList<>();
        String name = cardV1.C();
        // Split with limit 0 keeps every part. "BNK-512345XXXXXX6789" gives "BNK" and
        // "512345XXXXXX6789", so bank name and code become "BNK" and the card number becomes the
        // second part.
        List<String> split = name != null ? StringsKt.split(name, new String[]{"-"}, false, 0) : null;
        // Any other number of parts leaves the card number, bank name and bank code unset.
        if (split != null && split.size() == 2) {
            savedCardOption.setCardNumber(split.get(1));
            savedCardOption.setBankName(split.get(0));
            // The bank code repeats the first part; it is the value the fee loops below test each
            // entry's j() against.
            savedCardOption.setBankCode(split.get(0));
        }
        savedCardOption.setBankDown(cardV1.F());
        // Starts from a blank CardBinInfo whose card type, scheme and bin are set one by one on
        // the lines that follow.
        CardBinInfo info = new CardBinInfo(null, null, false, null, false, null, null, null, null, false, null, null, null, null, 16383, null);
        // Upper-casing with Locale.ROOT lets a lower-case mode such as "cc" match the constant CC
        // no matter what the device locale is. Text that names no constant throws
        // IllegalArgumentException.
        info.setCardType(CardType.valueOf(cardV1.A().toUpperCase(Locale.ROOT)));
        com.payu.checkoutpro.factory.HashFactory hashFactory = CheckoutUtils.hashFactory;
        info.setCardScheme(CheckoutUtils.getCardScheme(cardV1.z()));
        // The bin is the first six characters of the card number parsed above, so
        // "512345XXXXXX6789" gives "512345".
        info.setBinNumber(savedCardOption.getCardNumber().substring(0, 6));
        savedCardOption.setCardBinInfo(info);
        savedCardOption.setCardToken(cardV1.B());
        savedCardOption.setTokenTxn(cardV1.G());
        savedCardOption.setPaymentType(PaymentType.CARD);
        savedCardOption.setPhoneNumber(cardV1.D());
        savedCardOption.setPaymentMode(cardV1.A());
        // The literal "cc" is passed here whatever category c() holds, together with the bank name
        // taken from the split.
        savedCardOption.setOtherParams(CheckoutUtils.buildOtherParams("cc", savedCardOption.getBankName()));
        savedCardOption.setUserCredential(cardV1.E());
        String cardCategory = cardV1.c();
        // The category from c(), or an empty string when it is null, is tested against "CC" by z.B
        // with the flag true. A passing test picks CC and every other result picks DC. This choice
        // is separate from the CardType set from A() above.
        CardType cardType = z.B(cardCategory == null ? "" : cardCategory, "CC", true) ? CardType.CC : CardType.DC;
        switch (cardType) {
            case CC:
                // For CC the list from h() is searched. When the options or the list are null, an
                // empty list stands in, the loop does nothing, and charge and GST are never set.
                q0 paymentOptions = SdkConfigHolder.paymentOptions;
                ArrayList cards = paymentOptions != null ? paymentOptions.h() : null;
                if (cards == null) {
                    cards = new ArrayList();
                }
                int size = cards.size();
                int i = 0;
                // The loop does not stop at a match, so when several entries pass the bank-code
                // test, the last one's charge and GST are the ones kept.
                while (i < size) {
                    Object next = cards.get(i);
                    i++;
                    i0 card = (i0) next;
                    // An entry counts as a match when z.B accepts its j() against the bank code,
                    // with the same true flag as the category test.
                    if (z.B(card.j(), savedCardOption.getBankCode(), true)) {
                        String convertToDouble = card.i();
                        if (convertToDouble == null) {
                            convertToDouble = "";
                        }
                        Double n = StringsKt.toDoubleOrNull(convertToDouble);
                        savedCardOption.setAdditionalCharge(n != null ? n.doubleValue() : 0.0d);
                        q0 paymentOptions2 = SdkConfigHolder.paymentOptions;
                        w0 taxSpecification;
                        String convertToDouble2;
                        // CC takes the GST text from e() of the C() object. A null anywhere in
                        // that chain falls back to "", which gives 0.0 below.
                        if (paymentOptions2 == null || (taxSpecification = paymentOptions2.C()) == null || (convertToDouble2 = taxSpecification.e()) == null) {
                            convertToDouble2 = "";
                        }
                        Double n2 = StringsKt.toDoubleOrNull(convertToDouble2);
                        savedCardOption.setGstPercentageValue(n2 != null ? n2.doubleValue() : 0.0d);
                    }
                }
                break;
            case DC:
                q0 paymentOptions3 = SdkConfigHolder.paymentOptions;
                // DC searches the list from j() on the same options object; a null object or list
                // again leaves nothing to match.
                ArrayList cards2 = paymentOptions3 != null ? paymentOptions3.j() : null;
                if (cards2 == null) {
                    cards2 = new ArrayList();
                }
                int size2 = cards2.size();
                int i2 = 0;
                while (i2 < size2) {
                    Object next2 = cards2.get(i2);
                    i2++;
                    i0 card2 = (i0) next2;
                    if (z.B(card2.j(), savedCardOption.getBankCode(), true)) {
                        String convertToDouble3 = card2.i();
                        if (convertToDouble3 == null) {
                            convertToDouble3 = "";
                        }
                        Double n3 = StringsKt.toDoubleOrNull(convertToDouble3);
                        savedCardOption.setAdditionalCharge(n3 != null ? n3.doubleValue() : 0.0d);
                        q0 paymentOptions4 = SdkConfigHolder.paymentOptions;
                        w0 taxSpecification2;
                        String convertToDouble4;
                        // DC reads the GST text from g() rather than e(), with the same null
                        // fallback to "" and so to 0.0.
                        if (paymentOptions4 == null || (taxSpecification2 = paymentOptions4.C()) == null || (convertToDouble4 = taxSpecification2.g()) == null) {
                            convertToDouble4 = "";
                        }
                        Double n4 = StringsKt.toDoubleOrNull(convertToDouble4);
                        savedCardOption.setGstPercentageValue(n4 != null ? n4.doubleValue() : 0.0d);
                    }
                }
                break;
        }
        // The option is fully built and priced even when G() is false, but then it is left out and
        // the caller gets an empty list. The same G() value was stored as tokenTxn above.
        if (cardV1.G()) {
            savedCardList.add(savedCardOption);
        }
        return savedCardList;
    }
}
