/*
 * Keeps the user's session in one private SharedPreferences file. Plain getters read a named key
 * and return a typed default (false, empty text, "0", "0.0" or 0) when it is absent, and setters
 * write with apply(), which updates the in-memory copy at once and writes to disk in the
 * background. Server replies enter in two ways: saveDashboard(json, listener) copies chosen
 * members of a settings reply into separate keys, while saveSettings, saveProviderType and similar
 * methods keep the raw text and also rebuild lists in AppData that the screens read. Values kept
 * as JSON text, such as the KYC settings and the transfer-service entries, are rebuilt with Gson
 * on every read and fall back to fresh empty objects. The constructor also keeps its preferences
 * in a static field, so the static look-up getPinRequired needs some AppSession to have been built
 * first and returns empty text before that.
 */
package com.fenmemex.appsession;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.BankBean;
import com.fenmemex.model.Banner2Model;
import com.fenmemex.model.BannerModel;
import com.fenmemex.model.DownLineUserBean;
import com.fenmemex.model.FieldEightContent;
import com.fenmemex.model.FieldFiveContent;
import com.fenmemex.model.FieldFourContent;
import com.fenmemex.model.FieldNineContent;
import com.fenmemex.model.FieldOneContent;
import com.fenmemex.model.FieldSevenContent;
import com.fenmemex.model.FieldSixContent;
import com.fenmemex.model.FieldTenContent;
import com.fenmemex.model.FieldThreeContent;
import com.fenmemex.model.FieldTwoContent;
import com.fenmemex.model.GetOperatorBean;
import com.fenmemex.model.PaymentMode;
import com.fenmemex.model.ProviderTypes;
import com.fenmemex.network.ConnectivityChecker;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.utils.AppData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The user's session: every value the screens and requests share is kept in SharedPreferences
 * (one private key per value, plain getters and setters), plus the dialog, window and network
 * helpers the screens use.
 *
 * One name per thing (callers point at these):
 * - network check: {@code AppSession.Companion.isNetworkAvailable(Context)} (a shared
 *   {@link ConnectivityChecker}); location: {@link #isLocationEnabled(Context)};
 * - progress dialog: {@link #showProgressDialog}; message dialog: {@link #showMessage};
 * - window styling: {@link #setupWindow}.
 * - saveX(json) stores a server reply that getSavedX() returns (settings, dashboard, provider
 *   types, bank details, wallet data, payment requests, menu data).
 */
public class AppSession {

    /** The preferences file the request classes open too, so all of them see the same values. */
    public static final String PREFS_NAME = "com.squareup.picasso";

    /** The network check every screen uses before a request. */
    public static final ConnectivityChecker Companion = new ConnectivityChecker();

    /** Preferences of the last session created, for the static per-category look-ups. */
    private static SharedPreferences sharedPrefs;

    /**
     * Each constant's value is the literal name stored in the preferences file. Renaming a
     * constant is harmless, but changing its text leaves values saved under the old name
     * unreachable, and the matching getter then falls back to its default on devices that already
     * hold data.
     */
    private static final String KEY_AADHAAR_BACK_ENABLED = "aadhaarBackEnabled";
    private static final String KEY_AADHAAR_BACK_TITLE = "aadhaarBackTitle";
    private static final String KEY_AADHAAR_DEMOGRAPHIC_VERIFY_ENABLED = "aadhaarDemographicVerifyEnabled";
    private static final String KEY_AADHAAR_FILE_PATH = "aadhaarFilePath";
    private static final String KEY_AADHAAR_FRONT_ENABLED = "aadhaarFrontEnabled";
    private static final String KEY_AADHAAR_FRONT_TITLE = "aadhaarFrontTitle";
    private static final String KEY_AADHAAR_NUMBER = "aadhaarNumber";
    private static final String KEY_AADHAAR_PAN_LINK_VERIFY_ENABLED = "aadhaarPanLinkVerifyEnabled";
    private static final String KEY_AADHAAR_PAY_ENABLED = "aadhaarPayEnabled";
    private static final String KEY_AADHAAR_VERIFY_ENABLED = "aadhaarVerifyEnabled";
    private static final String KEY_AADHAR_VERIFIED = "aadharVerified";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_AEPS2FA_EKO_ENABLED = "aeps2faEkoEnabled";
    private static final String KEY_AEPS2FA_FINGPAY_ENABLED = "aeps2faFingpayEnabled";
    private static final String KEY_AEPS2FA_IPAY_ENABLED = "aeps2faIpayEnabled";
    private static final String KEY_AEPS2FA_LORDA_FEN_ENABLED = "aeps2faLordaFenEnabled";
    private static final String KEY_AEPS2FA_PAYSPRINT_ENABLED = "aeps2faPaysprintEnabled";
    private static final String KEY_AEPS2FA_REG_PAYSPRINT_ENABLED = "aeps2faRegPaysprintEnabled";
    private static final String KEY_AEPS_ENABLED = "aepsEnabled";
    private static final String KEY_AEPS_SETTLEMENT_ENABLED = "aepsSettlementEnabled";
    private static final String KEY_AGREEMENT_URL = "agreementUrl";
    private static final String KEY_ANTIVIRUS_ENABLED = "antivirusEnabled";
    private static final String KEY_AP2FA_EKO_ENABLED = "ap2faEkoEnabled";
    private static final String KEY_AP2FA_FINGPAY_ENABLED = "ap2faFingpayEnabled";
    private static final String KEY_AP2FA_IPAY_ENABLED = "ap2faIpayEnabled";
    private static final String KEY_AP2FA_LORDA_FEN_ENABLED = "ap2faLordaFenEnabled";
    private static final String KEY_AP2FA_PAYSPRINT_ENABLED = "ap2faPaysprintEnabled";
    private static final String KEY_API_MEMBER_ENABLED = "apiMemberEnabled";
    private static final String KEY_API_MEMBER_MENU_NAME = "apiMemberMenuName";
    private static final String KEY_API_TOKEN = "apiToken";
    private static final String KEY_APP_LOG_ENABLED = "appLogEnabled";
    private static final String KEY_APP_TITLE = "appTitle";
    private static final String KEY_APP_UPDATE_REQUIRED = "appUpdateRequired";
    private static final String KEY_ATAIP1 = "ataip1";
    private static final String KEY_ATAIP2 = "ataip2";
    private static final String KEY_ATAIP3 = "ataip3";
    private static final String KEY_ATAIV1 = "ataiv1";
    private static final String KEY_ATAIV2 = "ataiv2";
    private static final String KEY_ATAIV3 = "ataiv3";
    private static final String KEY_BACKGROUND_IMAGE_PATH = "backgroundImagePath";
    private static final String KEY_BALANCE_TRANSFER_ENABLED = "balanceTransferEnabled";
    private static final String KEY_BANK_ACCOUNT_NUMBER = "bankAccountNumber";
    private static final String KEY_BANK_AC_VERIFY_ENABLED = "bankAcVerifyEnabled";
    private static final String KEY_BANK_DMR_ENABLED = "bankDmrEnabled";
    private static final String KEY_BANK_NAME = "bankName";
    private static final String KEY_BANK_PASSBOOK_ENABLED = "bankPassbookEnabled";
    private static final String KEY_BASE_URL = "baseUrl";
    private static final String KEY_BILLING_TARGET = "billingTarget";
    private static final String KEY_BILLING_TARGET_ENABLED = "billingTargetEnabled";
    private static final String KEY_BROADBAND_ENABLED = "broadbandEnabled";
    private static final String KEY_BT_INCENTIVE_ENABLED = "btIncentiveEnabled";
    private static final String KEY_BULK_IMPS_ENABLED = "bulkImpsEnabled";
    private static final String KEY_BULK_PAY_TOKEN = "bulkPayToken";
    private static final String KEY_BUS_BOOKING_ENABLED = "busBookingEnabled";
    private static final String KEY_BUS_WALLET_BALANCE = "busWalletBalance";
    private static final String KEY_CABLE_TV_ENABLED = "cableTvEnabled";
    private static final String KEY_CARD_BIN_VERIFY_ENABLED = "cardBinVerifyEnabled";
    private static final String KEY_CASHFREE_AUTO_COLLECT_ENABLED = "cashfreeAutoCollectEnabled";
    private static final String KEY_CERTIFICATE_URL = "certificateUrl";
    /**
     * Holds a JSON array of circles, each an object with "title" and "code" members, which
     * getCircleCode searches on every call; saveDashboard fills it from the reply's "circledata"
     * member.
     */
    private static final String KEY_CIRCLE_DATA = "circleData";
    private static final String KEY_CITY = "city";
    private static final String KEY_CLARE_IMPS_ENABLED = "clareImpsEnabled";
    private static final String KEY_CLARE_SERVICE = "clareService";
    private static final String KEY_CLUBS_ENABLED = "clubsEnabled";
    private static final String KEY_COMMISSION_BALANCE = "commissionBalance";
    private static final String KEY_COMMISSION_WALLET = "commissionWallet";
    private static final String KEY_COMM_WALLET_NAME = "commWalletName";
    private static final String KEY_COMPANY_SEARCH_ENABLED = "companySearchEnabled";
    private static final String KEY_COMPANY_VERIFY_ENABLED = "companyVerifyEnabled";
    private static final String KEY_CONSUMED_AMOUNT = "consumedAmount";
    private static final String KEY_CONSUMER_NUMBER_ENABLED = "consumerNumberEnabled";
    private static final String KEY_CREATED_BY_ADMIN = "createdByAdmin";
    private static final String KEY_CREATE_DEALER = "createDealer";
    private static final String KEY_CREATE_FRANCHISE = "createFranchise";
    private static final String KEY_CREATE_MASTER_DISTRIBUTOR = "createMasterDistributor";
    private static final String KEY_CREATE_MEMBER = "createMember";
    private static final String KEY_CREATE_PIN = "createPin";
    private static final String KEY_CREATE_SUPER_DISTRIBUTOR = "createSuperDistributor";
    private static final String KEY_CREATE_VENDOR = "createVendor";
    private static final String KEY_CREDIT_CARD_ENABLED = "creditCardEnabled";
    private static final String KEY_CREDIT_LIMIT = "creditLimit";
    private static final String KEY_CR_DR_ENABLED = "crDrEnabled";
    private static final String KEY_CUSTOMER_CARE_NUMBER = "customerCareNumber";
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_CUSTOMER_NUMBER = "customerNumber";
    private static final String KEY_DATA_CARD_ENABLED = "dataCardEnabled";
    private static final String KEY_DEALER_ID = "dealerId";
    private static final String KEY_DEALER_LIST_ENABLED = "dealerListEnabled";
    private static final String KEY_DEALER_MENU_NAME = "dealerMenuName";
    private static final String KEY_DEBIT_ALLOWED = "debitAllowed";
    private static final String KEY_DEFAULT_KYC = "defaultKyc";
    private static final String KEY_DIN_VERIFY_ENABLED = "dinVerifyEnabled";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_DL_VERIFY_ENABLED = "dlVerifyEnabled";
    private static final String KEY_DMR6_ENABLED = "dmr6Enabled";
    private static final String KEY_DMR6_KYC_MANDATORY = "dmr6KycMandatory";
    private static final String KEY_DMR6_SERVICE = "dmr6Service";
    private static final String KEY_DMR_BALANCE = "dmrBalance";
    private static final String KEY_DMR_ENABLED = "dmrEnabled";
    private static final String KEY_DMR_NEPAL_ENABLED = "dmrNepalEnabled";
    private static final String KEY_DMR_PROVIDER = "dmrProvider";
    private static final String KEY_DMR_WALLET_NAME = "dmrWalletName";
    private static final String KEY_DMT2_ENABLED = "dmt2Enabled";
    private static final String KEY_DMT3_ENABLED = "dmt3Enabled";
    private static final String KEY_DMT_ENABLED = "dmtEnabled";
    private static final String KEY_DOB = "dob";
    private static final String KEY_DOWNLINE_ENABLED = "downlineEnabled";
    private static final String KEY_DOWNLINE_MEMBER_PACKAGE = "downlineMemberPackage";
    private static final String KEY_DOWNLINE_SUPER_DISTRIBUTOR_PACKAGE = "downlineSuperDistributorPackage";
    private static final String KEY_DOWNLINE_TRANSACTIONS_ENABLED = "downlineTransactionsEnabled";
    private static final String KEY_DTH_CONNECTION_ENABLED = "dthConnectionEnabled";
    private static final String KEY_DTH_ENABLED = "dthEnabled";
    private static final String KEY_DTH_HEAVY_REFRESH_URL = "dthHeavyRefreshUrl";
    private static final String KEY_DTH_INFO_URL = "dthInfoUrl";
    private static final String KEY_DTH_PLAN_URL = "dthPlanUrl";
    private static final String KEY_ECOMMERCE_ENABLED = "ecommerceEnabled";
    private static final String KEY_EDIT_EMAIL = "editEmail";
    private static final String KEY_EDUCATION_FEES_ENABLED = "educationFeesEnabled";
    private static final String KEY_EKO_AEPS_DAILY2FA_ENABLED = "ekoAepsDaily2faEnabled";
    private static final String KEY_EKO_AEPS_EKYC_ENABLED = "ekoAepsEkycEnabled";
    private static final String KEY_EKO_AEPS_EKYC_OTP_ENABLED = "ekoAepsEkycOtpEnabled";
    private static final String KEY_EKO_AEPS_ENABLED = "ekoAepsEnabled";
    private static final String KEY_EKO_AEPS_TXN2FA_ENABLED = "ekoAepsTxn2faEnabled";
    private static final String KEY_EKO_EKYC_APPROVED = "ekoEkycApproved";
    private static final String KEY_EKO_GATEWAY_ENABLED = "ekoGatewayEnabled";
    private static final String KEY_EKO_KYC_COMPLETED = "ekoKycCompleted";
    private static final String KEY_EKO_LIMIT = "ekoLimit";
    private static final String KEY_EKO_SERVICE = "ekoService";
    private static final String KEY_EKO_SERVICE_ENABLED = "ekoServiceEnabled";
    private static final String KEY_EKO_SETTLEMENT_ENABLED = "ekoSettlementEnabled";
    private static final String KEY_ELECTRICITY_ENABLED = "electricityEnabled";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EMAIL_VERIFIED = "emailVerified";
    private static final String KEY_EXPRESS_DMR_ENABLED = "expressDmrEnabled";
    private static final String KEY_EZYPAY_AEPS_ENABLED = "ezypayAepsEnabled";
    private static final String KEY_EZYPAY_AUTH_ID = "ezypayAuthId";
    private static final String KEY_EZYPAY_KYC_APPROVED = "ezypayKycApproved";
    private static final String KEY_EZYPAY_MERCHANT_ID = "ezypayMerchantId";
    private static final String KEY_EZYPAY_MPIN = "ezypayMpin";
    private static final String KEY_EZYPAY_RETAILER_ID = "ezypayRetailerId";
    private static final String KEY_EZYPAY_SETTLEMENT_ENABLED = "ezypaySettlementEnabled";
    private static final String KEY_FACE_AUTH_AVAILABLE = "faceAuthAvailable";
    private static final String KEY_FASTAG_ENABLED = "fastagEnabled";
    private static final String KEY_FINGPAY_AEPS_ENABLED = "fingpayAepsEnabled";
    private static final String KEY_FINGPAY_KYC_APPROVED = "fingpayKycApproved";
    private static final String KEY_FINGPAY_MERCHANT_LOGIN_PIN = "fingpayMerchantLoginPin";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_FLIGHT_ENABLED = "flightEnabled";
    private static final String KEY_GALLERY_ALLOWED = "galleryAllowed";
    private static final String KEY_GAS_ENABLED = "gasEnabled";
    private static final String KEY_GATEWAY_ENABLED = "gatewayEnabled";
    private static final String KEY_GIFTING_SOLUTIONS_ENABLED = "giftingSolutionsEnabled";
    private static final String KEY_GOOGLE_PLAY_RECHARGE_ENABLED = "googlePlayRechargeEnabled";
    private static final String KEY_GSTIN = "gstin";
    private static final String KEY_GSTIN_VERIFIED = "gstinVerified";
    private static final String KEY_GSTIN_VERIFY_ENABLED = "gstinVerifyEnabled";
    private static final String KEY_GST_PHOTO_ENABLED = "gstPhotoEnabled";
    private static final String KEY_HEALTH_INSURANCE_ENABLED = "healthInsuranceEnabled";
    private static final String KEY_HOSPITAL_ENABLED = "hospitalEnabled";
    private static final String KEY_HOTEL_ENABLED = "hotelEnabled";
    private static final String KEY_HOUSING_SOCIETY_ENABLED = "housingSocietyEnabled";
    private static final String KEY_ICICI_UPI_INTENT_ENABLED = "iciciUpiIntentEnabled";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_IFSC_CODE = "ifscCode";
    private static final String KEY_INSURANCE_PREMIUM_ENABLED = "insurancePremiumEnabled";
    private static final String KEY_INTRO_SEEN = "introSeen";
    private static final String KEY_IPAY_AEPS_ENABLED = "ipayAepsEnabled";
    private static final String KEY_IPAY_DMR_ENABLED = "ipayDmrEnabled";
    private static final String KEY_IPAY_KYC_DONE = "ipayKycDone";
    private static final String KEY_IPAY_KYC_REQUIRED = "ipayKycRequired";
    private static final String KEY_IPAY_SERVICE = "ipayService";
    private static final String KEY_JIO_PHONE_BOOKING_AMOUNT = "jioPhoneBookingAmount";
    private static final String KEY_JIO_PHONE_BOOKING_ENABLED = "jioPhoneBookingEnabled";
    private static final String KEY_JIO_PHONE_BOOKING_OP_CODE = "jioPhoneBookingOpCode";
    private static final String KEY_JUST_CLICK_WHITE_LABEL_ENABLED = "justClickWhiteLabelEnabled";
    private static final String KEY_JUST_CLICK_WL_URL = "justClickWlUrl";
    private static final String KEY_KYC_AADHAAR_VERIFY_ENABLED = "kycAadhaarVerifyEnabled";
    private static final String KEY_KYC_BANK_AC_VERIFY_ENABLED = "kycBankAcVerifyEnabled";
    private static final String KEY_KYC_CHARGE = "kycCharge";
    private static final String KEY_KYC_CHARGE_ENABLED = "kycChargeEnabled";
    private static final String KEY_KYC_CHARGE_MSG = "kycChargeMsg";
    private static final String KEY_KYC_EMAIL_VERIFY_ENABLED = "kycEmailVerifyEnabled";
    private static final String KEY_KYC_ENABLED = "kycEnabled";
    private static final String KEY_KYC_GSTIN_VERIFY_ENABLED = "kycGstinVerifyEnabled";
    private static final String KEY_KYC_MANDATORY = "kycMandatory";
    private static final String KEY_KYC_MOBILE_VERIFY_ENABLED = "kycMobileVerifyEnabled";
    private static final String KEY_KYC_PAN_VERIFY_ENABLED = "kycPanVerifyEnabled";
    private static final String KEY_KYC_REASON = "kycReason";
    /**
     * Used only as a prefix. saveDashboard stores one entry per category of the reply's
     * "kycrequired" object as "kycRequired.<category>", and getKycRequired rebuilds the same key,
     * so no value is ever written under the bare name.
     */
    private static final String KEY_KYC_REQUIRED = "kycRequired";
    /**
     * Holds JSON text for KycSettings. It is written either by setKycSettings or by saveDashboard
     * from the reply's "kycsettings" member, and getKycSettings turns it back into an object on
     * each read.
     */
    private static final String KEY_KYC_SETTINGS = "kycSettings";
    private static final String KEY_KYC_STATUS = "kycStatus";
    private static final String KEY_KYC_VOTER_ID_VERIFY_ENABLED = "kycVoterIdVerifyEnabled";
    private static final String KEY_LANDLINE_ENABLED = "landlineEnabled";
    private static final String KEY_LAST_ACTIVITY = "lastActivity";
    private static final String KEY_LAST_AMOUNT = "lastAmount";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_LAST_RECHARGE_AMOUNT = "lastRechargeAmount";
    private static final String KEY_LAST_RECHARGE_MOBILE_NUMBER = "lastRechargeMobileNumber";
    private static final String KEY_LAST_RECHARGE_PROVIDER_NAME = "lastRechargeProviderName";
    private static final String KEY_LAST_RECHARGE_STATUS = "lastRechargeStatus";
    private static final String KEY_LAST_RECHARGE_TIMESTAMP = "lastRechargeTimestamp";
    private static final String KEY_LAST_TEN_RESPONSE = "lastTenResponse";
    private static final String KEY_LAST_TTS_MESSAGE = "lastTtsMessage";
    /**
     * Latitude and longitude share one text value joined by a comma, as setLatLong builds it, so
     * anyone reading getLatLong has to split the text themselves.
     */
    private static final String KEY_LAT_LONG = "latLong";
    private static final String KEY_LIFE_INSURANCE_ENABLED = "lifeInsuranceEnabled";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_LIMIT_MODE = "limitMode";
    private static final String KEY_LIMIT_TITLE = "limitTitle";
    private static final String KEY_LOAD_MONEY_TITLE = "loadMoneyTitle";
    private static final String KEY_LOAN_REPAYMENT_ENABLED = "loanRepaymentEnabled";
    private static final String KEY_LOCATION = "location";
    /**
     * isLoggedIn reads this with a false default, so a fresh install, or an install whose data was
     * cleared, reads as logged out until setLoggedIn(true) runs.
     */
    private static final String KEY_LOGGED_IN = "loggedIn";
    private static final String KEY_LOG_VIEW_ENABLED = "logViewEnabled";
    private static final String KEY_LORDA_FEN_AEPS_EKYC_ENABLED = "lordaFenAepsEkycEnabled";
    private static final String KEY_LORDA_FEN_AEPS_EKYC_OTP_ENABLED = "lordaFenAepsEkycOtpEnabled";
    private static final String KEY_LORDA_FEN_UPI_APIS = "lordaFenUpiApis";
    private static final String KEY_LORDA_FEN_UPI_APIS_ENABLED = "lordaFenUpiApisEnabled";
    private static final String KEY_LPG_GAS_ENABLED = "lpgGasEnabled";
    private static final String KEY_MAHAGRAM_KYC_APPROVED = "mahagramKycApproved";
    private static final String KEY_MAIN_BALANCE = "mainBalance";
    private static final String KEY_MAIN_WALLET_NAME = "mainWalletName";
    private static final String KEY_MARQUEE_TEXT = "marqueeText";
    private static final String KEY_MASTER_DEALER_ID = "masterDealerId";
    private static final String KEY_MATM_ENABLED = "matmEnabled";
    private static final String KEY_MAX_AMOUNT = "maxAmount";
    private static final String KEY_MEMBER_MENU_NAME = "memberMenuName";
    private static final String KEY_MERCHANT_UPI_GATEWAY_ENABLED = "merchantUpiGatewayEnabled";
    private static final String KEY_MIDDLE_NAME = "middleName";
    private static final String KEY_MIN_AMOUNT = "minAmount";
    private static final String KEY_MIN_BALANCE = "minBalance";
    private static final String KEY_MIN_BALANCE_DMR = "minBalanceDmr";
    private static final String KEY_MOBILE_ENABLED = "mobileEnabled";
    private static final String KEY_MOBILE_LOGIN = "mobileLogin";
    private static final String KEY_MOBILE_NUMBER = "mobileNumber";
    private static final String KEY_MOBILE_VERIFIED = "mobileVerified";
    private static final String KEY_MONEY_TRANSFER_IMPS_ENABLED = "moneyTransferImpsEnabled";
    private static final String KEY_MOVE_WALLET_DMR_TO_MAIN_ENABLED = "moveWalletDmrToMainEnabled";
    private static final String KEY_MPIN_ENABLED = "mpinEnabled";
    private static final String KEY_MPIN_RESET_REQUIRED = "mpinResetRequired";
    private static final String KEY_MUNICIPAL_SERVICES_ENABLED = "municipalServicesEnabled";
    private static final String KEY_MUNICIPAL_TAXES_ENABLED = "municipalTaxesEnabled";
    private static final String KEY_MUTUAL_FUND_ENABLED = "mutualFundEnabled";
    private static final String KEY_M_DEALER_LIST_ENABLED = "mDealerListEnabled";
    private static final String KEY_M_DEALER_MENU_NAME = "mDealerMenuName";
    private static final String KEY_M_PLAN_ENABLED = "mPlanEnabled";
    private static final String KEY_NATIONAL_PENSION_ENABLED = "nationalPensionEnabled";
    private static final String KEY_NCMC_RECHARGE_ENABLED = "ncmcRechargeEnabled";
    /**
     * Stored as a long, unlike most values here, which are text or booleans; getNextSyncTime
     * returns 0 until setNextSyncTime has run.
     */
    private static final String KEY_NEXT_SYNC_TIME = "nextSyncTime";
    private static final String KEY_NOTICES = "notices";
    private static final String KEY_OFFERS_FLAG = "offersFlag";
    private static final String KEY_OFFER_CHECK_ENABLED = "offerCheckEnabled";
    private static final String KEY_OFFER_HTML = "offerHtml";
    private static final String KEY_OFFER_TITLE = "offerTitle";
    private static final String KEY_OPERATOR_DATA = "operatorData";
    private static final String KEY_OTP_FLAG = "otpFlag";
    /**
     * The OTP length and timer are stored as ints taken from the reply with getInt, so a numeric
     * string such as "6" in the reply is kept as the int 6.
     */
    private static final String KEY_OTP_LENGTH = "otpLength";
    private static final String KEY_OTP_REF_ID = "otpRefId";
    private static final String KEY_OTP_REQUIRED_FLAG = "otpRequiredFlag";
    private static final String KEY_OTP_STATUS = "otpStatus";
    private static final String KEY_OTP_TIMER = "otpTimer";
    private static final String KEY_OUTLET_ID = "outletId";
    private static final String KEY_OUTLET_NAME = "outletName";
    private static final String KEY_PAN_CARD = "panCard";
    private static final String KEY_PAN_CARD_APPLICATION_ENABLED = "panCardApplicationEnabled";
    private static final String KEY_PAN_CARD_BOOKING_AMOUNT = "panCardBookingAmount";
    private static final String KEY_PAN_CARD_BOOKING_OP_CODE = "panCardBookingOpCode";
    private static final String KEY_PAN_CARD_FILE_PATH = "panCardFilePath";
    private static final String KEY_PAN_CARD_VERIFIED = "panCardVerified";
    private static final String KEY_PAN_PHOTO_ENABLED = "panPhotoEnabled";
    private static final String KEY_PAN_VERIFY_ENABLED = "panVerifyEnabled";
    private static final String KEY_PASSPORT_PHOTO_ENABLED = "passportPhotoEnabled";
    private static final String KEY_PASSPORT_VERIFY_ENABLED = "passportVerifyEnabled";
    private static final String KEY_PAYMENT_MODE = "paymentMode";
    /**
     * Holds the JSON that Gson wrote for the PaymentMode list in savePaymentModes.
     * getPaymentModeId reads it straight from the file by name, so that look-up works even without
     * an AppSession instance.
     */
    private static final String KEY_PAYMENT_MODES = "paymentModes";
    private static final String KEY_PAYMENT_REQUEST_MENU_ENABLED = "paymentRequestMenuEnabled";
    private static final String KEY_PAYSPRINT_AEPS_EKYC_ENABLED = "paysprintAepsEkycEnabled";
    private static final String KEY_PAYSPRINT_AEPS_EKYC_OTP_ENABLED = "paysprintAepsEkycOtpEnabled";
    private static final String KEY_PAYSPRINT_AEPS_ENABLED = "paysprintAepsEnabled";
    private static final String KEY_PAYSPRINT_DMT_ENABLED = "paysprintDmtEnabled";
    private static final String KEY_PAYSPRINT_KYC_APPROVED = "paysprintKycApproved";
    private static final String KEY_PAYSPRINT_MATM_ENABLED = "paysprintMatmEnabled";
    private static final String KEY_PAYSPRINT_SETTLEMENT_ENABLED = "paysprintSettlementEnabled";
    private static final String KEY_PAYTM_UPI_INTENT_ENABLED = "paytmUpiIntentEnabled";
    private static final String KEY_PAYU_MERCHANT_KEY = "payuMerchantKey";
    private static final String KEY_PAYU_MERCHANT_SALT = "payuMerchantSalt";
    private static final String KEY_PAYU_MESSAGE = "payuMessage";
    private static final String KEY_PAYU_TITLE = "payuTitle";
    private static final String KEY_PENDING_KEY = "pendingKey";
    private static final String KEY_PG_AMT_BOX = "pgAmtBox";
    private static final String KEY_PG_ENABLED = "pgEnabled";
    private static final String KEY_PG_TITLE = "pgTitle";
    private static final String KEY_PG_UPI_NATIVE_DMR_ENABLED = "pgUpiNativeDmrEnabled";
    private static final String KEY_PG_UPI_NATIVE_MAIN_ENABLED = "pgUpiNativeMainEnabled";
    private static final String KEY_PG_UPI_NATIVE_MAX_AMT = "pgUpiNativeMaxAmt";
    private static final String KEY_PG_UPI_NATIVE_MIN_AMT = "pgUpiNativeMinAmt";
    private static final String KEY_PID_OPTION_WADH = "pidOptionWadh";
    private static final String KEY_PINCODE = "pincode";
    private static final String KEY_PIN_ENABLED = "pinEnabled";
    /**
     * Used only as a prefix. Each category of the reply's "pinrequired" object becomes its own
     * key, for example "pinRequired.DTH", which the static getPinRequired reads back.
     */
    private static final String KEY_PIN_REQUIRED = "pinRequired";
    private static final String KEY_PLANS_ENABLED = "plansEnabled";
    private static final String KEY_PLAN_API_NAME = "planApiName";
    private static final String KEY_PLAN_OPERATORS = "planOperators";
    private static final String KEY_POSTPAID_ENABLED = "postpaidEnabled";
    private static final String KEY_PREPAID_METER_ENABLED = "prepaidMeterEnabled";
    private static final String KEY_PROFILE_PHOTO_ENABLED = "profilePhotoEnabled";
    private static final String KEY_QR_AUTO_SETTLEMENT_ENABLED = "qrAutoSettlementEnabled";
    private static final String KEY_QR_CODE = "qrCode";
    private static final String KEY_QR_LINKING_ENABLED = "qrLinkingEnabled";
    private static final String KEY_Q_RECHARGE_COUNT = "qRechargeCount";
    private static final String KEY_Q_RECHARGE_ENABLED = "qRechargeEnabled";
    private static final String KEY_RAZORPAY_PG_ENABLED = "razorpayPgEnabled";
    private static final String KEY_RAZORPAY_UPI_INTENT_ENABLED = "razorpayUpiIntentEnabled";
    private static final String KEY_RC_VERIFY_ENABLED = "rcVerifyEnabled";
    private static final String KEY_RECURRING_DEPOSIT_ENABLED = "recurringDepositEnabled";
    private static final String KEY_REFERENCE_KEY = "referenceKey";
    private static final String KEY_REFERRAL_CLICK_COUNT = "referralClickCount";
    private static final String KEY_REFERRAL_CODE = "referralCode";
    private static final String KEY_REFERRAL_MESSAGE = "referralMessage";
    private static final String KEY_REFERRAL_NOTES = "referralNotes";
    private static final String KEY_REFERRAL_STEPS = "referralSteps";
    private static final String KEY_REFERRAL_TITLE = "referralTitle";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_RELOGIN_FLAG = "reloginFlag";
    private static final String KEY_REMAINING_AMOUNT = "remainingAmount";
    private static final String KEY_REMAINING_BILLING_TARGET = "remainingBillingTarget";
    private static final String KEY_REMAINING_TARGET = "remainingTarget";
    private static final String KEY_REMARKS = "remarks";
    private static final String KEY_REMITTER_ID = "remitterId";
    /**
     * Stores the boolean from the reply's "useremitterlimit" member, read by useRemitterLimit. The
     * limit texts themselves sit under the limit, limit-title and remitter-limit-title keys.
     */
    private static final String KEY_REMITTER_LIMIT = "remitterLimit";
    private static final String KEY_REMITTER_LIMIT_TITLE = "remitterLimitTitle";
    private static final String KEY_REMITTER_MOBILE = "remitterMobile";
    private static final String KEY_REMITTER_STATUS = "remitterStatus";
    private static final String KEY_RENTAL_ENABLED = "rentalEnabled";
    private static final String KEY_ROFFER_URL = "rofferUrl";
    private static final String KEY_RUN_PAISA_TITLE = "runPaisaTitle";
    private static final String KEY_SALE_TARGET = "saleTarget";
    private static final String KEY_SALE_TARGET_ENABLED = "saleTargetEnabled";
    /**
     * The saved-reply keys hold server text exactly as received. Some of their saveX methods also
     * rebuild AppData lists from the same text, but the getters return only the raw text.
     */
    private static final String KEY_SAVED_BANK_DETAILS = "savedBankDetails";
    private static final String KEY_SAVED_DASHBOARD = "savedDashboard";
    private static final String KEY_SAVED_MENU_DATA = "savedMenuData";
    private static final String KEY_SAVED_PAYMENT_REQUESTS = "savedPaymentRequests";
    private static final String KEY_SAVED_PROVIDER_TYPE = "savedProviderType";
    private static final String KEY_SAVED_SETTINGS = "savedSettings";
    private static final String KEY_SAVED_WALLET_DATA = "savedWalletData";
    private static final String KEY_SCAN_OPTION = "scanOption";
    private static final String KEY_SCAN_TO_PAY_ENABLED = "scanToPayEnabled";
    private static final String KEY_SCAN_TO_PAY_OP_CODE = "scanToPayOpCode";
    private static final String KEY_SEARCH_GSTIN_BY_PAN_ENABLED = "searchGstinByPanEnabled";
    private static final String KEY_SEARCH_IFSC_ENABLED = "searchIfscEnabled";
    private static final String KEY_SECONDARY_GATEWAY_ENABLED = "secondaryGatewayEnabled";
    private static final String KEY_SENDER_NAME = "senderName";
    private static final String KEY_SEPARATE_ANTIVIRUS_BALANCE = "separateAntivirusBalance";
    private static final String KEY_SEPARATE_BROADBAND_BALANCE = "separateBroadbandBalance";
    private static final String KEY_SEPARATE_BUS_BOOKING_BALANCE = "separateBusBookingBalance";
    private static final String KEY_SEPARATE_DTH_CON_BALANCE = "separateDthConBalance";
    private static final String KEY_SEPARATE_ECOMMERCE_BALANCE = "separateEcommerceBalance";
    private static final String KEY_SEPARATE_ELECTRICITY_BALANCE = "separateElectricityBalance";
    private static final String KEY_SEPARATE_GAS_BALANCE = "separateGasBalance";
    private static final String KEY_SEPARATE_HOTEL_BOOKING_BALANCE = "separateHotelBookingBalance";
    private static final String KEY_SEPARATE_INSURANCE_BALANCE = "separateInsuranceBalance";
    private static final String KEY_SEPARATE_LANDLINE_BALANCE = "separateLandlineBalance";
    private static final String KEY_SEPARATE_POSTPAID_BALANCE = "separatePostpaidBalance";
    private static final String KEY_SEPARATE_UTILITIES_BALANCE = "separateUtilitiesBalance";
    private static final String KEY_SEPARATE_WATER_BILL_BALANCE = "separateWaterBillBalance";
    private static final String KEY_SESSION_EXPIRED = "sessionExpired";
    private static final String KEY_SETTINGS_JSON = "settingsJson";
    private static final String KEY_SETTLEMENT_BALANCE = "settlementBalance";
    private static final String KEY_SHOP_PHOTO_ENABLED = "shopPhotoEnabled";
    private static final String KEY_SHOW_BACKGROUND = "showBackground";
    private static final String KEY_SHOW_QR_CODE = "showQrCode";
    private static final String KEY_SIMPLE_PLAN_URL = "simplePlanUrl";
    private static final String KEY_SL_BANKING_ENABLED = "slBankingEnabled";
    private static final String KEY_SL_POSTPAID_ENABLED = "slPostpaidEnabled";
    private static final String KEY_SL_PREPAID_ENABLED = "slPrepaidEnabled";
    private static final String KEY_SL_UTILITY_ENABLED = "slUtilityEnabled";
    private static final String KEY_SOCIAL_MEDIA_ICONS_ENABLED = "socialMediaIconsEnabled";
    private static final String KEY_STATE = "state";
    private static final String KEY_STATUS = "status";
    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_SUBSCRIPTION_FEES_ENABLED = "subscriptionFeesEnabled";
    private static final String KEY_SUPPORT_ADDRESS = "supportAddress";
    private static final String KEY_SUPPORT_EMAIL = "supportEmail";
    private static final String KEY_SUPPORT_HOURS = "supportHours";
    private static final String KEY_SYNC_END_HOUR = "syncEndHour";
    private static final String KEY_SYNC_REQUIRED = "syncRequired";
    private static final String KEY_SYNC_START_HOUR = "syncStartHour";
    private static final String KEY_S_DEALER_ENABLED = "sDealerEnabled";
    private static final String KEY_S_DEALER_MENU_NAME = "sDealerMenuName";
    private static final String KEY_TAIP1 = "taip1";
    private static final String KEY_TAIP2 = "taip2";
    private static final String KEY_TAIP3 = "taip3";
    private static final String KEY_TAIV1 = "taiv1";
    private static final String KEY_TAIV2 = "taiv2";
    private static final String KEY_TAIV3 = "taiv3";
    private static final String KEY_TALUK = "taluk";
    private static final String KEY_TERMS_ACCEPTED = "termsAccepted";
    private static final String KEY_TOTAL_AMOUNT = "totalAmount";
    private static final String KEY_TOTAL_BILLING = "totalBilling";
    private static final String KEY_TOTAL_FAILED = "totalFailed";
    private static final String KEY_TOTAL_PENDING = "totalPending";
    private static final String KEY_TOTAL_REFUND = "totalRefund";
    private static final String KEY_TOTAL_REWARDS = "totalRewards";
    private static final String KEY_TOTAL_SALES = "totalSales";
    private static final String KEY_TOTAL_SUCCESS = "totalSuccess";
    private static final String KEY_TRAFFIC_CHALLAN_ENABLED = "trafficChallanEnabled";
    private static final String KEY_TRAIN_ENABLED = "trainEnabled";
    private static final String KEY_TRANSERVE_DMR_ENABLED = "transerveDmrEnabled";
    private static final String KEY_TRANSFERER_ID = "transfererId";
    private static final String KEY_TTS_LANGUAGE = "ttsLanguage";
    private static final String KEY_UDYOG_AADHAAR_VERIFY_ENABLED = "udyogAadhaarVerifyEnabled";
    private static final String KEY_UNSETTLED_AMOUNT = "unsettledAmount";
    /**
     * Holds the comma-separated names of enabled UPI gateways and QR providers. Both
     * setUpiNativeApi and setPaymentConfig write it, and isQrProvider matches names against it.
     */
    private static final String KEY_UPI_NATIVE_API = "upiNativeApi";
    private static final String KEY_UPI_QR_ENABLED = "upiQrEnabled";
    private static final String KEY_UPI_TITLE = "upiTitle";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USER_CREATED_COUNT = "userCreatedCount";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PAYMENT_REQUEST_ENABLED = "userPaymentRequestEnabled";
    private static final String KEY_USER_ROLE = "userRole";
    private static final String KEY_UTILITIES_ENABLED = "utilitiesEnabled";
    private static final String KEY_UTI_PASSWORD = "utiPassword";
    private static final String KEY_UTI_USERNAME = "utiUsername";
    private static final String KEY_VALIDATE_AADHAR_AND_PAN = "validateAadharAndPan";
    private static final String KEY_VALIDATE_AEPS_SETTLEMENT_AMT = "validateAepsSettlementAmt";
    private static final String KEY_VALIDATION_MESSAGE = "validationMessage";
    private static final String KEY_VALID_TILL = "validTill";
    private static final String KEY_VENDOR_ID = "vendorId";
    private static final String KEY_VENDOR_LIST_ENABLED = "vendorListEnabled";
    private static final String KEY_VENDOR_MENU_NAME = "vendorMenuName";
    private static final String KEY_VERIFICATIONS_ENABLED = "verificationsEnabled";
    private static final String KEY_VOICE_NOTIFICATION = "voiceNotification";
    private static final String KEY_VOICE_NOTIFICATION_ENABLED = "voiceNotificationEnabled";
    private static final String KEY_VOTER_ID_NUMBER = "voterIdNumber";
    private static final String KEY_VOTER_ID_VERIFY_ENABLED = "voterIdVerifyEnabled";
    private static final String KEY_VPA_VERIFICATION_ENABLED = "vpaVerificationEnabled";
    private static final String KEY_VPA_VERIFY_ENABLED = "vpaVerifyEnabled";
    private static final String KEY_WALLET_ENABLED = "walletEnabled";
    private static final String KEY_WALLET_TO_WALLET_TRANSFER_ENABLED = "walletToWalletTransferEnabled";
    private static final String KEY_WATER_ENABLED = "waterEnabled";
    private static final String KEY_WEBSITE = "website";
    private static final String KEY_WHATSAPP_NUMBER = "whatsappNumber";
    private static final String KEY_YES_BANK_AEPS_EKYC_ENABLED = "yesBankAepsEkycEnabled";
    private static final String KEY_YES_BANK_AEPS_EKYC_OTP_ENABLED = "yesBankAepsEkycOtpEnabled";

    /**
     * Every instance method reads and writes through this handle. Android returns the same
     * SharedPreferences object for a given file name within one process, so separate AppSession
     * instances, and other classes that open the same file, see each other's writes at once. A key
     * must be read with the type it was written with: getString on a key that holds a boolean
     * throws ClassCastException.
     */
    private final SharedPreferences prefs;

    /**
     * Cheap to build, because getSharedPreferences caches the file after the first open, so
     * screens can create an instance whenever they need one.
     */
    public AppSession(Context context) {
        // MODE_PRIVATE limits the file to this app; other apps can't read it.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each new instance replaces the static copy. Because every instance points at the same
        // file, the replacement changes no value; it only makes getPinRequired work once the first
        // instance exists.
        sharedPrefs = prefs;
    }

    // ─── Network, location and static look-ups ────────────────────────────────

    /** Whether the GPS or the network location provider is switched on. */
    public static boolean isLocationEnabled(Context context) {
        // getSystemService can return null, for example where the service is absent, and the null
        // check then reports location as off instead of throwing.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: a device with GPS off but network location on counts as
        // enabled. The passive provider is not consulted.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** "true" when a transaction PIN is asked for the given service category. */
    public static String getPinRequired(String category) {
        // Rebuilds the key that saveDashboard wrote: category "DTH" reads "pinRequired.DTH", which
        // holds text such as "true". Empty text comes back both when no AppSession has been built
        // yet and when the last settings reply did not list the category, so callers can't tell
        // those two cases apart.
        return sharedPrefs == null ? "" : sharedPrefs.getString(KEY_PIN_REQUIRED + "." + category, "");
    }

    /** The id of a payment mode, by its name, from the list savePaymentModes stored. */
    public static String getPaymentModeId(Context context, String paymentMode) {
        // Opening the file by name lets this static method work without an instance. The "[]"
        // default means a device that never saved payment modes parses an empty array and gets "".
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PAYMENT_MODES, "[]");
        // The stored text is what Gson wrote for a List, so it parses as an array of objects.
        JsonArray modes = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : modes) {
            JsonObject mode = element.getAsJsonObject();
            // Matching is exact and case-sensitive, the first matching element wins, and an
            // element without a "paymentmode" member is skipped. Example: stored
            // [{"paymentmode":"IMPS","id":"2"}] with "IMPS" gives "2", while "imps" gives "".
            if (mode.has("paymentmode") && mode.get("paymentmode").getAsString().equals(paymentMode)) {
                // A matching mode without an "id" member returns "", the same result as no match
                // at all.
                return mode.has("id") ? mode.get("id").getAsString() : "";
            }
        }
        return "";
    }

    /** The id of a bank of AppData.banks, by its name. */
    public static String getBankCode(Activity activity, String bankName) {
        // AppData.banks stays null until the bank list is loaded, and the method then returns ""
        // instead of failing.
        if (AppData.banks != null) {
            for (BankBean bank : AppData.banks) {
                // Names are compared exactly, including case and spaces. For example, "State Bank"
                // won't match "state bank" or "State Bank ".
                if (bank.getBankname().equals(bankName)) {
                    return bank.getId();
                }
            }
        }
        return "";
    }

    /** The user id (username) of a downline user, by display name; the first match wins. */
    public static String getUserIdByName(Context context, String name) {
        // The list is null before the downline users are loaded, and the result is then "".
        if (AppData.downLineUsers != null) {
            for (DownLineUserBean user : AppData.downLineUsers) {
                // Display names need not be unique, so when two users share a name, the one later
                // in AppData.downLineUsers can't be reached through this look-up.
                if (user.getName().equals(name)) {
                    return user.getUsername();
                }
            }
        }
        return "";
    }

    // ─── Dialogs and window ───────────────────────────────────────────────────

    /** Shows a progress spinner (tint 0: the default colour) and returns it, for the caller to dismiss. */
    public PopupDialog showProgressDialog(Context context, DialogType type, int tint, boolean cancelable) {
        // The dialog is shown before it is returned, and nothing here keeps a reference to it, so
        // dismissing it is entirely up to the caller; losing the returned value leaves no way to
        // close it in code. The type, tint and cancelable flag are passed through unchanged.
        return PopupDialog.with(context)
                .setType(type)
                .setTint(tint)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Shows a message (success, failure, alert) with a title and an OK button. Called from another
     * thread (a network callback), it shows the dialog on the main thread.
     */
    public void showMessage(Context context, DialogType type, String title, String message) {
        // Looper.myLooper() is null on a thread without a looper, and null also differs from the
        // main looper, so plain worker threads take the re-post path too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The re-post calls this same method on the main thread, where the check passes and
            // the dialog is built. The call here returns before the dialog appears, so code that
            // follows must not assume it is already showing.
            new Handler(Looper.getMainLooper()).post(() -> showMessage(context, type, title, message));
            return;
        }
        // Unlike showProgressDialog, this dialog is neither returned nor stored, so a caller can't
        // dismiss it in code, and cancelable is fixed to false rather than chosen by the caller.
        PopupDialog.with(context)
                .setType(type)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    /** Draws the status bar in the app's dark primary colour behind the given window. */
    public void setupWindow(Window window, View decorView) {
        // A colour set on the status bar only takes effect when the window draws the system bar
        // backgrounds, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A translucent status bar would override the colour applied next, so that flag is cleared
        // before setting the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The colour is resolved from the decor view's context, so it comes from that window's
        // resources and theme. setStatusBarColor needs Android 5.0 or later.
        window.setStatusBarColor(ContextCompat.getColor(decorView.getContext(), ColorRes.colorPrimaryDark));
    }

    /** Turns a relative callback path into a full URL on the app's host; full URLs pass unchanged. */
    public String buildUrl(String url) {
        // The "http" prefix test also lets "https" URLs through. Example: "/pay/callback" becomes
        // ApiConfig.baseHost + "/pay/callback". The two parts are joined as plain text with no
        // separator added, so the path must carry its own leading slash where the host does not
        // end in one. A null url throws.
        return url.startsWith("http") ? url : ApiConfig.baseHost + url;
    }

    // ─── Server replies ───────────────────────────────────────────────────────

    /** Stores the settings reply that getSavedDashboard returns. */
    public void saveDashboard(String json) {
        // This overload stores the reply text unchanged for getSavedDashboard and parses nothing.
        // The two-argument overload below does the opposite: it parses the reply into separate
        // keys but does not keep the raw text.
        prefs.edit().putString(KEY_SAVED_DASHBOARD, json).apply();
    }

    /**
     * Takes the values of a settings reply into the session and reports "SET" to the listener,
     * when there is one. Values the reply lacks keep what was stored before.
     */
    public void saveDashboard(String json, ResponseListener listener) {
        // All writes go into one editor that is applied only at the end. A reply that fails
        // part-way, for example with a non-boolean "enabledmt", therefore changes nothing stored,
        // and the listener hears "ERROR".
        try {
            // Text that is not a JSON object throws here, before any key is touched.
            JSONObject o = new JSONObject(json);
            SharedPreferences.Editor e = prefs.edit();
            putString(e, o, KEY_CUSTOMER_CARE_NUMBER, "customercarenumber");
            putString(e, o, KEY_SUPPORT_HOURS, "supporthours");
            putString(e, o, KEY_WHATSAPP_NUMBER, "whatsappnumber");
            putString(e, o, KEY_SUPPORT_EMAIL, "supportemail");
            putString(e, o, KEY_SUPPORT_ADDRESS, "supportaddress");
            putString(e, o, KEY_WEBSITE, "website");
            putString(e, o, KEY_MARQUEE_TEXT, "marqueetext");
            putString(e, o, KEY_APP_TITLE, "apptitle");
            putString(e, o, KEY_KYC_SETTINGS, "kycsettings");
            putString(e, o, KEY_IPAY_SERVICE, "ipayservice");
            putString(e, o, KEY_DMR6_SERVICE, "dmr6service");
            putString(e, o, KEY_CLARE_SERVICE, "clareservice");
            putString(e, o, KEY_EKO_SERVICE, "ekoservice");
            putString(e, o, KEY_CIRCLE_DATA, "circledata");
            putString(e, o, KEY_SIMPLE_PLAN_URL, "simpleplanurl");
            putString(e, o, KEY_ROFFER_URL, "rofferurl");
            putString(e, o, KEY_DTH_PLAN_URL, "dthplanurl");
            putString(e, o, KEY_DTH_INFO_URL, "dthinfourl");
            putString(e, o, KEY_DTH_HEAVY_REFRESH_URL, "dthheavyrefreshurl");
            // Categories are merged, not replaced. A category present in an earlier reply but
            // missing from a later one keeps its earlier value, and there is no step that removes
            // such entries.
            if (o.has("pinrequired")) {
                JSONObject pins = o.getJSONObject("pinrequired");
                for (Iterator<String> categories = pins.keys(); categories.hasNext(); ) {
                    String category = categories.next();
                    // getString turns values that aren't text into text, so {"DTH":true} is stored
                    // as "true" and {"DTH":1} as "1". getPinRequired returns exactly that text.
                    e.putString(KEY_PIN_REQUIRED + "." + category, pins.getString(category));
                }
            }
            if (o.has("kycrequired")) {
                JSONObject kyc = o.getJSONObject("kycrequired");
                for (Iterator<String> categories = kyc.keys(); categories.hasNext(); ) {
                    String category = categories.next();
                    // Same merge as the PIN entries, under the "kycRequired." prefix that
                    // getKycRequired reads; a value of true in the reply becomes the text "true".
                    e.putString(KEY_KYC_REQUIRED + "." + category, kyc.getString(category));
                }
            }
            // The reply's "mobile" member fills the mobile number; no setter in this class writes
            // that key, so getMobileNumber shows whatever the last reply carried.
            putString(e, o, KEY_MOBILE_NUMBER, "mobile");
            // org.json's getBoolean accepts true, false and the strings "true" and "false".
            // Anything else, such as 1 or "yes", throws and aborts the whole update, so no value
            // of that reply is stored.
            if (o.has("enabledmt")) e.putBoolean(KEY_DMT_ENABLED, o.getBoolean("enabledmt"));
            if (o.has("enabledmt2")) e.putBoolean(KEY_DMT2_ENABLED, o.getBoolean("enabledmt2"));
            if (o.has("enabledmt3")) e.putBoolean(KEY_DMT3_ENABLED, o.getBoolean("enabledmt3"));
            if (o.has("enableaadhaarfront")) e.putBoolean(KEY_AADHAAR_FRONT_ENABLED, o.getBoolean("enableaadhaarfront"));
            putString(e, o, KEY_AADHAAR_FRONT_TITLE, "aadhaarfronttitle");
            if (o.has("enableaadhaarback")) e.putBoolean(KEY_AADHAAR_BACK_ENABLED, o.getBoolean("enableaadhaarback"));
            putString(e, o, KEY_AADHAAR_BACK_TITLE, "aadhaarbacktitle");
            if (o.has("enableprofilephoto")) e.putBoolean(KEY_PROFILE_PHOTO_ENABLED, o.getBoolean("enableprofilephoto"));
            if (o.has("enablepanphoto")) e.putBoolean(KEY_PAN_PHOTO_ENABLED, o.getBoolean("enablepanphoto"));
            if (o.has("enableshopphoto")) e.putBoolean(KEY_SHOP_PHOTO_ENABLED, o.getBoolean("enableshopphoto"));
            if (o.has("enablegstphoto")) e.putBoolean(KEY_GST_PHOTO_ENABLED, o.getBoolean("enablegstphoto"));
            if (o.has("enablebankpassbook")) e.putBoolean(KEY_BANK_PASSBOOK_ENABLED, o.getBoolean("enablebankpassbook"));
            if (o.has("enablepassportphoto")) e.putBoolean(KEY_PASSPORT_PHOTO_ENABLED, o.getBoolean("enablepassportphoto"));
            if (o.has("allowgallery")) e.putBoolean(KEY_GALLERY_ALLOWED, o.getBoolean("allowgallery"));
            if (o.has("pinenabled")) e.putBoolean(KEY_PIN_ENABLED, o.getBoolean("pinenabled"));
            if (o.has("mpinenabled")) e.putBoolean(KEY_MPIN_ENABLED, o.getBoolean("mpinenabled"));
            if (o.has("mpinresetrequired")) e.putBoolean(KEY_MPIN_RESET_REQUIRED, o.getBoolean("mpinresetrequired"));
            if (o.has("mobilelogin")) e.putBoolean(KEY_MOBILE_LOGIN, o.getBoolean("mobilelogin"));
            if (o.has("appupdaterequired")) e.putBoolean(KEY_APP_UPDATE_REQUIRED, o.getBoolean("appupdaterequired"));
            // getInt accepts numbers and numeric strings and drops any fraction, so "6" and 6.9
            // both store 6. Text such as "six" throws and aborts the update.
            if (o.has("otplength")) e.putInt(KEY_OTP_LENGTH, o.getInt("otplength"));
            if (o.has("otptimer")) e.putInt(KEY_OTP_TIMER, o.getInt("otptimer"));
            // The sync window is kept as two ints. getSyncStartHour and getSyncEndHour return 0
            // until a reply carries them.
            if (o.has("syncstarthour")) e.putInt(KEY_SYNC_START_HOUR, o.getInt("syncstarthour"));
            if (o.has("syncendhour")) e.putInt(KEY_SYNC_END_HOUR, o.getInt("syncendhour"));
            // When these members are arrays or objects, putString keeps their JSON text, which
            // getOperatorData and getPlanOperators return unparsed.
            putString(e, o, KEY_OPERATOR_DATA, "operatordata");
            putString(e, o, KEY_PLAN_OPERATORS, "planoperators");
            putString(e, o, KEY_PAYU_TITLE, "payutitle");
            putString(e, o, KEY_PAYU_MESSAGE, "payumessage");
            putString(e, o, KEY_LOAD_MONEY_TITLE, "loadmoneytitle");
            putString(e, o, KEY_UPI_TITLE, "upititle");
            putString(e, o, KEY_PG_TITLE, "pgtitle");
            putString(e, o, KEY_RUN_PAISA_TITLE, "runpaisatitle");
            putString(e, o, KEY_VALIDATION_MESSAGE, "validationmessage");
            // The limit, its title and its mode are kept as text even when the reply sends a
            // number, so 25000 is stored as "25000".
            putString(e, o, KEY_LIMIT, "limit");
            putString(e, o, KEY_LIMIT_TITLE, "limittitle");
            putString(e, o, KEY_REMITTER_LIMIT_TITLE, "remitterlimittitle");
            putString(e, o, KEY_LIMIT_MODE, "limitmode");
            // This flag goes to the remitter-limit key and is read by useRemitterLimit.
            if (o.has("useremitterlimit")) e.putBoolean(KEY_REMITTER_LIMIT, o.getBoolean("useremitterlimit"));
            // apply() publishes every value gathered above in one step, so readers never see half
            // of a reply.
            e.apply();
            // The listener is optional here. Its second argument is the reply's "status" text, or
            // "" when the member is absent.
            if (listener != null) {
                listener.onResult("SET", o.optString("status", ""));
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onResult("ERROR", ex.toString());
            }
        }
    }

    /** Copies a text or object member of the reply, when present, under the given key. */
    private static void putString(SharedPreferences.Editor e, JSONObject o, String key, String name) {
        // has() is true even for an explicit JSON null, so such a member is stored as the text
        // "null". Objects and arrays are stored as their JSON text, and numbers in decimal form,
        // so 1.5 becomes "1.5".
        if (o.has(name)) {
            e.putString(key, String.valueOf(o.opt(name)));
        }
    }

    /**
     * Reports a plan reply: an R-offer reply ("R") leads the screen on to the bill plans, a bill
     * plan reply ("B") is reported as "S", ready to show the plan tabs. The plans of a reply with
     * status "1" are added to PlanLists.rechargeList first: R-offers ("records" an array) under
     * the label "operator ( number ) ", bill plans ("records" an object of arrays) under each
     * array's key.
     */
    public void processPlanResponse(String type, String response, ResponseListener listener) {
        // Empty text, the literal "null" and an empty array all count as no plans and reach the
        // listener as "ELSE" with the text unchanged, null included. Unlike saveDashboard, this
        // method calls the listener without a null check, so it must not be null.
        if (response == null || response.isEmpty() || response.equals("null") || response.equals("[]")) {
            listener.onResult("ELSE", response);
            return;
        }
        try {
            // A reply that is not a JSON object, such as a non-empty array, throws here and is
            // reported as "ERROR".
            JSONObject o = new JSONObject(response);
            // optString gives "" for a missing status and turns a numeric 1 into "1", so the
            // status may arrive as text or as a number. Any other status adds no plans but is
            // still reported with the type label below.
            if (o.optString("status").equals("1")) {
                if (type.equals("R")) {
                    // Example: operator "X" and tel "123" give the label "X ( 123 ) ", inner and
                    // trailing spaces included. A missing member becomes "" inside the label,
                    // giving " (  ) " when both are absent.
                    addPlans(o.getJSONArray("records"), o.optString("operator") + " ( " + o.optString("tel") + " ) ");
                } else {
                    // Every type except "R" takes this branch, "B" included, and needs "records"
                    // to be an object whose members are arrays; anything else throws and is
                    // reported as "ERROR".
                    JSONObject records = o.getJSONObject("records");
                    for (Iterator<String> categories = records.keys(); categories.hasNext(); ) {
                        String category = categories.next();
                        // Each member names a category. {"TOPUP":[...],"DATA":[...]} adds the
                        // first array's rows under "TOPUP" and the second's under "DATA", in the
                        // order keys() returns them.
                        addPlans(records.getJSONArray(category), category);
                    }
                }
            }
        } catch (JSONException ex) {
            listener.onResult("ERROR", ex.toString());
            return;
        }
        // A type other than "R" and "B" is passed back unchanged, along with the full reply text.
        // This method never clears PlanLists.rechargeList, so repeated calls append to whatever
        // the list already holds.
        listener.onResult(type.equals("B") ? "S" : type, response);
    }

    @SuppressWarnings("unchecked")
    private static void addPlans(JSONArray rows, String category) throws JSONException {
        // Rows are read in array order, so the list keeps the server's order within each category.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // "rs" is required: a row without it throws and stops the rest of the reply. The other
            // members default to "". The amount stays text, so "199" is kept exactly as sent.
            PlanLists.rechargeList.add(new PlanRecord(row.getString("rs"), row.optString("desc"),
                    row.optString("validity"), row.optString("last_update"), category));
        }
    }

    /**
     * Gson writes PaymentMode's field names as member names, and getPaymentModeId looks for
     * "paymentmode" and "id", so renaming those fields changes what the look-up finds. Each call
     * replaces the stored list as a whole.
     */
    public void savePaymentModes(List<PaymentMode> paymentModes) {
        prefs.edit().putString(KEY_PAYMENT_MODES, new Gson().toJson(paymentModes)).apply();
    }

    // ─── Values set together ──────────────────────────────────────────────────

    public void setRemitterDetails(String remitterId, String name, String mobile, String address, String pincode,
                                   String city, String state, String kycStatus, String kycDocs, String consumed,
                                   String remaining, String verified, String permTxnLimit, String firstName,
                                   String lastName) {
        // The six values are written through one editor and applied once, so getRemitterId,
        // getSenderName, getRemitterMobile, getConsumedAmount, getRemainingAmount and
        // getRemitterStatus change together. The verified argument is what getRemitterStatus later
        // returns.
        prefs.edit().putString(KEY_REMITTER_ID, remitterId).putString(KEY_SENDER_NAME, name)
                .putString(KEY_REMITTER_MOBILE, mobile).putString(KEY_CONSUMED_AMOUNT, consumed)
                .putString(KEY_REMAINING_AMOUNT, remaining).putString(KEY_REMITTER_STATUS, verified).apply();
    }

    public void setRemitterLimit(String consumed, String remaining) {
        // Shares the two amount keys with setRemitterDetails, so a later limit refresh updates the
        // amounts without touching the stored remitter's id, name or mobile.
        prefs.edit().putString(KEY_CONSUMED_AMOUNT, consumed).putString(KEY_REMAINING_AMOUNT, remaining).apply();
    }

    public void setReferenceKeyWithValidity(String referenceKey, String validity) {
        // Key and validity are applied together, so after this call getReferenceKey and
        // getValidTill describe the same key. setReferenceKey on its own leaves the old validity
        // in place.
        prefs.edit().putString(KEY_REFERENCE_KEY, referenceKey).putString(KEY_VALID_TILL, validity).apply();
    }

    public void setCustomerDetails(String balance, String name, String state, String idType, String customerId,
                                   String stateDesc, String currency, String mobile) {
        // The customer id lands under the same key that setCustomerId writes and getCustomerId
        // reads.
        prefs.edit().putString(KEY_CUSTOMER_ID, customerId).apply();
    }

    public void setPaymentConfig(boolean pgEnabled, boolean upiQrEnabled, String upiNativeApi, String minAmount,
                                 String maxAmount) {
        // Five payment values are applied in one step. upiNativeApi is the comma list that
        // isQrProvider searches, and the amounts stay text; getMinAmount and getMaxAmount read
        // them back with "0" when unset.
        prefs.edit().putBoolean(KEY_PG_ENABLED, pgEnabled).putBoolean(KEY_UPI_QR_ENABLED, upiQrEnabled)
                .putString(KEY_UPI_NATIVE_API, upiNativeApi).putString(KEY_MIN_AMOUNT, minAmount)
                .putString(KEY_MAX_AMOUNT, maxAmount).apply();
    }

    public void setUnsettledAmount(String amount, String amountText) {
        // The first argument goes to the unsettled amount and the second to the key that
        // getSettlementBalance reads, so a screen showing the settlement balance gets the text
        // form passed here.
        prefs.edit().putString(KEY_UNSETTLED_AMOUNT, amount).putString(KEY_SETTLEMENT_BALANCE, amountText).apply();
    }

    public void saveOffer(String enabled, String title, String html) {
        // The flag is kept as text, and getOffersFlag returns it unchanged, or "" when no offer
        // was ever saved, so callers compare it against the server's own values.
        prefs.edit().putString(KEY_OFFERS_FLAG, enabled).putString(KEY_OFFER_TITLE, title)
                .putString(KEY_OFFER_HTML, html).apply();
    }

    public void setLatLong(String latitude, String longitude) {
        // Example: "12.97" and "77.59" are stored as "12.97,77.59". A null argument becomes the
        // text "null" inside the joined value.
        prefs.edit().putString(KEY_LAT_LONG, latitude + "," + longitude).apply();
    }

    /**
     * getPendingKey reads this value back.
     */
    public void applyPendingKey(String key) { prefs.edit().putString(KEY_PENDING_KEY, key).apply(); }
    public void updateTotalAmount(String amount) { prefs.edit().putString(KEY_TOTAL_AMOUNT, amount).apply(); }

    // ─── Values looked up by a name ───────────────────────────────────────────

    /** Whether the comma-separated list of enabled gateways and QR providers names this one. */
    public boolean isQrProvider(String name) {
        // The stored list is split on commas, and each item is trimmed and compared ignoring case.
        // Example: stored "ABC, Upi2" with name "upi2" gives true. An empty stored value splits
        // into one empty item, so only an empty name matches it.
        for (String item : prefs.getString(KEY_UPI_NATIVE_API, "").split(",")) {
            if (item.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: operator "DTH" reads "kycRequired.DTH", as stored by saveDashboard. "" means the
     * last settings reply did not list that operator.
     */
    public String getKycRequired(String operator) { return prefs.getString(KEY_KYC_REQUIRED + "." + operator, ""); }
    /** The code of a circle, by its title, from the circles of the settings; the title itself when none matches. */
    public String getCircleCode(String circle) {
        // An empty stored value is read as "[]", so with no circles the input comes back. Each
        // element must be an object carrying "title" and "code". Example:
        // [{"title":"North","code":"N1"}] with "North" gives "N1", while "South" gives "South".
        for (JsonElement element : JsonParser.parseString(getCircleData().isEmpty() ? "[]" : getCircleData()).getAsJsonArray()) {
            if (element.getAsJsonObject().get("title").getAsString().equals(circle)) {
                return element.getAsJsonObject().get("code").getAsString();
            }
        }
        return circle;
    }

    /** The icon shown beside a provider type in the commission list. */
    public int getOperatorIcon(String providerType) {
        // Both checks ignore case, so "dth" and "DTH" match alike. Every other type, including an
        // empty one, gets the generic bill icon.
        if (providerType.equalsIgnoreCase("DTH")) return DrawableRes.dth_recharge;
        if (providerType.equalsIgnoreCase("Electricity")) return DrawableRes.electricity_bill;
        return DrawableRes.ic_bill;
    }

    /**
     * Reads the flag that setShowBackground writes, and is false until that has been set.
     */
    public boolean hasProfileImage() { return prefs.getBoolean(KEY_SHOW_BACKGROUND, false); }

    // ─── Objects kept as JSON ─────────────────────────────────────────────────

    public KycSettings getKycSettings() { return parse(KEY_KYC_SETTINGS, KycSettings.class, new KycSettings()); }
    /**
     * saveDashboard also writes this key from the reply's "kycsettings" member. Either way,
     * getKycSettings parses the text on each read, so changes made to a returned object are not
     * saved back.
     */
    public void setKycSettings(String json) { prefs.edit().putString(KEY_KYC_SETTINGS, json).apply(); }
    /**
     * Each call parses the stored text anew and returns a new object. With nothing stored, or with
     * text Gson can't read, the caller gets a ServiceInfo holding empty texts and "0" amounts.
     */
    public ServiceInfo getIpayService() { return parse(KEY_IPAY_SERVICE, ServiceInfo.class, new ServiceInfo()); }
    public ServiceInfo getDmr6Service() { return parse(KEY_DMR6_SERVICE, ServiceInfo.class, new ServiceInfo()); }
    public ServiceInfo getClareService() { return parse(KEY_CLARE_SERVICE, ServiceInfo.class, new ServiceInfo()); }
    /**
     * The four service keys are filled by saveDashboard from the matching reply members. An object
     * member is stored as its JSON text, which is the form parse expects.
     */
    public ServiceInfo getEkoService() { return parse(KEY_EKO_SERVICE, ServiceInfo.class, new ServiceInfo()); }

    /** The dropdown options of field n ("field<n>contents") of every operator in the operators reply. */
    private static <T> List<T> fieldContents(String json, int n, Class<T[]> type) {
        // Options of all operators are concatenated in operator order without merging, so two
        // operators offering the same option give two entries. Example:
        // [{"field1contents":[a,b]},{"field1contents":[c]}] with n=1 gives [a,b,c].
        List<T> list = new ArrayList<>();
        try {
            // Text that is not an array fails before anything is added. An element that is not an
            // object fails mid-loop, and the options gathered from earlier operators are still
            // returned.
            for (JsonElement operator : JsonParser.parseString(json).getAsJsonArray()) {
                // The member name is built from n, so 10 gives "field10contents"; an operator
                // without that member adds nothing.
                JsonElement items = operator.getAsJsonObject().get("field" + n + "contents");
                // parseList swallows its own failures, so one operator with a malformed options
                // array contributes nothing while the others still count.
                if (items != null) list.addAll(parseList(items.toString(), type));
            }
        } catch (RuntimeException e) {
            // Not an operators list: no options.
        }
        return list;
    }

    /** A list reply (a JSON array) as its items; anything else gives an empty list. */
    private static <T> List<T> parseList(String json, Class<T[]> type) {
        try {
            // Gson returns null for empty text or the literal "null", which the next line turns
            // into an empty list. An object or other JSON that isn't an array throws and is caught
            // below.
            T[] items = new Gson().fromJson(json, type);
            // Arrays.asList gives a fixed-size view, so copying into an ArrayList lets the AppData
            // lists be added to or cleared later without an UnsupportedOperationException.
            return items != null ? new ArrayList<>(Arrays.asList(items)) : new ArrayList<>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Rebuilds the object stored as JSON under key. The caller builds a fresh empty instance for
     * every call, so the fallback is never shared between calls or screens.
     */
    private <T> T parse(String key, Class<T> type, T empty) {
        String json = prefs.getString(key, "");
        try {
            // Gson builds the object through its no-argument constructor, so fields absent from
            // the text keep their initial values. A member sent as JSON null, though, overwrites
            // its field with null.
            T value = json.isEmpty() ? null : new Gson().fromJson(json, type);
            // Stored "null" text parses to null and also yields the empty instance.
            return value != null ? value : empty;
        } catch (RuntimeException e) {
            // Malformed or mismatched JSON, for example text where an object is expected, yields
            // the empty instance instead of an exception.
            return empty;
        }
    }

    // ─── Plain stored values ──────────────────────────────────────────────────

    public boolean isAadhaarBackEnabled() { return prefs.getBoolean(KEY_AADHAAR_BACK_ENABLED, false); }
    /**
     * Filled by saveDashboard from "aadhaarbacktitle"; it reads "" until a reply has carried it.
     */
    public String getAadhaarBackTitle() { return prefs.getString(KEY_AADHAAR_BACK_TITLE, ""); }
    public void setEnableAadhaarDemographicVerify(boolean value) { prefs.edit().putBoolean(KEY_AADHAAR_DEMOGRAPHIC_VERIFY_ENABLED, value).apply(); }
    public void setAadhaarFilePath(String value) { prefs.edit().putString(KEY_AADHAAR_FILE_PATH, value).apply(); }
    /**
     * Set from the reply's "enableaadhaarfront" boolean. The front and back flags and titles are
     * separate keys, so one side can be enabled without the other.
     */
    public boolean isAadhaarFrontEnabled() { return prefs.getBoolean(KEY_AADHAAR_FRONT_ENABLED, false); }
    public String getAadhaarFrontTitle() { return prefs.getString(KEY_AADHAAR_FRONT_TITLE, ""); }
    public String getAadhaarNumber() { return prefs.getString(KEY_AADHAAR_NUMBER, ""); }
    public void setAadhaarNumber(String value) { prefs.edit().putString(KEY_AADHAAR_NUMBER, value).apply(); }
    public void setEnableAadhaarPanLinkVerify(boolean value) { prefs.edit().putBoolean(KEY_AADHAAR_PAN_LINK_VERIFY_ENABLED, value).apply(); }
    public void setEnableAadhaarPay(boolean value) { prefs.edit().putBoolean(KEY_AADHAAR_PAY_ENABLED, value).apply(); }
    public void setEnableAadhaarVerify(boolean value) { prefs.edit().putBoolean(KEY_AADHAAR_VERIFY_ENABLED, value).apply(); }
    public void setAadharVerified(boolean value) { prefs.edit().putBoolean(KEY_AADHAR_VERIFIED, value).apply(); }
    public String getAddress() { return prefs.getString(KEY_ADDRESS, ""); }
    public void setAddress(String value) { prefs.edit().putString(KEY_ADDRESS, value).apply(); }
    public void setEnableAeps2faEko(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_EKO_ENABLED, value).apply(); }
    public void setEnableAeps2faFingpay(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_FINGPAY_ENABLED, value).apply(); }
    public void setEnableAeps2faIpay(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_IPAY_ENABLED, value).apply(); }
    public void setEnableAeps2faLordaFen(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_LORDA_FEN_ENABLED, value).apply(); }
    public void setEnableAeps2faPaysprint(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_PAYSPRINT_ENABLED, value).apply(); }
    public void setEnableAeps2faRegPaysprint(boolean value) { prefs.edit().putBoolean(KEY_AEPS2FA_REG_PAYSPRINT_ENABLED, value).apply(); }
    public boolean isAepsEnabled() { return prefs.getBoolean(KEY_AEPS_ENABLED, false); }
    public void setEnableAeps(boolean value) { prefs.edit().putBoolean(KEY_AEPS_ENABLED, value).apply(); }
    public void setEnableAepsSettlement(boolean value) { prefs.edit().putBoolean(KEY_AEPS_SETTLEMENT_ENABLED, value).apply(); }
    public void setAgreementUrl(String value) { prefs.edit().putString(KEY_AGREEMENT_URL, value).apply(); }
    public boolean isAntivirusEnabled() { return prefs.getBoolean(KEY_ANTIVIRUS_ENABLED, false); }
    public void setEnableAntivirus(boolean value) { prefs.edit().putBoolean(KEY_ANTIVIRUS_ENABLED, value).apply(); }
    public void setEnableAp2faEko(boolean value) { prefs.edit().putBoolean(KEY_AP2FA_EKO_ENABLED, value).apply(); }
    public void setEnableAp2faFingpay(boolean value) { prefs.edit().putBoolean(KEY_AP2FA_FINGPAY_ENABLED, value).apply(); }
    public void setEnableAp2faIpay(boolean value) { prefs.edit().putBoolean(KEY_AP2FA_IPAY_ENABLED, value).apply(); }
    public void setEnableAp2faLordaFen(boolean value) { prefs.edit().putBoolean(KEY_AP2FA_LORDA_FEN_ENABLED, value).apply(); }
    public void setEnableAp2faPaysprint(boolean value) { prefs.edit().putBoolean(KEY_AP2FA_PAYSPRINT_ENABLED, value).apply(); }
    public void setEnableApiMember(boolean value) { prefs.edit().putBoolean(KEY_API_MEMBER_ENABLED, value).apply(); }
    public void setApiMemberMenuName(String value) { prefs.edit().putString(KEY_API_MEMBER_MENU_NAME, value).apply(); }
    public String getApiToken() { return prefs.getString(KEY_API_TOKEN, ""); }
    public void setApiToken(String value) { prefs.edit().putString(KEY_API_TOKEN, value).apply(); }
    public void setEnableAppLog(boolean value) { prefs.edit().putBoolean(KEY_APP_LOG_ENABLED, value).apply(); }
    /**
     * saveDashboard fills this from "apptitle"; no setter in this class writes it.
     */
    public String getAppTitle() { return prefs.getString(KEY_APP_TITLE, ""); }
    /**
     * False until a settings reply carries "appupdaterequired", and then the answer stays as
     * stored until a later reply changes it.
     */
    public boolean isAppUpdateRequired() { return prefs.getBoolean(KEY_APP_UPDATE_REQUIRED, false); }
    public void setAtaip1(String value) { prefs.edit().putString(KEY_ATAIP1, value).apply(); }
    public void setAtaip2(String value) { prefs.edit().putString(KEY_ATAIP2, value).apply(); }
    public void setAtaip3(String value) { prefs.edit().putString(KEY_ATAIP3, value).apply(); }
    public void setAtaiv1(String value) { prefs.edit().putString(KEY_ATAIV1, value).apply(); }
    public void setAtaiv2(String value) { prefs.edit().putString(KEY_ATAIV2, value).apply(); }
    public void setAtaiv3(String value) { prefs.edit().putString(KEY_ATAIV3, value).apply(); }
    public void setBackgroundImagePath(String value) { prefs.edit().putString(KEY_BACKGROUND_IMAGE_PATH, value).apply(); }
    public boolean isBalanceTransferEnabled() { return prefs.getBoolean(KEY_BALANCE_TRANSFER_ENABLED, false); }
    public void setBalanceTransferEnabled(boolean value) { prefs.edit().putBoolean(KEY_BALANCE_TRANSFER_ENABLED, value).apply(); }
    public void setEnableBankAcVerify(boolean value) { prefs.edit().putBoolean(KEY_BANK_AC_VERIFY_ENABLED, value).apply(); }
    public String getBankAccountNumber() { return prefs.getString(KEY_BANK_ACCOUNT_NUMBER, ""); }
    public void setBankAccountNumber(String value) { prefs.edit().putString(KEY_BANK_ACCOUNT_NUMBER, value).apply(); }
    public boolean isBankDmrEnabled() { return prefs.getBoolean(KEY_BANK_DMR_ENABLED, false); }
    public void setBankName(String value) { prefs.edit().putString(KEY_BANK_NAME, value).apply(); }
    /**
     * Like the other document-photo flags, this is filled from an "enable…" member of the settings
     * reply and is false before that.
     */
    public boolean isBankPassbookEnabled() { return prefs.getBoolean(KEY_BANK_PASSBOOK_ENABLED, false); }
    /**
     * buildUrl joins paths to ApiConfig.baseHost, not to this stored value.
     */
    public String getBaseUrl() { return prefs.getString(KEY_BASE_URL, ""); }
    public void setBaseUrl(String value) { prefs.edit().putString(KEY_BASE_URL, value).apply(); }
    public void setBillingTarget(String value) { prefs.edit().putString(KEY_BILLING_TARGET, value).apply(); }
    public void setEnableBillingTarget(boolean value) { prefs.edit().putBoolean(KEY_BILLING_TARGET_ENABLED, value).apply(); }
    public boolean isBroadbandEnabled() { return prefs.getBoolean(KEY_BROADBAND_ENABLED, false); }
    public void setEnableBroadband(boolean value) { prefs.edit().putBoolean(KEY_BROADBAND_ENABLED, value).apply(); }
    public void setEnableBtIncentive(boolean value) { prefs.edit().putBoolean(KEY_BT_INCENTIVE_ENABLED, value).apply(); }
    public void setEnableBulkImps(boolean value) { prefs.edit().putBoolean(KEY_BULK_IMPS_ENABLED, value).apply(); }
    public void setBulkPayToken(String value) { prefs.edit().putString(KEY_BULK_PAY_TOKEN, value).apply(); }
    public void setEnableBusBooking(boolean value) { prefs.edit().putBoolean(KEY_BUS_BOOKING_ENABLED, value).apply(); }
    public void setBusWalletBalance(String value) { prefs.edit().putString(KEY_BUS_WALLET_BALANCE, value).apply(); }
    public boolean isCableTvEnabled() { return prefs.getBoolean(KEY_CABLE_TV_ENABLED, false); }
    public void setEnableCableTv(boolean value) { prefs.edit().putBoolean(KEY_CABLE_TV_ENABLED, value).apply(); }
    public void setEnableCardBinVerify(boolean value) { prefs.edit().putBoolean(KEY_CARD_BIN_VERIFY_ENABLED, value).apply(); }
    public void setEnableCashfreeAutoCollect(boolean value) { prefs.edit().putBoolean(KEY_CASHFREE_AUTO_COLLECT_ENABLED, value).apply(); }
    public void setCertificateUrl(String value) { prefs.edit().putString(KEY_CERTIFICATE_URL, value).apply(); }
    /**
     * Raw JSON text that getCircleCode parses on every look-up.
     */
    public String getCircleData() { return prefs.getString(KEY_CIRCLE_DATA, ""); }
    public String getCity() { return prefs.getString(KEY_CITY, ""); }
    public void setCity(String value) { prefs.edit().putString(KEY_CITY, value).apply(); }
    public void setEnableClareImps(boolean value) { prefs.edit().putBoolean(KEY_CLARE_IMPS_ENABLED, value).apply(); }
    public boolean isClubsEnabled() { return prefs.getBoolean(KEY_CLUBS_ENABLED, false); }
    public void setEnableClubs(boolean value) { prefs.edit().putBoolean(KEY_CLUBS_ENABLED, value).apply(); }
    public void setCommWalletName(String value) { prefs.edit().putString(KEY_COMM_WALLET_NAME, value).apply(); }
    public String getCommissionBalance() { return prefs.getString(KEY_COMMISSION_BALANCE, ""); }
    public boolean isCommissionWallet() { return prefs.getBoolean(KEY_COMMISSION_WALLET, false); }
    public void setEnableCompanySearch(boolean value) { prefs.edit().putBoolean(KEY_COMPANY_SEARCH_ENABLED, value).apply(); }
    public void setEnableCompanyVerify(boolean value) { prefs.edit().putBoolean(KEY_COMPANY_VERIFY_ENABLED, value).apply(); }
    /**
     * Defaults to "0" rather than "", so amount parsing at call sites gets a number before any
     * remitter is loaded. Both setRemitterDetails and setRemitterLimit write it.
     */
    public String getConsumedAmount() { return prefs.getString(KEY_CONSUMED_AMOUNT, "0"); }
    public boolean isConsumerNumberEnabled() { return prefs.getBoolean(KEY_CONSUMER_NUMBER_ENABLED, false); }
    public void setConsumerNumberEnabled(boolean value) { prefs.edit().putBoolean(KEY_CONSUMER_NUMBER_ENABLED, value).apply(); }
    public boolean isCrDrEnabled() { return prefs.getBoolean(KEY_CR_DR_ENABLED, false); }
    public void setEnableCrDr(boolean value) { prefs.edit().putBoolean(KEY_CR_DR_ENABLED, value).apply(); }
    /**
     * The create permissions default to false, so a permission the server never sent reads as not
     * allowed.
     */
    public boolean canCreateDealer() { return prefs.getBoolean(KEY_CREATE_DEALER, false); }
    public void setAllowCreateDealer(boolean value) { prefs.edit().putBoolean(KEY_CREATE_DEALER, value).apply(); }
    public void setAllowCreateFranchise(boolean value) { prefs.edit().putBoolean(KEY_CREATE_FRANCHISE, value).apply(); }
    public boolean canCreateMasterDistributor() { return prefs.getBoolean(KEY_CREATE_MASTER_DISTRIBUTOR, false); }
    public void setAllowCreateMasterDistributor(boolean value) { prefs.edit().putBoolean(KEY_CREATE_MASTER_DISTRIBUTOR, value).apply(); }
    public void setAllowCreateMember(boolean value) { prefs.edit().putBoolean(KEY_CREATE_MEMBER, value).apply(); }
    /**
     * Reads the flag that setCreatePin writes.
     */
    public boolean isPinActive() { return prefs.getBoolean(KEY_CREATE_PIN, false); }
    public void setCreatePin(boolean value) { prefs.edit().putBoolean(KEY_CREATE_PIN, value).apply(); }
    public boolean canCreateSuperDistributor() { return prefs.getBoolean(KEY_CREATE_SUPER_DISTRIBUTOR, false); }
    public void setAllowCreateSuperDistributor(boolean value) { prefs.edit().putBoolean(KEY_CREATE_SUPER_DISTRIBUTOR, value).apply(); }
    public boolean canCreateVendor() { return prefs.getBoolean(KEY_CREATE_VENDOR, false); }
    public void setAllowCreateVendor(boolean value) { prefs.edit().putBoolean(KEY_CREATE_VENDOR, value).apply(); }
    public void setCreatedByAdmin(boolean value) { prefs.edit().putBoolean(KEY_CREATED_BY_ADMIN, value).apply(); }
    public boolean isCreditCardEnabled() { return prefs.getBoolean(KEY_CREDIT_CARD_ENABLED, false); }
    public void setEnableCreditCard(boolean value) { prefs.edit().putBoolean(KEY_CREDIT_CARD_ENABLED, value).apply(); }
    public void setCreditLimit(String value) { prefs.edit().putString(KEY_CREDIT_LIMIT, value).apply(); }
    /**
     * Filled by saveDashboard from "customercarenumber". The support email, hours, address,
     * website and WhatsApp number come from the same reply.
     */
    public String getCustomerCareNumber() { return prefs.getString(KEY_CUSTOMER_CARE_NUMBER, ""); }
    public String getCustomerId() { return prefs.getString(KEY_CUSTOMER_ID, ""); }
    public void setCustomerId(String value) { prefs.edit().putString(KEY_CUSTOMER_ID, value).apply(); }
    public String getCustomerNumber() { return prefs.getString(KEY_CUSTOMER_NUMBER, ""); }
    public void setCustomerNumber(String value) { prefs.edit().putString(KEY_CUSTOMER_NUMBER, value).apply(); }
    public boolean isDataCardEnabled() { return prefs.getBoolean(KEY_DATA_CARD_ENABLED, false); }
    public void setEnableDataCard(boolean value) { prefs.edit().putBoolean(KEY_DATA_CARD_ENABLED, value).apply(); }
    public String getDealerId() { return prefs.getString(KEY_DEALER_ID, ""); }
    public void setDealerId(String value) { prefs.edit().putString(KEY_DEALER_ID, value).apply(); }
    public boolean isDealerListEnabled() { return prefs.getBoolean(KEY_DEALER_LIST_ENABLED, false); }
    public void setEnableDealerList(boolean value) { prefs.edit().putBoolean(KEY_DEALER_LIST_ENABLED, value).apply(); }
    public void setDealerMenuName(String value) { prefs.edit().putString(KEY_DEALER_MENU_NAME, value).apply(); }
    public boolean isDebitAllowed() { return prefs.getBoolean(KEY_DEBIT_ALLOWED, false); }
    public void setDebitAllowed(boolean value) { prefs.edit().putBoolean(KEY_DEBIT_ALLOWED, value).apply(); }
    public void setDefaultKyc(String value) { prefs.edit().putString(KEY_DEFAULT_KYC, value).apply(); }
    public void setEnableDinVerify(boolean value) { prefs.edit().putBoolean(KEY_DIN_VERIFY_ENABLED, value).apply(); }
    public String getDistrict() { return prefs.getString(KEY_DISTRICT, ""); }
    public void setDistrict(String value) { prefs.edit().putString(KEY_DISTRICT, value).apply(); }
    public void setEnableDlVerify(boolean value) { prefs.edit().putBoolean(KEY_DL_VERIFY_ENABLED, value).apply(); }
    public void setEnableDmr6(boolean value) { prefs.edit().putBoolean(KEY_DMR6_ENABLED, value).apply(); }
    public void setDmr6KycMandatory(boolean value) { prefs.edit().putBoolean(KEY_DMR6_KYC_MANDATORY, value).apply(); }
    /**
     * Balances default to "0.0" as text, unlike the amount values, which default to "0", so
     * parsing either before the first update gives zero.
     */
    public String getDmrBalance() { return prefs.getString(KEY_DMR_BALANCE, "0.0"); }
    public void setDmrBalance(String value) { prefs.edit().putString(KEY_DMR_BALANCE, value).apply(); }
    public boolean isDmrEnabled() { return prefs.getBoolean(KEY_DMR_ENABLED, false); }
    public void setDmrEnabled(boolean value) { prefs.edit().putBoolean(KEY_DMR_ENABLED, value).apply(); }
    public void setEnableDmrNepal(boolean value) { prefs.edit().putBoolean(KEY_DMR_NEPAL_ENABLED, value).apply(); }
    public String getDmrProvider() { return prefs.getString(KEY_DMR_PROVIDER, ""); }
    public void setDmrProvider(String value) { prefs.edit().putString(KEY_DMR_PROVIDER, value).apply(); }
    public String getDmrWalletName() { return prefs.getString(KEY_DMR_WALLET_NAME, ""); }
    public void setDmrWalletName(String value) { prefs.edit().putString(KEY_DMR_WALLET_NAME, value).apply(); }
    public boolean isDmt2Enabled() { return prefs.getBoolean(KEY_DMT2_ENABLED, false); }
    public boolean isDmt3Enabled() { return prefs.getBoolean(KEY_DMT3_ENABLED, false); }
    /**
     * The three transfer flags come from "enabledmt", "enabledmt2" and "enabledmt3" of the
     * settings reply and have no setters in this class.
     */
    public boolean isDmtEnabled() { return prefs.getBoolean(KEY_DMT_ENABLED, false); }
    public String getDob() { return prefs.getString(KEY_DOB, ""); }
    public void setDob(String value) { prefs.edit().putString(KEY_DOB, value).apply(); }
    public boolean isDownlineEnabled() { return prefs.getBoolean(KEY_DOWNLINE_TRANSACTIONS_ENABLED, false); }
    /**
     * Stored as text, unlike the boolean enable flags beside it, so it must be read with
     * getString.
     */
    public void setEnableDownline(String value) { prefs.edit().putString(KEY_DOWNLINE_ENABLED, value).apply(); }
    public void setDownlineMemberPackage(String value) { prefs.edit().putString(KEY_DOWNLINE_MEMBER_PACKAGE, value).apply(); }
    public void setDownlineSuperDistributorPackage(String value) { prefs.edit().putString(KEY_DOWNLINE_SUPER_DISTRIBUTOR_PACKAGE, value).apply(); }
    public void setEnableDownlineTransactions(boolean value) { prefs.edit().putBoolean(KEY_DOWNLINE_TRANSACTIONS_ENABLED, value).apply(); }
    public boolean isDthConnectionEnabled() { return prefs.getBoolean(KEY_DTH_CONNECTION_ENABLED, false); }
    public void setEnableDthConnection(boolean value) { prefs.edit().putBoolean(KEY_DTH_CONNECTION_ENABLED, value).apply(); }
    public boolean isDthEnabled() { return prefs.getBoolean(KEY_DTH_ENABLED, false); }
    public void setEnableDth(boolean value) { prefs.edit().putBoolean(KEY_DTH_ENABLED, value).apply(); }
    /**
     * The three DTH URLs arrive in the settings reply and are returned exactly as sent, whether
     * full or relative.
     */
    public String getDthHeavyRefreshUrl() { return prefs.getString(KEY_DTH_HEAVY_REFRESH_URL, ""); }
    public String getDthInfoUrl() { return prefs.getString(KEY_DTH_INFO_URL, ""); }
    public String getDthPlanUrl() { return prefs.getString(KEY_DTH_PLAN_URL, ""); }
    public void setEnableEcommerce(boolean value) { prefs.edit().putBoolean(KEY_ECOMMERCE_ENABLED, value).apply(); }
    public void setEditEmail(boolean value) { prefs.edit().putBoolean(KEY_EDIT_EMAIL, value).apply(); }
    public boolean isEducationFeesEnabled() { return prefs.getBoolean(KEY_EDUCATION_FEES_ENABLED, false); }
    public void setEnableEducationFees(boolean value) { prefs.edit().putBoolean(KEY_EDUCATION_FEES_ENABLED, value).apply(); }
    public void setEnableEkoAepsDaily2fa(boolean value) { prefs.edit().putBoolean(KEY_EKO_AEPS_DAILY2FA_ENABLED, value).apply(); }
    public void setEnableEkoAepsEkyc(boolean value) { prefs.edit().putBoolean(KEY_EKO_AEPS_EKYC_ENABLED, value).apply(); }
    public void setEnableEkoAepsEkycOtp(boolean value) { prefs.edit().putBoolean(KEY_EKO_AEPS_EKYC_OTP_ENABLED, value).apply(); }
    public boolean isEkoAepsEnabled() { return prefs.getBoolean(KEY_EKO_AEPS_ENABLED, false); }
    public void setEnableEkoAeps(boolean value) { prefs.edit().putBoolean(KEY_EKO_AEPS_ENABLED, value).apply(); }
    public void setEnableEkoAepsTxn2fa(boolean value) { prefs.edit().putBoolean(KEY_EKO_AEPS_TXN2FA_ENABLED, value).apply(); }
    public void setEkoEkycApproved(boolean value) { prefs.edit().putBoolean(KEY_EKO_EKYC_APPROVED, value).apply(); }
    public void setEnableEkoGateway(boolean value) { prefs.edit().putBoolean(KEY_EKO_GATEWAY_ENABLED, value).apply(); }
    public boolean isEkoKycCompleted() { return prefs.getBoolean(KEY_EKO_KYC_COMPLETED, false); }
    public void setEkoKycCompleted(boolean value) { prefs.edit().putBoolean(KEY_EKO_KYC_COMPLETED, value).apply(); }
    public String getEkoLimit() { return prefs.getString(KEY_EKO_LIMIT, ""); }
    public void setEkoLimit(String value) { prefs.edit().putString(KEY_EKO_LIMIT, value).apply(); }
    public boolean isEkoServiceEnabled() { return prefs.getBoolean(KEY_EKO_SERVICE_ENABLED, false); }
    public void setEnableEkoService(boolean value) { prefs.edit().putBoolean(KEY_EKO_SERVICE_ENABLED, value).apply(); }
    public void setEnableEkoSettlement(boolean value) { prefs.edit().putBoolean(KEY_EKO_SETTLEMENT_ENABLED, value).apply(); }
    public boolean isElectricityEnabled() { return prefs.getBoolean(KEY_ELECTRICITY_ENABLED, false); }
    public void setEnableElectricity(boolean value) { prefs.edit().putBoolean(KEY_ELECTRICITY_ENABLED, value).apply(); }
    public String getEmail() { return prefs.getString(KEY_EMAIL, ""); }
    public void setEmail(String value) { prefs.edit().putString(KEY_EMAIL, value).apply(); }
    public void setEmailVerified(boolean value) { prefs.edit().putBoolean(KEY_EMAIL_VERIFIED, value).apply(); }
    public boolean isExpressDmrEnabled() { return prefs.getBoolean(KEY_EXPRESS_DMR_ENABLED, false); }
    public void setEnableEzypayAeps(boolean value) { prefs.edit().putBoolean(KEY_EZYPAY_AEPS_ENABLED, value).apply(); }
    public void setEzypayAuthId(String value) { prefs.edit().putString(KEY_EZYPAY_AUTH_ID, value).apply(); }
    public void setEzypayKycApproved(boolean value) { prefs.edit().putBoolean(KEY_EZYPAY_KYC_APPROVED, value).apply(); }
    public void setEzypayMerchantId(String value) { prefs.edit().putString(KEY_EZYPAY_MERCHANT_ID, value).apply(); }
    public void setEzypayMpin(String value) { prefs.edit().putString(KEY_EZYPAY_MPIN, value).apply(); }
    public void setEzypayRetailerId(String value) { prefs.edit().putString(KEY_EZYPAY_RETAILER_ID, value).apply(); }
    public void setEnableEzypaySettlement(boolean value) { prefs.edit().putBoolean(KEY_EZYPAY_SETTLEMENT_ENABLED, value).apply(); }
    public void setFaceAuthAvailable(boolean value) { prefs.edit().putBoolean(KEY_FACE_AUTH_AVAILABLE, value).apply(); }
    public boolean isFastagEnabled() { return prefs.getBoolean(KEY_FASTAG_ENABLED, false); }
    public void setEnableFastag(boolean value) { prefs.edit().putBoolean(KEY_FASTAG_ENABLED, value).apply(); }
    public void setEnableFingpayAeps(boolean value) { prefs.edit().putBoolean(KEY_FINGPAY_AEPS_ENABLED, value).apply(); }
    public void setFingpayKycApproved(boolean value) { prefs.edit().putBoolean(KEY_FINGPAY_KYC_APPROVED, value).apply(); }
    public void setFingpayMerchantLoginPin(String value) { prefs.edit().putString(KEY_FINGPAY_MERCHANT_LOGIN_PIN, value).apply(); }
    /**
     * getFullName joins this and getLastName with one space and trims the result, so a missing
     * part leaves no stray space; the middle name is not included.
     */
    public String getFirstName() { return prefs.getString(KEY_FIRST_NAME, ""); }
    public void setFirstName(String value) { prefs.edit().putString(KEY_FIRST_NAME, value).apply(); }
    public void setEnableFlight(boolean value) { prefs.edit().putBoolean(KEY_FLIGHT_ENABLED, value).apply(); }
    /** The login stores the name in parts; the screens show it whole. */
    public String getFullName() { return (getFirstName() + " " + getLastName()).trim(); }
    public boolean isGalleryAllowed() { return prefs.getBoolean(KEY_GALLERY_ALLOWED, false); }
    public boolean isGasEnabled() { return prefs.getBoolean(KEY_GAS_ENABLED, false); }
    public void setEnableGas(boolean value) { prefs.edit().putBoolean(KEY_GAS_ENABLED, value).apply(); }
    public boolean isGatewayEnabled() { return prefs.getBoolean(KEY_GATEWAY_ENABLED, false); }
    public void setEnableGateway(boolean value) { prefs.edit().putBoolean(KEY_GATEWAY_ENABLED, value).apply(); }
    public void setEnableGiftingSolutions(boolean value) { prefs.edit().putBoolean(KEY_GIFTING_SOLUTIONS_ENABLED, value).apply(); }
    public void setEnableGooglePlayRecharge(boolean value) { prefs.edit().putBoolean(KEY_GOOGLE_PLAY_RECHARGE_ENABLED, value).apply(); }
    public boolean isGstPhotoEnabled() { return prefs.getBoolean(KEY_GST_PHOTO_ENABLED, false); }
    public void setGstin(String value) { prefs.edit().putString(KEY_GSTIN, value).apply(); }
    public void setGstinVerified(boolean value) { prefs.edit().putBoolean(KEY_GSTIN_VERIFIED, value).apply(); }
    public void setEnableGstinVerify(boolean value) { prefs.edit().putBoolean(KEY_GSTIN_VERIFY_ENABLED, value).apply(); }
    public boolean isHealthInsuranceEnabled() { return prefs.getBoolean(KEY_HEALTH_INSURANCE_ENABLED, false); }
    public void setEnableHealthInsurance(boolean value) { prefs.edit().putBoolean(KEY_HEALTH_INSURANCE_ENABLED, value).apply(); }
    public boolean isHospitalEnabled() { return prefs.getBoolean(KEY_HOSPITAL_ENABLED, false); }
    public void setEnableHospital(boolean value) { prefs.edit().putBoolean(KEY_HOSPITAL_ENABLED, value).apply(); }
    public void setEnableHotel(boolean value) { prefs.edit().putBoolean(KEY_HOTEL_ENABLED, value).apply(); }
    public boolean isHousingSocietyEnabled() { return prefs.getBoolean(KEY_HOUSING_SOCIETY_ENABLED, false); }
    public void setEnableHousingSociety(boolean value) { prefs.edit().putBoolean(KEY_HOUSING_SOCIETY_ENABLED, value).apply(); }
    public void setEnableIciciUpiIntent(boolean value) { prefs.edit().putBoolean(KEY_ICICI_UPI_INTENT_ENABLED, value).apply(); }
    public String getIconPath() { return prefs.getString(KEY_ICON_PATH, ""); }
    public void setIconPath(String value) { prefs.edit().putString(KEY_ICON_PATH, value).apply(); }
    public String getIfscCode() { return prefs.getString(KEY_IFSC_CODE, ""); }
    public void setIfscCode(String value) { prefs.edit().putString(KEY_IFSC_CODE, value).apply(); }
    public boolean isInsurancePremiumEnabled() { return prefs.getBoolean(KEY_INSURANCE_PREMIUM_ENABLED, false); }
    public void setEnableInsurancePremium(boolean value) { prefs.edit().putBoolean(KEY_INSURANCE_PREMIUM_ENABLED, value).apply(); }
    public boolean isIntroSeen() { return prefs.getBoolean(KEY_INTRO_SEEN, false); }
    /**
     * isIntroSeen reads false until this stores true.
     */
    public void setIntroSeen(boolean value) { prefs.edit().putBoolean(KEY_INTRO_SEEN, value).apply(); }
    /** This device's IP address: the first IPv4 one of an interface that is up and not loopback, else 127.0.0.1. */
    public String getIp() {
        // Any SocketException while listing interfaces or addresses ends the search and gives the
        // loopback fallback.
        try {
            // Collections.list copies the enumeration into a list so the for-each loop can walk
            // it.
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!n.isUp() || n.isLoopback()) continue;
                for (InetAddress a : Collections.list(n.getInetAddresses())) {
                    // IPv6 addresses are passed over. Interfaces are walked in the order the
                    // platform lists them, so with Wi-Fi and mobile data both up, either address
                    // may come back.
                    if (a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (SocketException e) {
            // The interfaces can't be read: the loopback address.
        }
        // Also the result when no interface is up or none of them has an IPv4 address.
        return "127.0.0.1";
    }
    public void setEnableIpayAeps(boolean value) { prefs.edit().putBoolean(KEY_IPAY_AEPS_ENABLED, value).apply(); }
    public boolean isIpayDmrEnabled() { return prefs.getBoolean(KEY_IPAY_DMR_ENABLED, false); }
    public void setEnableIpayDmr(boolean value) { prefs.edit().putBoolean(KEY_IPAY_DMR_ENABLED, value).apply(); }
    public boolean isIpayKycDone() { return prefs.getBoolean(KEY_IPAY_KYC_DONE, false); }
    public void setIpayKycDone(boolean value) { prefs.edit().putBoolean(KEY_IPAY_KYC_DONE, value).apply(); }
    public boolean isIpayKycRequired() { return prefs.getBoolean(KEY_IPAY_KYC_REQUIRED, false); }
    public void setIpayKycRequired(boolean value) { prefs.edit().putBoolean(KEY_IPAY_KYC_REQUIRED, value).apply(); }
    public void setJioPhoneBookingAmount(String value) { prefs.edit().putString(KEY_JIO_PHONE_BOOKING_AMOUNT, value).apply(); }
    public void setEnableJioPhoneBooking(boolean value) { prefs.edit().putBoolean(KEY_JIO_PHONE_BOOKING_ENABLED, value).apply(); }
    public void setJioPhoneBookingOpCode(String value) { prefs.edit().putString(KEY_JIO_PHONE_BOOKING_OP_CODE, value).apply(); }
    public void setEnableJustClickWhiteLabel(boolean value) { prefs.edit().putBoolean(KEY_JUST_CLICK_WHITE_LABEL_ENABLED, value).apply(); }
    public void setJustClickWlUrl(String value) { prefs.edit().putString(KEY_JUST_CLICK_WL_URL, value).apply(); }
    public void setEnableKycAadhaarVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_AADHAAR_VERIFY_ENABLED, value).apply(); }
    public void setEnableKycBankAcVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_BANK_AC_VERIFY_ENABLED, value).apply(); }
    /**
     * Defaults to "0", so an unset charge reads as zero.
     */
    public String getKycCharge() { return prefs.getString(KEY_KYC_CHARGE, "0"); }
    public void setKycCharge(String value) { prefs.edit().putString(KEY_KYC_CHARGE, value).apply(); }
    public void setEnableKycCharge(boolean value) { prefs.edit().putBoolean(KEY_KYC_CHARGE_ENABLED, value).apply(); }
    public void setKycChargeMsg(String value) { prefs.edit().putString(KEY_KYC_CHARGE_MSG, value).apply(); }
    public void setEnableKycEmailVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_EMAIL_VERIFY_ENABLED, value).apply(); }
    public boolean isKycEnabled() { return prefs.getBoolean(KEY_KYC_ENABLED, false); }
    public void setEnableKyc(boolean value) { prefs.edit().putBoolean(KEY_KYC_ENABLED, value).apply(); }
    public void setEnableKycGstinVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_GSTIN_VERIFY_ENABLED, value).apply(); }
    public void setKycMandatory(boolean value) { prefs.edit().putBoolean(KEY_KYC_MANDATORY, value).apply(); }
    public void setEnableKycMobileVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_MOBILE_VERIFY_ENABLED, value).apply(); }
    public void setEnableKycPanVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_PAN_VERIFY_ENABLED, value).apply(); }
    public String getKycReason() { return prefs.getString(KEY_KYC_REASON, ""); }
    public void setKycReason(String value) { prefs.edit().putString(KEY_KYC_REASON, value).apply(); }
    public String getKycStatus() { return prefs.getString(KEY_KYC_STATUS, ""); }
    public void setKycStatus(String value) { prefs.edit().putString(KEY_KYC_STATUS, value).apply(); }
    public void setEnableKycVoterIdVerify(boolean value) { prefs.edit().putBoolean(KEY_KYC_VOTER_ID_VERIFY_ENABLED, value).apply(); }
    public boolean isLandlineEnabled() { return prefs.getBoolean(KEY_LANDLINE_ENABLED, false); }
    public void setEnableLandline(boolean value) { prefs.edit().putBoolean(KEY_LANDLINE_ENABLED, value).apply(); }
    public void setLastActivity(String value) { prefs.edit().putString(KEY_LAST_ACTIVITY, value).apply(); }
    public void setLastAmount(String value) { prefs.edit().putString(KEY_LAST_AMOUNT, value).apply(); }
    public void setLastLogin(String value) { prefs.edit().putString(KEY_LAST_LOGIN, value).apply(); }
    public String getLastName() { return prefs.getString(KEY_LAST_NAME, ""); }
    public void setLastName(String value) { prefs.edit().putString(KEY_LAST_NAME, value).apply(); }
    public void setLastRechargeAmount(String value) { prefs.edit().putString(KEY_LAST_RECHARGE_AMOUNT, value).apply(); }
    public void setLastRechargeMobileNumber(String value) { prefs.edit().putString(KEY_LAST_RECHARGE_MOBILE_NUMBER, value).apply(); }
    public void setLastRechargeProviderName(String value) { prefs.edit().putString(KEY_LAST_RECHARGE_PROVIDER_NAME, value).apply(); }
    public void setLastRechargeStatus(String value) { prefs.edit().putString(KEY_LAST_RECHARGE_STATUS, value).apply(); }
    public void setLastRechargeTimestamp(String value) { prefs.edit().putString(KEY_LAST_RECHARGE_TIMESTAMP, value).apply(); }
    public void saveLastTenResponse(String value) { prefs.edit().putString(KEY_LAST_TEN_RESPONSE, value).apply(); }
    public void setLastTtsMessage(String value) { prefs.edit().putString(KEY_LAST_TTS_MESSAGE, value).apply(); }
    public String getLatLong() { return prefs.getString(KEY_LAT_LONG, ""); }
    public boolean isLifeInsuranceEnabled() { return prefs.getBoolean(KEY_LIFE_INSURANCE_ENABLED, false); }
    public void setEnableLifeInsurance(boolean value) { prefs.edit().putBoolean(KEY_LIFE_INSURANCE_ENABLED, value).apply(); }
    /**
     * Limit, mode and title come from the text members "limit", "limitmode" and "limittitle" of
     * the settings reply.
     */
    public String getLimit() { return prefs.getString(KEY_LIMIT, ""); }
    public String getLimitMode() { return prefs.getString(KEY_LIMIT_MODE, ""); }
    public String getLimitTitle() { return prefs.getString(KEY_LIMIT_TITLE, ""); }
    public String getLoadMoneyTitle() { return prefs.getString(KEY_LOAD_MONEY_TITLE, ""); }
    public boolean isLoanRepaymentEnabled() { return prefs.getBoolean(KEY_LOAN_REPAYMENT_ENABLED, false); }
    public void setEnableLoanRepayment(boolean value) { prefs.edit().putBoolean(KEY_LOAN_REPAYMENT_ENABLED, value).apply(); }
    public String getLocation() { return prefs.getString(KEY_LOCATION, ""); }
    public void setLocation(String value) { prefs.edit().putString(KEY_LOCATION, value).apply(); }
    public boolean isLogViewEnabled() { return prefs.getBoolean(KEY_LOG_VIEW_ENABLED, false); }
    public void setLogViewEnabled(boolean value) { prefs.edit().putBoolean(KEY_LOG_VIEW_ENABLED, value).apply(); }
    public boolean isLoggedIn() { return prefs.getBoolean(KEY_LOGGED_IN, false); }
    /**
     * isLoggedIn returns exactly what was last stored here.
     */
    public void setLoggedIn(boolean value) { prefs.edit().putBoolean(KEY_LOGGED_IN, value).apply(); }
    public void setEnableLordaFenAepsEkyc(boolean value) { prefs.edit().putBoolean(KEY_LORDA_FEN_AEPS_EKYC_ENABLED, value).apply(); }
    public void setEnableLordaFenAepsEkycOtp(boolean value) { prefs.edit().putBoolean(KEY_LORDA_FEN_AEPS_EKYC_OTP_ENABLED, value).apply(); }
    public void setLordaFenUpiApis(String value) { prefs.edit().putString(KEY_LORDA_FEN_UPI_APIS, value).apply(); }
    public void setEnableLordaFenUpiApis(boolean value) { prefs.edit().putBoolean(KEY_LORDA_FEN_UPI_APIS_ENABLED, value).apply(); }
    public boolean isLpgGasEnabled() { return prefs.getBoolean(KEY_LPG_GAS_ENABLED, false); }
    public void setEnableLpgGas(boolean value) { prefs.edit().putBoolean(KEY_LPG_GAS_ENABLED, value).apply(); }
    public boolean isMDealerListEnabled() { return prefs.getBoolean(KEY_M_DEALER_LIST_ENABLED, false); }
    public void setEnableMDealerList(boolean value) { prefs.edit().putBoolean(KEY_M_DEALER_LIST_ENABLED, value).apply(); }
    public void setMDealerMenuName(String value) { prefs.edit().putString(KEY_M_DEALER_MENU_NAME, value).apply(); }
    public void setEnableMPlan(boolean value) { prefs.edit().putBoolean(KEY_M_PLAN_ENABLED, value).apply(); }
    public void setMahagramKycApproved(boolean value) { prefs.edit().putBoolean(KEY_MAHAGRAM_KYC_APPROVED, value).apply(); }
    /**
     * Same "0.0" default as the other balance.
     */
    public String getMainBalance() { return prefs.getString(KEY_MAIN_BALANCE, "0.0"); }
    /**
     * The text is stored as given; a value that is not a number is kept and only fails where a
     * caller parses it.
     */
    public void setMainBalance(String value) { prefs.edit().putString(KEY_MAIN_BALANCE, value).apply(); }
    public String getMainWalletName() { return prefs.getString(KEY_MAIN_WALLET_NAME, ""); }
    public void setMainWalletName(String value) { prefs.edit().putString(KEY_MAIN_WALLET_NAME, value).apply(); }
    public String getMarqueeText() { return prefs.getString(KEY_MARQUEE_TEXT, ""); }
    public String getMasterDealerId() { return prefs.getString(KEY_MASTER_DEALER_ID, ""); }
    public void setMasterDealerId(String value) { prefs.edit().putString(KEY_MASTER_DEALER_ID, value).apply(); }
    public boolean isMatmEnabled() { return prefs.getBoolean(KEY_MATM_ENABLED, false); }
    public void setEnableMatm(boolean value) { prefs.edit().putBoolean(KEY_MATM_ENABLED, value).apply(); }
    /**
     * Written both here and by setPaymentConfig, which sets the minimum alongside it.
     */
    public String getMaxAmount() { return prefs.getString(KEY_MAX_AMOUNT, "0"); }
    public void setMaxAmount(String value) { prefs.edit().putString(KEY_MAX_AMOUNT, value).apply(); }
    public void setMemberMenuName(String value) { prefs.edit().putString(KEY_MEMBER_MENU_NAME, value).apply(); }
    public void setEnableMerchantUpiGateway(boolean value) { prefs.edit().putBoolean(KEY_MERCHANT_UPI_GATEWAY_ENABLED, value).apply(); }
    public String getMiddleName() { return prefs.getString(KEY_MIDDLE_NAME, ""); }
    public void setMiddleName(String value) { prefs.edit().putString(KEY_MIDDLE_NAME, value).apply(); }
    public String getMinAmount() { return prefs.getString(KEY_MIN_AMOUNT, "0"); }
    public void setMinAmount(String value) { prefs.edit().putString(KEY_MIN_AMOUNT, value).apply(); }
    public void setMinBalance(String value) { prefs.edit().putString(KEY_MIN_BALANCE, value).apply(); }
    public void setMinBalanceDmr(String value) { prefs.edit().putString(KEY_MIN_BALANCE_DMR, value).apply(); }
    public boolean isMobileEnabled() { return prefs.getBoolean(KEY_MOBILE_ENABLED, false); }
    public void setEnableMobile(boolean value) { prefs.edit().putBoolean(KEY_MOBILE_ENABLED, value).apply(); }
    public boolean isMobileLogin() { return prefs.getBoolean(KEY_MOBILE_LOGIN, false); }
    /**
     * Comes from the reply's "mobile" member through saveDashboard.
     */
    public String getMobileNumber() { return prefs.getString(KEY_MOBILE_NUMBER, ""); }
    public void setMobileVerified(boolean value) { prefs.edit().putBoolean(KEY_MOBILE_VERIFIED, value).apply(); }
    public void setEnableMoneyTransferImps(boolean value) { prefs.edit().putBoolean(KEY_MONEY_TRANSFER_IMPS_ENABLED, value).apply(); }
    public void setEnableMoveWalletDmrToMain(boolean value) { prefs.edit().putBoolean(KEY_MOVE_WALLET_DMR_TO_MAIN_ENABLED, value).apply(); }
    /**
     * The PIN, MPIN and MPIN-reset flags come from "pinenabled", "mpinenabled" and
     * "mpinresetrequired" and are false until a reply carries them.
     */
    public boolean isMpinEnabled() { return prefs.getBoolean(KEY_MPIN_ENABLED, false); }
    public boolean isMpinResetRequired() { return prefs.getBoolean(KEY_MPIN_RESET_REQUIRED, false); }
    public boolean isMunicipalServicesEnabled() { return prefs.getBoolean(KEY_MUNICIPAL_SERVICES_ENABLED, false); }
    public void setEnableMunicipalServices(boolean value) { prefs.edit().putBoolean(KEY_MUNICIPAL_SERVICES_ENABLED, value).apply(); }
    public boolean isMunicipalTaxesEnabled() { return prefs.getBoolean(KEY_MUNICIPAL_TAXES_ENABLED, false); }
    public void setEnableMunicipalTaxes(boolean value) { prefs.edit().putBoolean(KEY_MUNICIPAL_TAXES_ENABLED, value).apply(); }
    public boolean isMutualFundEnabled() { return prefs.getBoolean(KEY_MUTUAL_FUND_ENABLED, false); }
    public void setEnableMutualFund(boolean value) { prefs.edit().putBoolean(KEY_MUTUAL_FUND_ENABLED, value).apply(); }
    public boolean isNationalPensionEnabled() { return prefs.getBoolean(KEY_NATIONAL_PENSION_ENABLED, false); }
    public void setEnableNationalPension(boolean value) { prefs.edit().putBoolean(KEY_NATIONAL_PENSION_ENABLED, value).apply(); }
    public boolean isNcmcRechargeEnabled() { return prefs.getBoolean(KEY_NCMC_RECHARGE_ENABLED, false); }
    public void setEnableNcmcRecharge(boolean value) { prefs.edit().putBoolean(KEY_NCMC_RECHARGE_ENABLED, value).apply(); }
    /**
     * 0 until setNextSyncTime has stored a value.
     */
    public long getNextSyncTime() { return prefs.getLong(KEY_NEXT_SYNC_TIME, 0L); }
    public void setNextSyncTime(long value) { prefs.edit().putLong(KEY_NEXT_SYNC_TIME, value).apply(); }
    public void setNotices(String value) { prefs.edit().putString(KEY_NOTICES, value).apply(); }
    public void setEnableOfferCheck(boolean value) { prefs.edit().putBoolean(KEY_OFFER_CHECK_ENABLED, value).apply(); }
    public String getOfferHtml() { return prefs.getString(KEY_OFFER_HTML, ""); }
    public String getOfferTitle() { return prefs.getString(KEY_OFFER_TITLE, ""); }
    public String getOffersFlag() { return prefs.getString(KEY_OFFERS_FLAG, ""); }
    /**
     * JSON text of the reply's "operatordata" member, returned unparsed.
     */
    public String getOperatorData() { return prefs.getString(KEY_OPERATOR_DATA, ""); }
    public String getOtpFlag() { return prefs.getString(KEY_OTP_FLAG, ""); }
    /**
     * 0 until a settings reply carries "otplength"; the timer below behaves the same way with
     * "otptimer".
     */
    public int getOtpLength() { return prefs.getInt(KEY_OTP_LENGTH, 0); }
    public String getOtpRefId() { return prefs.getString(KEY_OTP_REF_ID, ""); }
    public void setOtpRefId(String value) { prefs.edit().putString(KEY_OTP_REF_ID, value).apply(); }
    public String getOtpRequiredFlag() { return prefs.getString(KEY_OTP_REQUIRED_FLAG, ""); }
    public void setOtpRequiredFlag(String value) { prefs.edit().putString(KEY_OTP_REQUIRED_FLAG, value).apply(); }
    public void setOtpStatus(boolean value) { prefs.edit().putBoolean(KEY_OTP_STATUS, value).apply(); }
    public int getOtpTimer() { return prefs.getInt(KEY_OTP_TIMER, 0); }
    public String getOutletId() { return prefs.getString(KEY_OUTLET_ID, ""); }
    public void setOutletId(String value) { prefs.edit().putString(KEY_OUTLET_ID, value).apply(); }
    public String getOutletName() { return prefs.getString(KEY_OUTLET_NAME, ""); }
    public void setOutletName(String value) { prefs.edit().putString(KEY_OUTLET_NAME, value).apply(); }
    public String getPanCard() { return prefs.getString(KEY_PAN_CARD, ""); }
    public void setPanCard(String value) { prefs.edit().putString(KEY_PAN_CARD, value).apply(); }
    public void setEnablePanCardApplication(boolean value) { prefs.edit().putBoolean(KEY_PAN_CARD_APPLICATION_ENABLED, value).apply(); }
    public void setPanCardBookingAmount(String value) { prefs.edit().putString(KEY_PAN_CARD_BOOKING_AMOUNT, value).apply(); }
    public void setPanCardBookingOpCode(String value) { prefs.edit().putString(KEY_PAN_CARD_BOOKING_OP_CODE, value).apply(); }
    public void setPanCardFilePath(String value) { prefs.edit().putString(KEY_PAN_CARD_FILE_PATH, value).apply(); }
    public void setPanCardVerified(boolean value) { prefs.edit().putBoolean(KEY_PAN_CARD_VERIFIED, value).apply(); }
    public boolean isPanPhotoEnabled() { return prefs.getBoolean(KEY_PAN_PHOTO_ENABLED, false); }
    public void setEnablePanVerify(boolean value) { prefs.edit().putBoolean(KEY_PAN_VERIFY_ENABLED, value).apply(); }
    public boolean isPassportPhotoEnabled() { return prefs.getBoolean(KEY_PASSPORT_PHOTO_ENABLED, false); }
    public void setEnablePassportVerify(boolean value) { prefs.edit().putBoolean(KEY_PASSPORT_VERIFY_ENABLED, value).apply(); }
    public String getPaymentMode() { return prefs.getString(KEY_PAYMENT_MODE, ""); }
    public void setPaymentMode(String value) { prefs.edit().putString(KEY_PAYMENT_MODE, value).apply(); }
    public boolean isPaymentRequestMenuEnabled() { return prefs.getBoolean(KEY_PAYMENT_REQUEST_MENU_ENABLED, false); }
    public void setPaymentRequestMenuEnabled(boolean value) { prefs.edit().putBoolean(KEY_PAYMENT_REQUEST_MENU_ENABLED, value).apply(); }
    public void setEnablePaysprintAepsEkyc(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_AEPS_EKYC_ENABLED, value).apply(); }
    public void setEnablePaysprintAepsEkycOtp(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_AEPS_EKYC_OTP_ENABLED, value).apply(); }
    public void setEnablePaysprintAeps(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_AEPS_ENABLED, value).apply(); }
    public void setEnablePaysprintDmt(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_DMT_ENABLED, value).apply(); }
    public void setPaysprintKycApproved(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_KYC_APPROVED, value).apply(); }
    public void setEnablePaysprintMatm(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_MATM_ENABLED, value).apply(); }
    public void setEnablePaysprintSettlement(boolean value) { prefs.edit().putBoolean(KEY_PAYSPRINT_SETTLEMENT_ENABLED, value).apply(); }
    public void setEnablePaytmUpiIntent(boolean value) { prefs.edit().putBoolean(KEY_PAYTM_UPI_INTENT_ENABLED, value).apply(); }
    public String getPayuMerchantKey() { return prefs.getString(KEY_PAYU_MERCHANT_KEY, ""); }
    public void setPayuMerchantKey(String value) { prefs.edit().putString(KEY_PAYU_MERCHANT_KEY, value).apply(); }
    public String getPayuMerchantSalt() { return prefs.getString(KEY_PAYU_MERCHANT_SALT, ""); }
    public void setPayuMerchantSalt(String value) { prefs.edit().putString(KEY_PAYU_MERCHANT_SALT, value).apply(); }
    public String getPayuMessage() { return prefs.getString(KEY_PAYU_MESSAGE, ""); }
    public String getPayuTitle() { return prefs.getString(KEY_PAYU_TITLE, ""); }
    /**
     * Written by applyPendingKey.
     */
    public String getPendingKey() { return prefs.getString(KEY_PENDING_KEY, ""); }
    public void setPgAmtBox(String value) { prefs.edit().putString(KEY_PG_AMT_BOX, value).apply(); }
    public boolean isPgEnabled() { return prefs.getBoolean(KEY_PG_ENABLED, false); }
    public void setEnablePg(boolean value) { prefs.edit().putBoolean(KEY_PG_ENABLED, value).apply(); }
    public String getPgTitle() { return prefs.getString(KEY_PG_TITLE, ""); }
    public void setEnablePgUpiNativeDmr(boolean value) { prefs.edit().putBoolean(KEY_PG_UPI_NATIVE_DMR_ENABLED, value).apply(); }
    public void setEnablePgUpiNativeMain(boolean value) { prefs.edit().putBoolean(KEY_PG_UPI_NATIVE_MAIN_ENABLED, value).apply(); }
    public void setPgUpiNativeMaxAmt(String value) { prefs.edit().putString(KEY_PG_UPI_NATIVE_MAX_AMT, value).apply(); }
    public void setPgUpiNativeMinAmt(String value) { prefs.edit().putString(KEY_PG_UPI_NATIVE_MIN_AMT, value).apply(); }
    public String getPidOptionWadh() { return prefs.getString(KEY_PID_OPTION_WADH, ""); }
    public void setPidOptionWadh(String value) { prefs.edit().putString(KEY_PID_OPTION_WADH, value).apply(); }
    public boolean isPinEnabled() { return prefs.getBoolean(KEY_PIN_ENABLED, false); }
    public String getPincode() { return prefs.getString(KEY_PINCODE, ""); }
    public void setPincode(String value) { prefs.edit().putString(KEY_PINCODE, value).apply(); }
    public void setPlanApiName(String value) { prefs.edit().putString(KEY_PLAN_API_NAME, value).apply(); }
    public String getPlanOperators() { return prefs.getString(KEY_PLAN_OPERATORS, ""); }
    public void setEnablePlans(boolean value) { prefs.edit().putBoolean(KEY_PLANS_ENABLED, value).apply(); }
    public boolean isPostpaidEnabled() { return prefs.getBoolean(KEY_POSTPAID_ENABLED, false); }
    public void setEnablePostpaid(boolean value) { prefs.edit().putBoolean(KEY_POSTPAID_ENABLED, value).apply(); }
    public boolean isPrepaidMeterEnabled() { return prefs.getBoolean(KEY_PREPAID_METER_ENABLED, false); }
    public void setEnablePrepaidMeter(boolean value) { prefs.edit().putBoolean(KEY_PREPAID_METER_ENABLED, value).apply(); }
    /**
     * Returns the path that setBackgroundImagePath stores.
     */
    public String getProfileImage() { return prefs.getString(KEY_BACKGROUND_IMAGE_PATH, ""); }
    public boolean isProfilePhotoEnabled() { return prefs.getBoolean(KEY_PROFILE_PHOTO_ENABLED, false); }
    /**
     * Stored as an int, so it must be read back with getInt.
     */
    public void setQRechargeCount(int value) { prefs.edit().putInt(KEY_Q_RECHARGE_COUNT, value).apply(); }
    public void setEnableQRecharge(boolean value) { prefs.edit().putBoolean(KEY_Q_RECHARGE_ENABLED, value).apply(); }
    public void setEnableQrAutoSettlement(boolean value) { prefs.edit().putBoolean(KEY_QR_AUTO_SETTLEMENT_ENABLED, value).apply(); }
    public String getQrCode() { return prefs.getString(KEY_QR_CODE, ""); }
    public void saveQrCode(String value) { prefs.edit().putString(KEY_QR_CODE, value).apply(); }
    public void setEnableQrLinking(boolean value) { prefs.edit().putBoolean(KEY_QR_LINKING_ENABLED, value).apply(); }
    public void setEnableRazorpayPg(boolean value) { prefs.edit().putBoolean(KEY_RAZORPAY_PG_ENABLED, value).apply(); }
    public void setEnableRazorpayUpiIntent(boolean value) { prefs.edit().putBoolean(KEY_RAZORPAY_UPI_INTENT_ENABLED, value).apply(); }
    public void setEnableRcVerify(boolean value) { prefs.edit().putBoolean(KEY_RC_VERIFY_ENABLED, value).apply(); }
    public boolean isRecurringDepositEnabled() { return prefs.getBoolean(KEY_RECURRING_DEPOSIT_ENABLED, false); }
    public void setEnableRecurringDeposit(boolean value) { prefs.edit().putBoolean(KEY_RECURRING_DEPOSIT_ENABLED, value).apply(); }
    public String getReferenceKey() { return prefs.getString(KEY_REFERENCE_KEY, ""); }
    public void setReferenceKey(String value) { prefs.edit().putString(KEY_REFERENCE_KEY, value).apply(); }
    public String getReferralClickCount() { return prefs.getString(KEY_REFERRAL_CLICK_COUNT, ""); }
    public void setReferralClickCount(String value) { prefs.edit().putString(KEY_REFERRAL_CLICK_COUNT, value).apply(); }
    public String getReferralCode() { return prefs.getString(KEY_REFERRAL_CODE, ""); }
    public void setReferralCode(String value) { prefs.edit().putString(KEY_REFERRAL_CODE, value).apply(); }
    public String getReferralMessage() { return prefs.getString(KEY_REFERRAL_MESSAGE, ""); }
    public void setReferralMessage(String value) { prefs.edit().putString(KEY_REFERRAL_MESSAGE, value).apply(); }
    public String getReferralNotes() { return prefs.getString(KEY_REFERRAL_NOTES, ""); }
    public void setReferralNotes(String value) { prefs.edit().putString(KEY_REFERRAL_NOTES, value).apply(); }
    public String getReferralSteps() { return prefs.getString(KEY_REFERRAL_STEPS, ""); }
    public void setReferralSteps(String value) { prefs.edit().putString(KEY_REFERRAL_STEPS, value).apply(); }
    public String getReferralTitle() { return prefs.getString(KEY_REFERRAL_TITLE, ""); }
    public void setReferralTitle(String value) { prefs.edit().putString(KEY_REFERRAL_TITLE, value).apply(); }
    public String getRegId() { return prefs.getString(KEY_REG_ID, ""); }
    public void setRegId(String value) { prefs.edit().putString(KEY_REG_ID, value).apply(); }
    public void setReloginFlag(String value) { prefs.edit().putString(KEY_RELOGIN_FLAG, value).apply(); }
    /**
     * Defaults to "0" like the consumed amount; both move together through setRemitterDetails and
     * setRemitterLimit.
     */
    public String getRemainingAmount() { return prefs.getString(KEY_REMAINING_AMOUNT, "0"); }
    public void setRemainingBillingTarget(String value) { prefs.edit().putString(KEY_REMAINING_BILLING_TARGET, value).apply(); }
    public void setRemainingTarget(String value) { prefs.edit().putString(KEY_REMAINING_TARGET, value).apply(); }
    public void setRemarks(String value) { prefs.edit().putString(KEY_REMARKS, value).apply(); }
    public String getRemitterId() { return prefs.getString(KEY_REMITTER_ID, ""); }
    public void setRemitterId(String value) { prefs.edit().putString(KEY_REMITTER_ID, value).apply(); }
    /**
     * Reads the "useremitterlimit" flag that saveDashboard stores.
     */
    public boolean useRemitterLimit() { return prefs.getBoolean(KEY_REMITTER_LIMIT, false); }
    public String getRemitterLimitTitle() { return prefs.getString(KEY_REMITTER_LIMIT_TITLE, ""); }
    public String getRemitterMobile() { return prefs.getString(KEY_REMITTER_MOBILE, ""); }
    public void setRemitterMobile(String value) { prefs.edit().putString(KEY_REMITTER_MOBILE, value).apply(); }
    /**
     * Holds the verified argument of setRemitterDetails, unless setRemitterStatus has written it
     * since.
     */
    public String getRemitterStatus() { return prefs.getString(KEY_REMITTER_STATUS, ""); }
    public void setRemitterStatus(String value) { prefs.edit().putString(KEY_REMITTER_STATUS, value).apply(); }
    public boolean isRentalEnabled() { return prefs.getBoolean(KEY_RENTAL_ENABLED, false); }
    public void setEnableRental(boolean value) { prefs.edit().putBoolean(KEY_RENTAL_ENABLED, value).apply(); }
    public String getRofferUrl() { return prefs.getString(KEY_ROFFER_URL, ""); }
    public String getRunPaisaTitle() { return prefs.getString(KEY_RUN_PAISA_TITLE, ""); }
    public void setEnableSDealer(boolean value) { prefs.edit().putBoolean(KEY_S_DEALER_ENABLED, value).apply(); }
    public void setSDealerMenuName(String value) { prefs.edit().putString(KEY_S_DEALER_MENU_NAME, value).apply(); }
    public void setSaleTarget(String value) { prefs.edit().putString(KEY_SALE_TARGET, value).apply(); }
    public void setEnableSaleTarget(boolean value) { prefs.edit().putBoolean(KEY_SALE_TARGET_ENABLED, value).apply(); }
    public String getSavedBankDetails() { return prefs.getString(KEY_SAVED_BANK_DETAILS, ""); }
    public void saveBankDetails(String value) { prefs.edit().putString(KEY_SAVED_BANK_DETAILS, value).apply(); AppData.bannerList = parseList(value, BannerModel[].class); }
    /**
     * Returns the text the one-argument saveDashboard stored, not the values the two-argument
     * overload spreads over separate keys.
     */
    public String getSavedDashboard() { return prefs.getString(KEY_SAVED_DASHBOARD, ""); }
    public String getSavedMenuData() { return prefs.getString(KEY_SAVED_MENU_DATA, ""); }
    /**
     * Stores the raw text only; unlike saveSettings, no AppData list is rebuilt from it.
     */
    public void saveMenuData(String value) { prefs.edit().putString(KEY_SAVED_MENU_DATA, value).apply(); }
    public String getSavedPaymentRequests() { return prefs.getString(KEY_SAVED_PAYMENT_REQUESTS, ""); }
    public void savePaymentRequests(String value) { prefs.edit().putString(KEY_SAVED_PAYMENT_REQUESTS, value).apply(); AppData.bannerList = parseList(value, BannerModel[].class); }
    public String getSavedProviderType() { return prefs.getString(KEY_SAVED_PROVIDER_TYPE, ""); }
    /**
     * The raw text is stored first, and the AppData list is then rebuilt from it. Text that is not
     * an array replaces the previous list with an empty one.
     */
    public void saveProviderType(String value) { prefs.edit().putString(KEY_SAVED_PROVIDER_TYPE, value).apply(); AppData.providerTypesList = parseList(value, ProviderTypes[].class); }
    public String getSavedSettings() { return prefs.getString(KEY_SAVED_SETTINGS, ""); }
    public void saveSettings(String value) {
        // The raw text is stored before parsing, so getSavedSettings returns it later even when
        // every parse below yields nothing.
        prefs.edit().putString(KEY_SAVED_SETTINGS, value).apply();
        // Each AppData list below is replaced, not merged, on every call.
        AppData.operatorList = parseList(value, GetOperatorBean[].class);
        // The ten option lists are built independently from the same text, so a failure in one
        // leaves the others intact.
        AppData.fieldOneContents = fieldContents(value, 1, FieldOneContent[].class);
        AppData.fieldTwoContents = fieldContents(value, 2, FieldTwoContent[].class);
        AppData.fieldThreeContents = fieldContents(value, 3, FieldThreeContent[].class);
        AppData.fieldFourContents = fieldContents(value, 4, FieldFourContent[].class);
        AppData.fieldFiveContents = fieldContents(value, 5, FieldFiveContent[].class);
        AppData.fieldSixContents = fieldContents(value, 6, FieldSixContent[].class);
        AppData.fieldSevenContents = fieldContents(value, 7, FieldSevenContent[].class);
        AppData.fieldEightList = fieldContents(value, 8, FieldEightContent[].class);
        AppData.fieldNineList = fieldContents(value, 9, FieldNineContent[].class);
        // The settings text is parsed at the top level eleven times in all: once for the operator
        // list and once per field number.
        AppData.fieldTenContents = fieldContents(value, 10, FieldTenContent[].class);
    }
    public String getSavedWalletData() { return prefs.getString(KEY_SAVED_WALLET_DATA, ""); }
    public void saveWalletData(String value) { prefs.edit().putString(KEY_SAVED_WALLET_DATA, value).apply(); AppData.secondBannerList = parseList(value, Banner2Model[].class); }
    public String getScanOption() { return prefs.getString(KEY_SCAN_OPTION, ""); }
    public void setEnableScanToPay(boolean value) { prefs.edit().putBoolean(KEY_SCAN_TO_PAY_ENABLED, value).apply(); }
    public String getScanToPayOpCode() { return prefs.getString(KEY_SCAN_TO_PAY_OP_CODE, ""); }
    public void setScanToPayOpCode(String value) { prefs.edit().putString(KEY_SCAN_TO_PAY_OP_CODE, value).apply(); }
    public void setEnableSearchGstinByPan(boolean value) { prefs.edit().putBoolean(KEY_SEARCH_GSTIN_BY_PAN_ENABLED, value).apply(); }
    public void setEnableSearchIfsc(boolean value) { prefs.edit().putBoolean(KEY_SEARCH_IFSC_ENABLED, value).apply(); }
    public boolean isSecondaryGatewayEnabled() { return prefs.getBoolean(KEY_SECONDARY_GATEWAY_ENABLED, false); }
    public void setEnableSecondaryGateway(boolean value) { prefs.edit().putBoolean(KEY_SECONDARY_GATEWAY_ENABLED, value).apply(); }
    /**
     * Holds the name argument of setRemitterDetails.
     */
    public String getSenderName() { return prefs.getString(KEY_SENDER_NAME, ""); }
    public void setSeparateAntivirusBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_ANTIVIRUS_BALANCE, value).apply(); }
    public void setSeparateBroadbandBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_BROADBAND_BALANCE, value).apply(); }
    public void setSeparateBusBookingBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_BUS_BOOKING_BALANCE, value).apply(); }
    public void setSeparateDthConBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_DTH_CON_BALANCE, value).apply(); }
    public void setSeparateEcommerceBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_ECOMMERCE_BALANCE, value).apply(); }
    public void setSeparateElectricityBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_ELECTRICITY_BALANCE, value).apply(); }
    public void setSeparateGasBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_GAS_BALANCE, value).apply(); }
    public void setSeparateHotelBookingBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_HOTEL_BOOKING_BALANCE, value).apply(); }
    public void setSeparateInsuranceBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_INSURANCE_BALANCE, value).apply(); }
    public void setSeparateLandlineBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_LANDLINE_BALANCE, value).apply(); }
    public void setSeparatePostpaidBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_POSTPAID_BALANCE, value).apply(); }
    public void setSeparateUtilitiesBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_UTILITIES_BALANCE, value).apply(); }
    public void setSeparateWaterBillBalance(boolean value) { prefs.edit().putBoolean(KEY_SEPARATE_WATER_BILL_BALANCE, value).apply(); }
    public boolean isSessionExpired() { return prefs.getBoolean(KEY_SESSION_EXPIRED, false); }
    /**
     * Kept under its own key, apart from the text that saveSettings stores.
     */
    public String getSettingsJson() { return prefs.getString(KEY_SETTINGS_JSON, ""); }
    public void setSettingsJson(String value) { prefs.edit().putString(KEY_SETTINGS_JSON, value).apply(); }
    /**
     * Holds the second argument of setUnsettledAmount.
     */
    public String getSettlementBalance() { return prefs.getString(KEY_SETTLEMENT_BALANCE, ""); }
    public boolean isShopPhotoEnabled() { return prefs.getBoolean(KEY_SHOP_PHOTO_ENABLED, false); }
    /**
     * The flag that hasProfileImage reads.
     */
    public void setShowBackground(boolean value) { prefs.edit().putBoolean(KEY_SHOW_BACKGROUND, value).apply(); }
    public void setShowQrCode(boolean value) { prefs.edit().putBoolean(KEY_SHOW_QR_CODE, value).apply(); }
    public String getSimplePlanUrl() { return prefs.getString(KEY_SIMPLE_PLAN_URL, ""); }
    public void setEnableSlBanking(boolean value) { prefs.edit().putBoolean(KEY_SL_BANKING_ENABLED, value).apply(); }
    public void setEnableSlPostpaid(boolean value) { prefs.edit().putBoolean(KEY_SL_POSTPAID_ENABLED, value).apply(); }
    public void setEnableSlPrepaid(boolean value) { prefs.edit().putBoolean(KEY_SL_PREPAID_ENABLED, value).apply(); }
    public void setEnableSlUtility(boolean value) { prefs.edit().putBoolean(KEY_SL_UTILITY_ENABLED, value).apply(); }
    public void setEnableSocialMediaIcons(boolean value) { prefs.edit().putBoolean(KEY_SOCIAL_MEDIA_ICONS_ENABLED, value).apply(); }
    public String getState() { return prefs.getString(KEY_STATE, ""); }
    public void setState(String value) { prefs.edit().putString(KEY_STATE, value).apply(); }
    public String getStatus() { return prefs.getString(KEY_STATUS, ""); }
    public void setStatus(String value) { prefs.edit().putString(KEY_STATUS, value).apply(); }
    public String getStatusCode() { return prefs.getString(KEY_STATUS_CODE, ""); }
    public void setStatusCode(String value) { prefs.edit().putString(KEY_STATUS_CODE, value).apply(); }
    public boolean isSubscriptionFeesEnabled() { return prefs.getBoolean(KEY_SUBSCRIPTION_FEES_ENABLED, false); }
    public void setEnableSubscriptionFees(boolean value) { prefs.edit().putBoolean(KEY_SUBSCRIPTION_FEES_ENABLED, value).apply(); }
    public String getSupportAddress() { return prefs.getString(KEY_SUPPORT_ADDRESS, ""); }
    public String getSupportEmail() { return prefs.getString(KEY_SUPPORT_EMAIL, ""); }
    public String getSupportHours() { return prefs.getString(KEY_SUPPORT_HOURS, ""); }
    /**
     * 0 when unset; filled from "syncendhour".
     */
    public int getSyncEndHour() { return prefs.getInt(KEY_SYNC_END_HOUR, 0); }
    public boolean isSyncRequired() { return prefs.getBoolean(KEY_SYNC_REQUIRED, false); }
    public void setSyncRequired(boolean value) { prefs.edit().putBoolean(KEY_SYNC_REQUIRED, value).apply(); }
    /**
     * 0 when unset; filled from "syncstarthour".
     */
    public int getSyncStartHour() { return prefs.getInt(KEY_SYNC_START_HOUR, 0); }
    public void setTaip1(String value) { prefs.edit().putString(KEY_TAIP1, value).apply(); }
    public void setTaip2(String value) { prefs.edit().putString(KEY_TAIP2, value).apply(); }
    public void setTaip3(String value) { prefs.edit().putString(KEY_TAIP3, value).apply(); }
    public void setTaiv1(String value) { prefs.edit().putString(KEY_TAIV1, value).apply(); }
    public void setTaiv2(String value) { prefs.edit().putString(KEY_TAIV2, value).apply(); }
    public void setTaiv3(String value) { prefs.edit().putString(KEY_TAIV3, value).apply(); }
    public void setTaluk(String value) { prefs.edit().putString(KEY_TALUK, value).apply(); }
    public void setTermsAccepted(boolean value) { prefs.edit().putBoolean(KEY_TERMS_ACCEPTED, value).apply(); }
    public void setTotalBilling(String value) { prefs.edit().putString(KEY_TOTAL_BILLING, value).apply(); }
    public void setTotalFailed(String value) { prefs.edit().putString(KEY_TOTAL_FAILED, value).apply(); }
    public void setTotalPending(String value) { prefs.edit().putString(KEY_TOTAL_PENDING, value).apply(); }
    public void setTotalRefund(String value) { prefs.edit().putString(KEY_TOTAL_REFUND, value).apply(); }
    public String getTotalRewards() { return prefs.getString(KEY_TOTAL_REWARDS, ""); }
    public void setTotalRewards(String value) { prefs.edit().putString(KEY_TOTAL_REWARDS, value).apply(); }
    public void setTotalSales(String value) { prefs.edit().putString(KEY_TOTAL_SALES, value).apply(); }
    public void setTotalSuccess(String value) { prefs.edit().putString(KEY_TOTAL_SUCCESS, value).apply(); }
    public boolean isTrafficChallanEnabled() { return prefs.getBoolean(KEY_TRAFFIC_CHALLAN_ENABLED, false); }
    public void setEnableTrafficChallan(boolean value) { prefs.edit().putBoolean(KEY_TRAFFIC_CHALLAN_ENABLED, value).apply(); }
    public void setEnableTrain(boolean value) { prefs.edit().putBoolean(KEY_TRAIN_ENABLED, value).apply(); }
    public void setEnableTranserveDmr(boolean value) { prefs.edit().putBoolean(KEY_TRANSERVE_DMR_ENABLED, value).apply(); }
    public String getTransfererId() { return prefs.getString(KEY_TRANSFERER_ID, ""); }
    public String getTtsLanguage() { return prefs.getString(KEY_TTS_LANGUAGE, ""); }
    public void setTtsLanguage(String value) { prefs.edit().putString(KEY_TTS_LANGUAGE, value).apply(); }
    public void setEnableUdyogAadhaarVerify(boolean value) { prefs.edit().putBoolean(KEY_UDYOG_AADHAAR_VERIFY_ENABLED, value).apply(); }
    /**
     * Replaces the whole comma list that isQrProvider searches; setPaymentConfig also writes this
     * key.
     */
    public void setUpiNativeApi(String value) { prefs.edit().putString(KEY_UPI_NATIVE_API, value).apply(); }
    public boolean isUpiQrEnabled() { return prefs.getBoolean(KEY_UPI_QR_ENABLED, false); }
    public void setEnableUpiQr(boolean value) { prefs.edit().putBoolean(KEY_UPI_QR_ENABLED, value).apply(); }
    /**
     * Filled by saveDashboard from "upititle".
     */
    public String getUpiTitle() { return prefs.getString(KEY_UPI_TITLE, ""); }
    public String getUserCreatedCount() { return prefs.getString(KEY_USER_CREATED_COUNT, ""); }
    public void setUserCreatedCount(String value) { prefs.edit().putString(KEY_USER_CREATED_COUNT, value).apply(); }
    public String getUserId() { return prefs.getString(KEY_USER_ID, ""); }
    public void setUserId(String value) { prefs.edit().putString(KEY_USER_ID, value).apply(); }
    public boolean isUserPaymentRequestEnabled() { return prefs.getBoolean(KEY_USER_PAYMENT_REQUEST_ENABLED, false); }
    public void setUserPaymentRequestEnabled(boolean value) { prefs.edit().putBoolean(KEY_USER_PAYMENT_REQUEST_ENABLED, value).apply(); }
    public String getUserRole() { return prefs.getString(KEY_USER_ROLE, ""); }
    public void setUserRole(String value) { prefs.edit().putString(KEY_USER_ROLE, value).apply(); }
    public String getUsername() { return prefs.getString(KEY_USERNAME, ""); }
    public void setUsername(String value) { prefs.edit().putString(KEY_USERNAME, value).apply(); }
    public void setUtiPassword(String value) { prefs.edit().putString(KEY_UTI_PASSWORD, value).apply(); }
    public void setUtiUsername(String value) { prefs.edit().putString(KEY_UTI_USERNAME, value).apply(); }
    public boolean isUtilitiesEnabled() { return prefs.getBoolean(KEY_UTILITIES_ENABLED, false); }
    public void setEnableUtilities(boolean value) { prefs.edit().putBoolean(KEY_UTILITIES_ENABLED, value).apply(); }
    /**
     * Written by setReferenceKeyWithValidity.
     */
    public String getValidTill() { return prefs.getString(KEY_VALID_TILL, ""); }
    public void setValidateAadharAndPan(boolean value) { prefs.edit().putBoolean(KEY_VALIDATE_AADHAR_AND_PAN, value).apply(); }
    public void setValidateAepsSettlementAmt(boolean value) { prefs.edit().putBoolean(KEY_VALIDATE_AEPS_SETTLEMENT_AMT, value).apply(); }
    /**
     * Filled by saveDashboard from "validationmessage".
     */
    public String getValidationMessage() { return prefs.getString(KEY_VALIDATION_MESSAGE, ""); }
    public String getVendorId() { return prefs.getString(KEY_VENDOR_ID, ""); }
    public void setVendorId(String value) { prefs.edit().putString(KEY_VENDOR_ID, value).apply(); }
    public boolean isVendorListEnabled() { return prefs.getBoolean(KEY_VENDOR_LIST_ENABLED, false); }
    public void setEnableVendorList(boolean value) { prefs.edit().putBoolean(KEY_VENDOR_LIST_ENABLED, value).apply(); }
    public void setVendorMenuName(String value) { prefs.edit().putString(KEY_VENDOR_MENU_NAME, value).apply(); }
    public void setEnableVerifications(boolean value) { prefs.edit().putBoolean(KEY_VERIFICATIONS_ENABLED, value).apply(); }
    public String getVoiceNotification() { return prefs.getString(KEY_VOICE_NOTIFICATION, ""); }
    public void setVoiceNotification(String value) { prefs.edit().putString(KEY_VOICE_NOTIFICATION, value).apply(); }
    public boolean isVoiceNotificationEnabled() { return prefs.getBoolean(KEY_VOICE_NOTIFICATION_ENABLED, false); }
    public void setEnableVoiceNotification(boolean value) { prefs.edit().putBoolean(KEY_VOICE_NOTIFICATION_ENABLED, value).apply(); }
    public void setVoterIdNumber(String value) { prefs.edit().putString(KEY_VOTER_ID_NUMBER, value).apply(); }
    public void setEnableVoterIdVerify(boolean value) { prefs.edit().putBoolean(KEY_VOTER_ID_VERIFY_ENABLED, value).apply(); }
    public void setEnableVpaVerification(boolean value) { prefs.edit().putBoolean(KEY_VPA_VERIFICATION_ENABLED, value).apply(); }
    public boolean isVpaVerifyEnabled() { return prefs.getBoolean(KEY_VPA_VERIFY_ENABLED, false); }
    public void setEnableVpaVerify(boolean value) { prefs.edit().putBoolean(KEY_VPA_VERIFY_ENABLED, value).apply(); }
    public boolean isWalletEnabled() { return prefs.getBoolean(KEY_WALLET_ENABLED, false); }
    public void setEnableWallet(boolean value) { prefs.edit().putBoolean(KEY_WALLET_ENABLED, value).apply(); }
    public void setEnableWalletToWalletTransfer(boolean value) { prefs.edit().putBoolean(KEY_WALLET_TO_WALLET_TRANSFER_ENABLED, value).apply(); }
    public boolean isWaterEnabled() { return prefs.getBoolean(KEY_WATER_ENABLED, false); }
    public void setEnableWater(boolean value) { prefs.edit().putBoolean(KEY_WATER_ENABLED, value).apply(); }
    public String getWebsite() { return prefs.getString(KEY_WEBSITE, ""); }
    public String getWhatsappNumber() { return prefs.getString(KEY_WHATSAPP_NUMBER, ""); }
    public void setEnableYesBankAepsEkyc(boolean value) { prefs.edit().putBoolean(KEY_YES_BANK_AEPS_EKYC_ENABLED, value).apply(); }
    public void setEnableYesBankAepsEkycOtp(boolean value) { prefs.edit().putBoolean(KEY_YES_BANK_AEPS_EKYC_OTP_ENABLED, value).apply(); }
    /** The user's KYC settings and documents, as the settings reply sends them. */
    public static class KycSettings {
        /**
         * Gson maps these fields by name with no annotations, so each name must match the reply's
         * member exactly, case included. A field renamed in code simply keeps its default, because
         * nothing in the reply matches it any more.
         */
        public KycField Aadhaarverify = new KycField();
        public KycField Pancardverify = new KycField();
        public KycField Gstinverify = new KycField();
        public KycField Bankacverify = new KycField();
        public KycField Emailidverify = new KycField();
        public KycField Mobileverify = new KycField();
        public KycField Voteridverify = new KycField();
        /**
         * The capitals in VPAverify are part of the member name that Gson matches.
         */
        public KycField VPAverify = new KycField();
        /**
         * Paths default to "", so a reply lacking a member gives "" rather than null; an explicit
         * JSON null still sets the field to null.
         */
        public String profilepicturepath = "";
        public String aadhaarfilepathfront = "";
        public String aadhaarfilepathback = "";
        public String pancardfilepath = "";
        public String gstfilepath = "";
        public String shoppicturepath = "";
        public String bankpassbookfilepath = "";
        public String passportphotofilepath = "";
        public String settlementname = "";

        /**
         * Getters for the path fields; the KycField members are read directly as public fields.
         */
        public String getProfilepicturepath() { return profilepicturepath; }
        public String getAadhaarfilepathfront() { return aadhaarfilepathfront; }
        public String getAadhaarfilepathback() { return aadhaarfilepathback; }
        public String getPancardfilepath() { return pancardfilepath; }
        public String getGstfilepath() { return gstfilepath; }
        public String getShoppicturepath() { return shoppicturepath; }
        public String getBankpassbookfilepath() { return bankpassbookfilepath; }
        public String getPassportphotofilepath() { return passportphotofilepath; }
        public String getSettlementname() { return settlementname; }
    }

    /** One KYC item: whether it is shown, required and verified, its limits and its value. */
    public static class KycField {
        /**
         * Booleans and ints default to false and 0 when the reply lacks them, so a missing item
         * reads as disabled, optional and unverified.
         */
        public boolean Enabled;
        public boolean Ismandatory;
        public boolean Verify;
        public boolean Isverified;
        /**
         * 0 when absent, so callers that use these as length bounds get zero.
         */
        public int Minlength;
        public int Maxlength;
        /**
         * Text members default to "" when the reply omits them.
         */
        public String Title = "";
        public String Value = "";
        public String Number = "";
        public String Ifsc = "";
        /**
         * These two are lower-case, unlike the capitalised members above, and each must match the
         * reply's own spelling.
         */
        public String vpa = "";
        public String vpaname = "";
    }

    /** A money-transfer service's name, message and amount limits. */
    public static class ServiceInfo {
        /**
         * Built by parse from the stored service JSON; text members default to "".
         */
        public String name = "";
        public String displaymessage = "";
        public String validationmessage = "";
        /**
         * Amounts are text and default to "0", so numeric parsing at call sites gets zero when the
         * reply omits them.
         */
        public String minamt = "0";
        public String maxamt = "0";
        public String transfermodes = "";

        /**
         * Plain getters over the public fields.
         */
        public String getName() { return name; }
        public String getDisplaymessage() { return displaymessage; }
        public String getValidationmessage() { return validationmessage; }
        public String getMinamt() { return minamt; }
        public String getMaxamt() { return maxamt; }
        public String getTransfermodes() { return transfermodes; }
    }
}
