/*
 * Turns JSON responses from payment APIs into the SDK's model objects: card BIN details,
 * convenience-fee combinations and offer-validation results. Callers pass in a parsed JSONObject
 * and a model object, and the parse methods fill that object through its setters. The exceptions
 * are parseConvenienceFeeCombinations, parseOffers and parseOffer, which build and return new
 * objects. The fee and offer parsers call each other, so one offer or combination layout is read
 * the same way everywhere. No state is kept between calls.
 */
package com.payu.india.Payu.v2ApiResponseParser;

import android.util.Log;

import com.payu.india.Model.BankDetails;
import com.payu.india.Model.ParcelableHolder;
import com.payu.india.Model.PaymentOption2;
import com.payu.india.Model.PaymentResponse;
import com.payu.india.Model.fetchConvenienceFee.ConvenienceFeeData;
import com.payu.india.Model.fetchConvenienceFee.ConvenienceFeeItem;
import com.payu.india.Model.fetchConvenienceFee.ConvenienceFeeMap;
import com.payu.india.Model.validateOffer.ValidateOfferResponse;
import com.payu.india.Model.validateOffer.ValidateOfferSku;
import com.payu.india.Payu.PayuJsonUtils;
import com.payu.paymentparamhelper.SkuDetail;
import com.payu.paymentparamhelper.SkuDiscountDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2ApiResponseParser {
  /**
   * Every field comes from the nested "bins_data" object. getJSONObject and getString throw
   * JSONException when "bins_data", "issuing_bank", "bin", "category", "card_type" or
   * "is_domestic" is missing, and the option may already be partly filled when that happens. The
   * optional fields fall back to org.json defaults: 0 for optInt, "" for optString and false for
   * optBoolean.
   */
  public void parseBinDetails(JSONObject binDetailsJSON, PaymentOption2 binDetailsPaymentOption)
      throws JSONException {
    JSONObject binData = binDetailsJSON.getJSONObject("bins_data");
    JSONObject convenienceFeeData = binData.optJSONObject("convenienceFeeData");
    binDetailsPaymentOption.setName(binData.getString("issuing_bank"));
    binDetailsPaymentOption.setAlias(binData.getString("bin"));
    String category = binData.getString("category");
    String code;
    // Only the category "debitcard" maps to "DC", in any letter case, so "DebitCard" gives "DC".
    // Any other value, such as "creditcard", gives "CC".
    if (category.equalsIgnoreCase("debitcard")) code = "DC";
    else code = "CC";
    binDetailsPaymentOption.setCode(code);
    binDetailsPaymentOption.setDisplayName(binData.getString("card_type"));
    // Each integer flag counts as true only when it equals 1. A missing key gives optInt's 0 and
    // so false.
    binDetailsPaymentOption.setDebitCard(binData.optInt("is_zero_redirect_supported") == 1);
    binDetailsPaymentOption.setEmiAvailable(binData.optInt("is_otp_on_the_fly") == 1);
    // contentEquals("1") works for both a JSON string "1" and a number 1, because optString turns
    // numbers into text.
    binDetailsPaymentOption.setCreditCard(binData.optString("is_atmpin_card").contentEquals("1"));
    binDetailsPaymentOption.setNetBanking(binData.optInt("is_si_supported") == 1);
    binDetailsPaymentOption.setIssuerId(binData.optString("pgId"));
    binDetailsPaymentOption.setCategory(binData.optString("ibiboCode"));
    binDetailsPaymentOption.setActive(binData.getString("is_domestic").contentEquals("1"));
    // The convenience-fee values are copied only when the object is present. Inside it, missing
    // amounts default to the string "0".
    if (convenienceFeeData != null) {
      binDetailsPaymentOption.setLogoUrl(convenienceFeeData.optString("convenienceFee", "0"));
      binDetailsPaymentOption.setIconUrl(convenienceFeeData.optString("gst", "0"));
      binDetailsPaymentOption.setPrimary(convenienceFeeData.optBoolean("binLevel"));
    }
  }

  /**
   * Returns null when the input or its "combinations" object is missing. A present but empty
   * "combinations" gives an empty map. The map is keyed by each combination's key.
   */
  public HashMap<String, ConvenienceFeeData> parseConvenienceFeeCombinations(JSONObject combinationsJSON) {

    if (combinationsJSON != null) {
      JSONObject combinations = combinationsJSON.optJSONObject("combinations");
      if (combinations != null) {
        Iterator<String> keyIterator = combinations.keys();
        HashMap<String, ConvenienceFeeData> feeDataHashMap = new HashMap<>();
        // The request-level UUID is read once and copied into every combination's data.
        String responseUUID = combinationsJSON.optString("requestUUID");

        while (keyIterator.hasNext()) {
          String key = keyIterator.next();
          JSONObject eachCombination = combinations.optJSONObject(key);
          // Entries whose value is not a JSON object are skipped and left out of the map.
          if (eachCombination != null) {
            JSONArray charges = eachCombination.optJSONArray("charges");
            String combinationUUID = eachCombination.optString("combinationUUID");
            ConvenienceFeeData convenienceFeeData = new ConvenienceFeeData();
            convenienceFeeData.setMessage(key);
            convenienceFeeData.setStatus(combinationUUID);
            convenienceFeeData.setResponseCode(responseUUID);
            List<ConvenienceFeeItem> convenienceFeeItemList = new ArrayList<>();

            // A combination without a "charges" array is kept with no fee items.
            for (int i = 0; charges != null && i < charges.length(); i++) {
              JSONObject eachCharge = charges.optJSONObject(i);
              ConvenienceFeeItem convenienceFeeItem = new ConvenienceFeeItem();
              convenienceFeeItem.setCode(eachCharge.optString("chargeUUID"));
              convenienceFeeItem.setLabel(eachCharge.optString("chargeName"));
              // optDouble yields NaN when "baseFee" or "taxAmount" is missing or not numeric, so
              // those values reach the item as NaN.
              convenienceFeeItem.setFee(eachCharge.optDouble("baseFee"));
              convenienceFeeItem.setFeeRate(eachCharge.optDouble("taxAmount"));
              convenienceFeeItem.setCurrency(eachCharge.optString("ruleId"));
              convenienceFeeItemList.add(convenienceFeeItem);
              // The same list instance is set again on each pass, so after the loop the data holds
              // every charge in array order.
              convenienceFeeData.setFeeItems(convenienceFeeItemList);
            }
            feeDataHashMap.put(key, convenienceFeeData);
          }
        }
        return feeDataHashMap;
      }
    }
    return null;
  }

  /**
   * Reads the "data" object and wraps the parsed combinations in a ConvenienceFeeMap. The holder
   * always receives a payload; its fee map is left unset when "data" or "combinations" is missing.
   */
  public void parseConvenienceFeeResponse(JSONObject jsonObject,
      ParcelableHolder parcelableHolder) {
    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
    ConvenienceFeeMap convenienceFeeMap = new ConvenienceFeeMap();
    HashMap<String, ConvenienceFeeData> feeDataHashMap = parseConvenienceFeeCombinations(dataJsonObject);
    if (feeDataHashMap != null) {
      convenienceFeeMap.setFeeMap(feeDataHashMap);
    }
    parcelableHolder.setPayload(convenienceFeeMap);
  }

  /**
   * Fills the response in order. The overall amount and validity come first, then the totals from
   * "totalDiscountDetail", then the offers and failure reason, then the SKU data. Because
   * "skusDetail" is handled after "totalDiscountDetail", its cashback, discount and net amount
   * overwrite the earlier totals whenever both are present.
   */
  public void parseValidateOfferResponse(JSONObject result, ValidateOfferResponse validateOfferResponse) throws JSONException {
    validateOfferResponse.setAmountValue(PayuJsonUtils.getAmountValue(result, "amount"));
    validateOfferResponse.setVerified(result.optBoolean("isValid"));
    // isNull is true for both a missing key and a JSON null. A value that is present but not an
    // object makes getJSONObject throw.
    if (!result.isNull("totalDiscountDetail")) {
      JSONObject totalDiscountDetail = result.getJSONObject("totalDiscountDetail");
      validateOfferResponse.setCashback(PayuJsonUtils.getAmountValue(totalDiscountDetail, "totalCashbackDiscount"));
      validateOfferResponse.setDiscountAmount(PayuJsonUtils.getAmountValue(totalDiscountDetail, "totalInstantDiscount"));
      validateOfferResponse.setNetAmount(PayuJsonUtils.getAmountValue(totalDiscountDetail, "totalDiscountedAmount"));
    }
    // When "offers" is absent, setOffers is never called and the response keeps whatever offers it
    // already had.
    JSONArray offers = result.optJSONArray("offers");
    if (offers != null) {
      validateOfferResponse.setOffers(parseOffers(offers));
    }
    validateOfferResponse.setErrorMessage(PayuJsonUtils.getStringValue(result, "failureReason"));
    if (result.optJSONObject("skusDetail") != null) {
      JSONObject skusDetail = result.optJSONObject("skusDetail");
      JSONObject skusDiscountDetail = skusDetail.optJSONObject("skusDiscountDetail");
      validateOfferResponse.setCashback(PayuJsonUtils.getAmountValue(skusDiscountDetail, "totalCashbackDiscount"));
      validateOfferResponse.setDiscountAmount(PayuJsonUtils.getAmountValue(skusDiscountDetail, "totalInstantDiscount"));
      validateOfferResponse.setNetAmount(PayuJsonUtils.getAmountValue(skusDiscountDetail, "totalDiscountedAmount"));
      // The SKU list is set only when "skus" is an array. An empty array sets an empty list.
      if (skusDetail.optJSONArray("skus") != null) {
        List<ValidateOfferSku> validateOfferSkuList = new ArrayList<>();
        JSONArray skus = skusDetail.optJSONArray("skus");
        if (skus != null) {
          for (int i = 0; i < skus.length(); i++) {
            JSONObject eachSkuDetail = skus.optJSONObject(i);
            SkuDetail skuDetail = new SkuDetail();
            skuDetail.setSkuId(eachSkuDetail.optString("skuId"));
            skuDetail.setQuantity(eachSkuDetail.optInt("quantity"));
            skuDetail.setSkuAmount(eachSkuDetail.optString("skuAmount"));
            skuDetail.setName(eachSkuDetail.optString("name"));
            skuDetail.setAutoApply(eachSkuDetail.optBoolean("autoApply"));

            ValidateOfferSku validateOfferSku = new ValidateOfferSku();
            // Without "skuTotalDiscountDetail", the SKU keeps no discount detail, but it can still
            // be collected.
            JSONObject skuDiscountDetail = eachSkuDetail.optJSONObject("skuTotalDiscountDetail");
            if (skuDiscountDetail != null) {

              SkuDiscountDetail m_skuDiscountDetail = new SkuDiscountDetail();
              m_skuDiscountDetail.setFee(PayuJsonUtils.getAmountValue(skuDiscountDetail, "totalInstantDiscount"));
              m_skuDiscountDetail.setCashback(PayuJsonUtils.getAmountValue(skuDiscountDetail, "totalCashbackDiscount"));
              m_skuDiscountDetail.setDiscountedAmount(PayuJsonUtils.getAmountValue(skuDiscountDetail, "totalDiscountedAmount"));
              validateOfferSku.setSkuDiscountDetail(m_skuDiscountDetail);
            }
            validateOfferSku.setSkuDetail(skuDetail);
            validateOfferSku.setValid(eachSkuDetail.optBoolean("isValid"));

            // Only SKUs that come with an offers array are collected
            if (eachSkuDetail.optJSONArray("offers") != null) {
              JSONArray offersForEachSkuID = eachSkuDetail.optJSONArray("offers");
              if (offersForEachSkuID != null) {
                validateOfferSku.setOffers(parseOffers(offersForEachSkuID));
              }
              validateOfferSkuList.add(validateOfferSku);
            }

          }
        }
        validateOfferResponse.setSkus(validateOfferSkuList);
      }
    }
    // Read last and independent of the other sections. A missing key gives false.
    validateOfferResponse.setAutoApply(result.optBoolean("autoApply"));
  }

  /**
   * An entry that is not a JSON object makes getJSONObject throw; that entry is logged and
   * skipped. For example, a three-element array with one string gives two responses, in input
   * order.
   */
  public final List<PaymentResponse> parseOffers(JSONArray offers) {
    List<PaymentResponse> paymentResponseArrayList = new ArrayList<>();
    for (int i = 0; i < offers.length(); i++) {
      try {
        JSONObject offer = offers.getJSONObject(i);
        PaymentResponse paymentResponse = parseOffer(offer);
        paymentResponseArrayList.add(paymentResponse);
      } catch (JSONException e) {
        Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
      }
    }
    return paymentResponseArrayList;
  }

  /**
   * Uses only opt* lookups, so missing keys become empty strings or false instead of exceptions.
   * The amount values go through PayuJsonUtils.getAmountValue.
   */
  public final PaymentResponse parseOffer(JSONObject offer) {
    PaymentResponse paymentResponse = new PaymentResponse();

    paymentResponse.setOfferKey(offer.optString("offerKey"));
    String offerType = offer.optString("offerType");
    paymentResponse.setOfferType(offerType);
    paymentResponse.setTitle(offer.optString("title"));
    paymentResponse.setDescription(offer.optString("description"));
    paymentResponse.setValidFrom(offer.optString("validFrom"));
    paymentResponse.setValidTo(offer.optString("validTo"));
    paymentResponse.setTnc(offer.optString("tnc"));
    paymentResponse.setTncLink(offer.optString("tncLink"));
    paymentResponse.setDiscountType(offer.optString("discountType"));
    paymentResponse.setOfferPercentage(offer.optString("offerPercentage"));
    paymentResponse.setMaxDiscountPerTxn(offer.optDouble("maxDiscountPerTxn"));
    // The transaction amount limits likewise yield NaN when missing or not numeric.
    paymentResponse.setMaxTxnAmount(offer.optDouble("maxTxnAmount"));
    paymentResponse.setMinTxnAmount(offer.optDouble("minTxnAmount"));
    paymentResponse.setStatus(offer.optString("status"));
    paymentResponse.setNce(offer.optBoolean("isNce"));
    paymentResponse.setValid(offer.optBoolean("isValid"));
    paymentResponse.setOfferCategory(offer.optString("offerCategory"));
    paymentResponse.setSkuOffer(offer.optBoolean("isSkuOffer"));
    paymentResponse.setAllPaymentMethodsAvailable(offer.optBoolean("isAllPaymentMethodsAvailable"));
    paymentResponse.setDisallowTransactionInvalidOffer(offer.optBoolean("disallowTransactionInvalidOffer"));
    paymentResponse.setAmount(PayuJsonUtils.getAmountValue(offer, "amount"));
    paymentResponse.setDiscount(PayuJsonUtils.getAmountValue(offer, "discount"));
    paymentResponse.setDiscountedAmount(PayuJsonUtils.getAmountValue(offer, "discountedAmount"));
    // The discount, discounted amount and offer type are copied again into a BankDetails attached
    // to the response, so both objects carry the same values.
    BankDetails bankDetails = new BankDetails();
    bankDetails.setDiscount(PayuJsonUtils.getAmountValue(offer, "discount"));
    bankDetails.setOfferType(offerType);
    bankDetails.setDiscountedAmount(PayuJsonUtils.getAmountValue(offer, "discountedAmount"));
    paymentResponse.setBankDetails(bankDetails);

    return paymentResponse;
  }
}
