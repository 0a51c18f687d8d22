/*
 * Holds the app's shared configuration as public static fields: endpoint URLs built by
 * concatenating path segments onto a host read from the "baseHost" system property, request and
 * preference key names, status, category and label strings, display messages, colors, and the
 * slots for listeners and handlers. Static initializers run once, in textual order, when the class
 * is first used, so each URL is built from the fields declared above it and keeps that text even
 * if a base field is reassigned later. The listener, plan-listener and handler slots all start as
 * null and are shared by every reader.
 */
package com.fenmemex.config;

import com.fenmemex.clare.clarelistener.ClareListener;
import com.fenmemex.ekodmr.ekolistener.EkoEventListener;
import com.fenmemex.ipaydmr.listener.DmrListener;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.plan.planlistener.PlanListener;
import com.fenmemex.secure.PinTransactionHandler;

/**
 * Being abstract with only static members, it cannot be instantiated and is used only through its
 * fields. All fields are public. The only final ones are URLs in the ipay DMR and DMR6 blocks, so
 * any code can reassign the rest. The "baseHost" property must be set before the first access to
 * this class, because every host-based field reads it only during class initialization.
 */
public abstract class ApiConfig {
    /**
     * Plain flag, false unless some code assigns it. Nothing in this class reads it.
     */
    public static boolean debugMode = false;

    // App version
    public static String appVersion = "1.5";

    // Base host for all API URLs
    public static String baseHost = System.getProperty("baseHost", "https://api.billhub.example");

    // Main API endpoints
    public static String apiBaseUrl = baseHost + "/ws/mobile/v5";
    /**
     * Built once from apiBaseUrl. With no baseHost property set, apiBaseUrl is the default host
     * plus /ws/mobile/v5, so this field is that host plus /ws/mobile/v5/getbalance. Every endpoint
     * down to unblockUserUrl appends a segment with a leading slash to apiBaseUrl in the same way.
     */
    public static String balanceUrl = apiBaseUrl + "/getbalance";
    public static String settingsUrl = apiBaseUrl + "/getsettings";
    public static String loginUrl = apiBaseUrl + "/login";
    public static String verifyTokenUrl = apiBaseUrl + "/verifytoken";
    public static String forgotUrl = apiBaseUrl + "/forgot";
    public static String registerUrl = apiBaseUrl + "/register";
    /**
     * Three separate login-OTP paths exist, getloginotpnoauth1, loginotpnoauth and loginOTP. They
     * are distinct strings, so each caller has to use the field that matches the step it performs.
     */
    public static String loginOtpRequestUrl = apiBaseUrl + "/getloginotpnoauth1";
    public static String loginOtpNoAuthUrl = apiBaseUrl + "/loginotpnoauth";
    /**
     * The mixed-case segment is sent exactly as written, so changing its letter case changes the
     * request path.
     */
    public static String loginOtpUrl = apiBaseUrl + "/loginOTP";
    public static String transactionSearchUrl = apiBaseUrl + "/tranSearch";
    public static String commissionUrl = apiBaseUrl + "/commission";
    public static String updateKycUrl = apiBaseUrl + "/updatekyc";
    public static String logoutUrl = apiBaseUrl + "/logout";
    public static String logoutAllDevicesUrl = apiBaseUrl + "/logoutalldevices";
    public static String changePasswordUrl = apiBaseUrl + "/change";
    public static String loginHistoryUrl = apiBaseUrl + "/loginhistory";
    public static String notificationsUrl = apiBaseUrl + "/notifications_v2";
    /**
     * Extends the notifications_v2 segment above with _count. The two URLs stay in step only
     * because both are built from the same apiBaseUrl.
     */
    public static String notificationCountUrl = apiBaseUrl + "/notifications_v2_count";
    public static String readNotificationsUrl = apiBaseUrl + "/readnotifications";
    public static String clearNotificationsUrl = apiBaseUrl + "/clearnotifications";
    public static String sliderImagesUrl = apiBaseUrl + "/getsliderimages";
    /**
     * A separate path from sliderImagesUrl, differing only by the trailing 2. Later in the file
     * there are also b2c and b2cnew variants of this endpoint.
     */
    public static String sliderImages2Url = apiBaseUrl + "/getsliderimages2";
    public static String nameByUsernameUrl = apiBaseUrl + "/getnamebyusername";
    public static String addBalanceQrUrl = apiBaseUrl + "/addbalanceqrcode";
    public static String parentsUrl = apiBaseUrl + "/getparents";
    public static String unblockUserUrl = apiBaseUrl + "/unblockuser";

    // Listeners for UI callbacks and events
    public static ActionListener2 primaryListener = null;
    /**
     * This slot, tertiaryListener and eventListener all start as null, just like primaryListener
     * above, and nothing in this class assigns them. Any call through one of them needs a null
     * check, because a read made before some other code stores a listener yields null.
     */
    public static ActionListener2 secondaryListener = null;
    public static ActionListener2 tertiaryListener = null;
    public static ActionListener eventListener = null;

    // Preference keys and other configuration values
    public static String versionKey = "versionnew";
    public static String deviceNameKey = "devicename";
    /**
     * A pattern in the usual Java date-format syntax: two-digit day, two-digit month and
     * four-digit year, joined by hyphens. Uppercase MM means month. Lowercase mm would mean
     * minutes, so the letter case here must not be changed.
     */
    public static String dateFormat = "dd-MM-yyyy";
    /**
     * Stored as an int, unlike the many numeric values in this file that are kept as Strings.
     */
    public static int pinLength = 6;
    /**
     * The four-letter text null, not a null reference. Comparing with equals catches responses
     * that carry the literal word, but not a real null.
     */
    public static String nullString = "null";
    /**
     * This message and the three status messages after it start with an HTTP status code (404,
     * 500, 503, 504) followed by " - ". That lets them be shown whole without adding the code
     * again.
     */
    public static String notFoundMessage = "404 - The requested resource could not be found but may be available in the future.";
    public static String serverErrorMessage = "500 - A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
    /**
     * Line breaks are written as <br/> tags, so they appear as breaks only where the text is
     * rendered as HTML. As plain text, the tags show literally. The curly apostrophes and the dash
     * are non-ASCII, so the source encoding must match the compiler's or they are garbled.
     */
    public static String maintenanceMessage = "503 - We’ll be back soon!<br/>Sorry for the inconvenience as we’re performing some maintenance at the moment. We’ll be back online shortly!<br/>— Dev Team<br/>";
    public static String gatewayTimeoutMessage = "504 - The server was acting as a gateway or proxy and did not receive a timely response from the upstream server.";
    /**
     * Unlike the messages above, this one has no status-code prefix.
     */
    public static String internalServerErrorMessage = "Internal Server Error";
    /**
     * Shown after the HTTP status code, as "500 - ...", when a request fails with no message of
     * its own.
     */
    public static String genericErrorMessage = "Something went wrong. Please try again later.";
    public static String emptyString = "";
    public static String pleaseWaitMessage = "please wait...";
    /**
     * Has a trailing space so a version can be appended directly. For example, versionPrefix +
     * appVersion gives "Version 1.5".
     */
    public static String versionPrefix = "Version ";

    // Status and type constants
    public static String statusSuccess = "SUCCESS";
    /**
     * The four status strings are uppercase. String.equals is case-sensitive, so a status that
     * arrives in another case matches none of them unless the caller folds case first.
     */
    public static String statusPending = "PENDING";
    public static String statusRefund = "REFUND";
    public static String statusFailed = "FAILED";
    public static String rechargeComType = "RECHARGECOM";
    /**
     * Contains an internal space. It has to be compared as the whole string "OPENING BAL", not
     * split into words.
     */
    public static String openingBalanceType = "OPENING BAL";

    // Color codes
    public static String colorGreen = "#ff43ba02";
    /**
     * The colors mix eight-digit and six-digit hex forms (for example, colorPurple has six
     * digits). Any parser they are passed to must accept both lengths.
     */
    public static String colorBlue = "#ff33b5e5";
    public static String colorPurple = "#9C27B0";
    public static String colorRed = "#ffff4444";
    public static String colorWhite = "#FFFFFF";
    public static String colorAmber = "#f4b400";
    public static String colorDeepOrange = "#FF3D00";
    public static String colorGrey = "#FFA9A7A8";
    public static String colorGreenDark = "#22BB00";

    // External URLs
    public static String whatsappShareUrl = "https://api.whatsapp.com/send?phone=TEXT&text=";
    /**
     * Ends with a slash, so an address appended directly becomes the last path segment.
     */
    public static String ipLookupUrl = "https://whatismyipaddress.com/ip/";
    /**
     * Ends with q=, so text appended directly becomes the value of the q query parameter. Special
     * characters in that text must be URL-encoded by the caller.
     */
    public static String mapsUrl = "http://maps.google.com/maps?q=";

    // File extensions
    public static String pngExtension = ".png";
    /**
     * Both extensions include the leading dot, so they are appended straight onto a base name with
     * no separator added.
     */
    public static String jpgExtension = ".jpg";
    /**
     * Has a slash at each end, so it can sit between a host and a file name without extra
     * separators.
     */
    public static String imagesPath = "/Images/";

    // Additional API endpoints
    public static String viewBillUrl = baseHost + "/ws/viewbill";
    /**
     * Unlike viewBillUrl just above, which hangs off baseHost at /ws/viewbill, this endpoint and
     * the rest of the block are built on apiBaseUrl, under /ws/mobile/v5.
     */
    public static String operatorsUrl = apiBaseUrl + "/operators";
    public static String getOperatorUrl = apiBaseUrl + "/getoperator";
    public static String transactionsUrl = apiBaseUrl + "/transactions";
    public static String transactionsDmrUrl = apiBaseUrl + "/transactionsdmr";
    public static String rechargeUrl = apiBaseUrl + "/recharge";
    public static String complaintUrl = apiBaseUrl + "/complaint";
    public static String banksUrl = apiBaseUrl + "/banks";
    /**
     * Path is getlasttentxns. The count of ten is part of the server path, not a parameter set
     * here.
     */
    public static String lastTenTxnsUrl = apiBaseUrl + "/getlasttentxns";

    // User management endpoints
    public static String createUserUrl = apiBaseUrl + "/createuser";
    public static String packagesUrl = apiBaseUrl + "/packages";
    public static String providerTypesUrl = apiBaseUrl + "/providertypes";
    public static String paymentModesUrl = apiBaseUrl + "/paymentmodes";
    public static String addBalanceUrl = apiBaseUrl + "/addbalance";
    /**
     * Counterpart path to addBalanceUrl. The two are separate endpoints, and neither one is
     * derived from the other.
     */
    public static String reverseBalanceUrl = apiBaseUrl + "/reversebalance";
    public static String usersUrl = apiBaseUrl + "/users";
    public static String searchUserUrl = apiBaseUrl + "/searchuser";
    public static String paymentRequestUrl = apiBaseUrl + "/paymentrequest";
    public static String myPaymentRequestsUrl = apiBaseUrl + "/mypaymentrequests";
    public static String paymentRequestDeleteUrl = apiBaseUrl + "/paymentrequestdelete";
    public static String paymentRequestsUrl = apiBaseUrl + "/paymentrequests";
    /**
     * Endpoint paths for payment requests come in four kinds: create, list own
     * (mypaymentrequests), delete and list all (paymentrequests). This one updates a request's
     * status.
     */
    public static String updatePaymentRequestStatusUrl = apiBaseUrl + "/updatepaymentrequeststatus";
    public static String myStatementUrl = apiBaseUrl + "/mystatement";
    /**
     * A separate path from myStatementUrl. The field name is not tied to any format change, so
     * both URLs are live strings.
     */
    public static String myStatementNewUrl = apiBaseUrl + "/mystatementnew";
    public static String updateProfileUrl = apiBaseUrl + "/updateprofile";
    public static String downlineUsersUrl = apiBaseUrl + "/getdownlineusers";
    public static String downlineTransactionsUrl = apiBaseUrl + "/getdownlinetransactions";
    /**
     * The field name leaves out "New", but the path is mystatementnewdmr. It is the DMR
     * counterpart of myStatementNewUrl, not of myStatementUrl.
     */
    public static String myStatementDmrUrl = apiBaseUrl + "/mystatementnewdmr";
    public static String calculateDiscountUrl = apiBaseUrl + "/calculatediscount";
    public static String deleteAccountUrl = apiBaseUrl + "/deleteaccount";

    // Secure PIN handler
    public static PinTransactionHandler secureHelper = null;

    // PIN management endpoints
    public static String resetPinUrl = apiBaseUrl + "/resetpin";
    /**
     * The PIN operations come in pairs: a request path, plus the same path with a "verify" suffix
     * (resetpin and resetpinverify, and likewise for enable and disable). verifyPinUrl below has
     * no such pair.
     */
    public static String resetPinVerifyUrl = apiBaseUrl + "/resetpinverify";
    public static String verifyPinUrl = apiBaseUrl + "/verifypin";
    public static String enablePinUrl = apiBaseUrl + "/enablepin";
    public static String enablePinVerifyUrl = apiBaseUrl + "/enablepinverify";
    public static String disablePinUrl = apiBaseUrl + "/disablepin";
    public static String disablePinVerifyUrl = apiBaseUrl + "/disablepinverify";

    // Report endpoints
    public static String todaysReportUrl = apiBaseUrl + "/todaysreport";
    /**
     * Each report here has a plain path and a dmr-suffixed path, for example todaysreport and
     * todaysreportdmr. Choosing one selects which of the two server paths receives the request.
     */
    public static String todaysReportDmrUrl = apiBaseUrl + "/todaysreportdmr";
    public static String fundTransferStatementUrl = apiBaseUrl + "/fundtransferstatement";
    public static String fundTransferStatementDmrUrl = apiBaseUrl + "/fundtransferstatementdmr";
    public static String fundReceivedStatementUrl = apiBaseUrl + "/fundreceivedstatement";
    public static String fundReceivedStatementDmrUrl = apiBaseUrl + "/fundreceivedstatementdmr";
    public static String callMeUrl = apiBaseUrl + "/callme";
    public static String offerDataUrl = apiBaseUrl + "/getofferdata";
    /**
     * The path carries a trailing 2 (getwinnersdata2), which is not reflected in the field name.
     */
    public static String winnersDataUrl = apiBaseUrl + "/getwinnersdata2";
    public static String moveWalletUrl = apiBaseUrl + "/movewallet";
    /**
     * Path is movewallet_main_dmr, a separate endpoint from movewallet just above.
     */
    public static String moveWalletMainDmrUrl = apiBaseUrl + "/movewallet_main_dmr";
    public static String ipayDmrHistoryUrl = apiBaseUrl + "/getipaydmrhistory";
    public static String jioPhoneRequestOtpUrl = apiBaseUrl + "/jiophonerequestotp";
    /**
     * The second step of the pair with jioPhoneRequestOtpUrl: request the OTP first, then validate
     * it.
     */
    public static String jioPhoneValidateOtpUrl = apiBaseUrl + "/jiophonevalidateotp";
    public static String initiateEkoAepsUrl = apiBaseUrl + "/initiateekoaeps";
    public static String ekoAddSettlementAccountUrl = apiBaseUrl + "/eko_addsettlementaccount";
    public static String ekoGetSettlementAccountsUrl = apiBaseUrl + "/eko_getsettlementaccounts";
    public static String ekoDoSettlementUrl = apiBaseUrl + "/eko_dosettlement";
    /**
     * Key text is accountno. It differs from accountNumberKey (acno) and acNumberKey (acnumber),
     * so the three keys are not interchangeable.
     */
    public static String accountNoKey = "accountno";
    public static String beneIdKey = "beneid";
    public static String modeKey = "mode";
    public static String settlementLabel = "Settlement";
    /**
     * Same endpoint names as the eko_ settlement URLs above, without the prefix. A third,
     * paysprint_ set appears near the end of the file. All three sets are separate strings, so
     * picking the wrong field sends the request to a different path.
     */
    public static String addSettlementAccountUrl = apiBaseUrl + "/addsettlementaccount";
    public static String getSettlementAccountsUrl = apiBaseUrl + "/getsettlementaccounts";
    public static String doSettlementUrl = apiBaseUrl + "/dosettlement";
    public static String deleteSettlementAccountUrl = apiBaseUrl + "/deletesettlementaccount";

    // Payment gateway URLs
    public static String upiNativeOrderV9Url = apiBaseUrl + "/generatororderupinative_v9";
    public static String phonePeOrderUrl = apiBaseUrl + "/generatororderphonepe";
    public static String phonePeQrUrl = apiBaseUrl + "/generatemyqr_phonepe";
    public static String phonePeSdkOrderUrl = apiBaseUrl + "/generatororderphonepeforsdk";
    /**
     * Key text is upitype. The values defined further down, such as upiType and dcUpiType, are
     * separate fields.
     */
    public static String upiTypeKey = "upitype";
    public static String payUQrUrl = apiBaseUrl + "/generatemyqr_payu";
    /**
     * The native UPI order endpoints exist as v3, v5, v6, v7, v8, v9, mg and mg2, each with its
     * own path. Nothing here links them or picks one; that choice is made by the code that reads
     * these fields.
     */
    public static String upiNativeOrderV8Url = apiBaseUrl + "/generatororderupinative_v8";
    public static String upiNativeOrderMgUrl = apiBaseUrl + "/generatororderupinative_mg";
    public static String upiNativeOrderMg2Url = apiBaseUrl + "/generatororderupinative_mg2";
    public static String cashfreeQrUrl = apiBaseUrl + "/generatemyqr_cashfree";
    public static String upiNativeOrderV6Url = apiBaseUrl + "/generatororderupinative_v6";
    public static String hdfcQrUrl = apiBaseUrl + "/generatemyqr_hdfc";
    public static String upiNativeOrderV7Url = apiBaseUrl + "/generatororderupinative_v7";
    public static String hdfcPgOrderUrl = apiBaseUrl + "/generatororderhdfcpg";
    public static String dynamicQrUrl = apiBaseUrl + "/generatemyqr_dynamic";
    public static String dynamicDeeplinkUrl = apiBaseUrl + "/generatedeeplinkdynamic";
    public static String razorpayQrUrl = apiBaseUrl + "/generatemyqr_razorpay";
    public static String upiNativeOrderV5Url = apiBaseUrl + "/generatororderupinative_v5";
    public static String iciciQrUrl = apiBaseUrl + "/generatemyqr_icici";
    public static String upiNativeOrderV3Url = apiBaseUrl + "/generatororderupinative_v3";
    public static String cashfreeOrderUrl = apiBaseUrl + "/generatorordercashfree";
    /**
     * Built on baseHost under /integrations rather than /ws/mobile/v5, so it stays outside the
     * apiBaseUrl tree.
     */
    public static String upiNativeCallbackUrl = baseHost + "/integrations/upinative/callback_v3.ashx";
    /**
     * Computed separately from apiBaseUrl, although both start with baseHost plus /ws. Reassigning
     * one does not update the other.
     */
    public static String wsBaseUrl = baseHost + "/ws";
    public static String payUSuccessCallbackUrl = baseHost + "/integrations/PayUMoney/callbackPayUSuccess.ashx";
    public static String payUFailCallbackUrl = baseHost + "/integrations/PayUMoney/callbackPayUFail.ashx";
    /**
     * With the default host, this is the host plus /ws/getPayUData, one level above the mobile API
     * path.
     */
    public static String payUDataUrl = wsBaseUrl + "/getPayUData";
    public static String payUOrderUrl = apiBaseUrl + "/generatororderpayumoney";
    /**
     * Ends with a question mark, so query parameters are appended directly and the first one
     * carries no leading ampersand.
     */
    public static String paytmChecksumUpiIntentUrl = apiBaseUrl + "/paytmchecksumupiintent?";
    public static String paytmPgChargesUrl = apiBaseUrl + "/getpaytmpgcharges";
    /**
     * Ends with ORDERID=, so an order id appended directly becomes that parameter's value.
     * Appending responseParamSeparator and a value after it adds a RESPONSE parameter to the same
     * query.
     */
    public static String paytmCallbackUrl = baseHost + "/integrations/PayTM/callbackpgapp.ashx?ORDERID=";
    public static String responseParamSeparator = "&RESPONSE=";
    /**
     * Ends with " : " plus a space, ready for an amount to be appended.
     */
    public static String chargesLabel = "Charges : ";

    // Payment type identifiers
    public static String upiType = "upi";
    /**
     * The payment type identifiers here are all lowercase, and equals comparisons against them are
     * case-sensitive.
     */
    public static String dcUpiType = "dcupi";
    public static String ccWalletType = "ccwallet";
    public static String netBankingType = "netbanking";
    public static String gatewayType = "gateway";
    /**
     * An endpoint placed among the type identifiers. It is still built on apiBaseUrl, like the
     * other mobile API paths.
     */
    public static String vpaTransferUrl = apiBaseUrl + "/vpatransfer";
    public static String upiDataKey = "upidata";

    // DTH URLs
    public static String dthConUrl = baseHost + "/ws/dthcon";
    /**
     * Chained from dthConUrl. With the default host, this is the host plus /ws/dthcon/getplans.
     */
    public static String dthPlansUrl = dthConUrl + "/getplans";

    // Category identifiers
    public static String tollfreeCategory = "Tollfree Numbers";
    /**
     * utilitiesBillCategory below holds the same text, "Utilities". An equals comparison cannot
     * tell the two fields apart.
     */
    public static String utilitiesCategory = "Utilities";
    public static String lpgGasCategory = "LPG Gas";
    public static String electricityCategory = "Electricity";
    public static String landlineCategory = "Landline";
    public static String waterBillCategory = "Water Bill";
    public static String bankingCategory = "Banking";
    public static String postpaidCategory = "Postpaid";
    public static String mutualFundCategory = "Mutual Fund";
    public static String dataCardCategory = "Data Card";
    public static String giftVouchersCategory = "Gift Vouchers";
    /**
     * Mixed case ("FASTag") that must match exactly in case-sensitive comparisons.
     */
    public static String fastagCategory = "FASTag";
    public static String broadbandCategory = "Broadband";
    public static String flightCategory = "Flight";
    public static String walletsCategory = "Wallets";
    /**
     * The category text includes the word "API" as part of its value.
     */
    public static String insurancePaymentCategory = "Insurance Payment API";
    public static String healthInsuranceCategory = "Health Insurance";
    public static String busTicketCategory = "Bus Ticket";
    public static String payoutsCategory = "Payouts";
    public static String hospitalCategory = "Hospital";
    public static String antivirusCategory = "Antivirus";
    public static String trafficChallanCategory = "Traffic Challan";
    public static String cmsCategory = "CMS";
    public static String educationFeesCategory = "Education Fees";
    public static String hotelCategory = "Hotel";
    public static String municipalServicesCategory = "Municipal Services";
    public static String cableTvCategory = "Cable TV";
    public static String municipalTaxesCategory = "Municipal Taxes";
    public static String utilitiesBillCategory = "Utilities";
    public static String creditCardBillCategory = "Credit Card Bill";
    public static String subscriptionFeesCategory = "Subscription Fees";
    public static String loanRepaymentCategory = "Loan Repayment";
    public static String loanCategory = "Loan";
    public static String aepsCategory = "AEPS";
    public static String prepaidCategory = "Prepaid";
    public static String metroCategory = "Metro";
    /**
     * Differs from dthConnectionCategory ("DTH CONNECTION") and from dthType, which both begin
     * with the same three letters. Only exact string matches separate them.
     */
    public static String dthCategory = "DTH";
    public static String trainCategory = "Train";
    public static String movieTicketsCategory = "Movie Tickets";
    public static String lifeInsuranceCategory = "Life Insurance";
    public static String housingSocietyCategory = "Housing Society";
    public static String clubsCategory = "Clubs and Associations";
    public static String gasCategory = "Gas";
    public static String dthConnectionCategory = "DTH CONNECTION";
    public static String rOfferLabel = "R-Offer";
    public static String cashBackLabel = "CashBack";
    public static String jioPhoneLabel = "JioPhone";
    /**
     * Holds the same text as antivirusCategory, and busTicketLabel below matches
     * busTicketCategory. A label and its category therefore compare equal.
     */
    public static String antivirusLabel = "Antivirus";
    public static String busTicketLabel = "Bus Ticket";
    public static String rentalCategory = "Rental";
    public static String donationCategory = "Donation";
    public static String ncmcRechargeCategory = "NCMC Recharge";
    public static String recurringDepositCategory = "Recurring Deposit";
    public static String nationalPensionCategory = "National Pension System";
    public static String prepaidMeterCategory = "Prepaid Meter";

    // Field keys
    public static String titleKey = "title";
    /**
     * The name-to-key mapping is not uniform here. For example, passwordKey holds pwd and
     * firstNameKey holds fname, so the key text has to be read from the value, not guessed from
     * the field name.
     */
    public static String jsonKey = "json";
    public static String userIdKey = "userid";
    public static String uidKey = "uid";
    public static String passwordKey = "pwd";
    public static String ipKey = "ip";
    public static String locationKey = "location";
    public static String regIdKey = "regid";
    public static String otpKey = "otp";
    public static String mobileKey = "mobile";
    public static String emailKey = "email";
    public static String nameKey = "name";
    public static String outletNameKey = "outletname";
    public static String firstNameKey = "fname";
    public static String middleNameKey = "mname";
    public static String lastNameKey = "lname";
    public static String profileImageKey = "profileimage";
    public static String dobKey = "dob";
    /**
     * The same text, aadhaarnumber, is also held by aadhaarNumberLowerKey and
     * aadhaarNumberFieldKey. A change to one of them leaves the other two unchanged.
     */
    public static String aadhaarNumberKey = "aadhaarnumber";
    public static String panCardKey = "pancard";
    public static String gstinKey = "gstin";
    public static String aadhaarCopyKey = "aadhaarcopy";
    public static String panCopyKey = "pancopy";
    public static String cityKey = "city";
    public static String talukKey = "taluk";
    public static String districtKey = "district";
    public static String pincodeKey = "pincode";
    public static String referralCodeKey = "referralcode";

    // Request keys and paging defaults
    public static String apiTokenKey = "apiToken";
    /**
     * The paging keys are offset and rows. The date range keys below are dt1 and dt2.
     */
    public static String offsetKey = "offset";
    public static String rowsKey = "rows";
    public static String dateFromKey = "dt1";
    public static String dateToKey = "dt2";
    /**
     * A String, so it can go straight into a request parameter. defaultPageLimit further down is
     * an int with a different value, 20.
     */
    public static String defaultPageSize = "50";
    public static String zeroString = "0";
    public static int initialOffset = 0;
    /**
     * This flag and the one below are plain defaults, true and false. Neither is final, so any
     * code can change them for every reader.
     */
    public static boolean isEnabledByDefault = true;
    public static boolean isDisabledByDefault = false;
    /** The login flag a session is given when the user is logged out. */
    public static boolean loggedOut = false;
    public static int defaultPageLimit = 20;
    public static int zeroCount = 0;
    /**
     * Key text mn. customerMnKey below is custmn, and mobileKey elsewhere is mobile. The three are
     * distinct keys.
     */
    public static String mnKey = "mn";
    public static String providerTypeKey = "providertype";
    public static String serviceProviderIdKey = "serviceproviderid";
    public static String formatKey = "format";
    public static String operatorKey = "op";
    public static String amountKey = "amt";
    public static String customerMnKey = "custmn";
    /**
     * There are ten numbered field keys, field1 through field10, each holding its own name as
     * lowercase text.
     */
    public static String field1Key = "field1";
    public static String field2Key = "field2";
    public static String field3Key = "field3";
    public static String field4Key = "field4";
    public static String field5Key = "field5";
    public static String field6Key = "field6";
    public static String field7Key = "field7";
    public static String field8Key = "field8";
    public static String field9Key = "field9";
    public static String field10Key = "field10";
    public static String textKey = "text";
    /**
     * Key text reqid.
     */
    public static String requestIdKey = "reqid";
    public static String reasonKey = "reason";
    public static String oldPasswordKey = "oldpassword";
    public static String newPasswordKey = "newpassword";
    /**
     * A plain int. Nothing in this class states its unit or how it is compared.
     */
    public static int maxAmountLimit = 1000;
    public static String reportsLabel = "Reports";
    public static String retailerPanelLabel = "Retailer Panel";
    public static String distributorPanelLabel = "Distributor Panel";
    public static String masterDistributorPanelLabel = "Master Distributor Panel";
    public static String superDistributorPanelLabel = "Super Distributor Panel";
    /**
     * Has a trailing space, so appending an amount of 250 gives "₹ 250".
     */
    public static String rupeeSymbolPrefix = "₹ ";
    public static String pinKey = "pin";
    public static String addressKey = "address";
    /**
     * The key is uppercase IFSC. bankIfscKey and several later keys use lowercase ifsc, so the
     * case decides which key the server sees.
     */
    public static String ifscKey = "IFSC";
    public static String roleKey = "role";
    public static String packageIdKey = "packageid";
    public static String usernameKey = "username";
    public static String addressLabel = "Address";
    /**
     * The role labels mix cases: "user" is lowercase while the others are capitalized, and equals
     * comparisons keep that difference.
     */
    public static String userLabel = "user";
    public static String vendorLabel = "Vendor";
    public static String memberLabel = "Member";
    public static String dealerLabel = "Dealer";
    public static String mDealerLabel = "MDealer";
    public static String sDealerLabel = "SDealer";
    /**
     * Three enabled flags: the first two true, the third false. They are mutable statics shared by
     * every reader.
     */
    public static boolean isPrimaryEnabled = true;
    public static boolean isSecondaryEnabled = true;
    public static boolean isTertiaryEnabled = false;
    public static String paymentModeIdKey = "paymentmodeid";
    public static String paymentInfoKey = "paymentinfo";
    public static String bankIdKey = "bankid";
    public static String inputKey = "input";
    public static String typeKey = "type";
    public static String prIdKey = "prid";
    public static String statusKey = "status";
    public static String remarkKey = "remark";
    public static String idKey = "id";
    public static int initialCount = 0;
    /**
     * The detail labels from here to timestampLabel each end in " : ", so a value can be appended
     * directly. For example, statusLabel + statusSuccess gives "Status : SUCCESS".
     */
    public static String bankNameLabel = "Bank Name : ";
    public static String bankAccountLabel = "Bank Account Number : ";
    public static String bankIfscLabel = "Bank IFSC Code : ";
    public static String transferTypeLabel = "Transfer Type : ";
    public static String statusLabel = "Status : ";
    public static String amountLabel = "Amount : ";
    public static String transIdLabel = "Trans ID : ";
    public static String timestampLabel = "Timestamp : ";
    public static String stateKey = "state";

    // DMR listeners
    public static ActionListener2 dmrListener = null;
    /**
     * Starts null like the other listener slots. Any code that calls through it must check for
     * null first.
     */
    public static ActionListener2 dmrCallbackListener = null;
    /**
     * A DmrListener slot rather than an ActionListener2 slot. It starts null until some other code
     * assigns it.
     */
    public static DmrListener ipayDmrListener = null;
    public static String ipayName = "IPAY";

    // IPAY DMR URLs
    public static String utilityBaseUrl = System.getProperty("baseHost", "https://api.billhub.example") + "/";
    /**
     * Has no leading slash but a trailing one, because utilityBaseUrl already ends with a slash.
     * Joining the two gives exactly one slash between the host and ws.
     */
    public static String mobileApiPath = "ws/mobile/v5/";
    public static String ipayDmrApiPath = "ws/ipaydmrv2/";
    /**
     * Final and built once at class initialization from utilityBaseUrl, which is not final. With
     * the default host, the result is the host plus /ws/ipaydmrv2/remitter_details. Reassigning
     * utilityBaseUrl later does not change this value.
     */
    public static final String ipayRemitterDetailsUrl = utilityBaseUrl + ipayDmrApiPath + "remitter_details";
    public static final String ipayRemitterUrl = utilityBaseUrl + ipayDmrApiPath + "remitter";
    public static final String ipayRemitterValidateUrl = utilityBaseUrl + ipayDmrApiPath + "remitter_validate";
    public static final String ipayRemitterKycUrl = utilityBaseUrl + ipayDmrApiPath + "remitter_kyc";
    public static final String ipayGetIfscUrl = utilityBaseUrl + ipayDmrApiPath + "getifsc";
    public static final String ipayBankDetailsUrl = utilityBaseUrl + ipayDmrApiPath + "bank_details";
    public static final String ipayHistoryUrl = utilityBaseUrl + ipayDmrApiPath + "gethistoryipaydmr";
    public static final String ipayBeneficiaryRegisterUrl = utilityBaseUrl + ipayDmrApiPath + "beneficiary_register";
    public static final String ipayBeneficiaryResendOtpUrl = utilityBaseUrl + ipayDmrApiPath + "beneficiary_resend_otp";
    public static final String ipayBeneficiaryRegisterValidateUrl = utilityBaseUrl + ipayDmrApiPath + "beneficiary_register_validate";
    /**
     * Uses mobileApiPath, not ipayDmrApiPath, so it points at /ws/mobile/v5/Recharge under the
     * same host. Its capital R makes it a different string from rechargeUrl's /recharge.
     */
    public static final String ipayRechargeUrl = utilityBaseUrl + mobileApiPath + "Recharge";
    public static final String ipayBeneficiaryRemoveUrl = utilityBaseUrl + ipayDmrApiPath + "beneficiary_remove";
    public static final String ipayBeneficiaryRemoveValidateUrl = utilityBaseUrl + ipayDmrApiPath + "beneficiary_remove_validate";
    public static final String ipaySendRefundOtpUrl = utilityBaseUrl + ipayDmrApiPath + "sendrefundotp";
    public static final String ipayVerifyRefundOtpUrl = utilityBaseUrl + ipayDmrApiPath + "verifyrefundotp";
    public static final String ipayTransactionOtpUrl = utilityBaseUrl + ipayDmrApiPath + "generate_transaction_otp";
    public static final String ipayRechargeIpayUrl = utilityBaseUrl + mobileApiPath + "rechargeipay";
    /**
     * Not final, unlike the surrounding ipay URLs, so it can be reassigned at runtime while its
     * final neighbors cannot.
     */
    public static String ipayKycRemitterUrl = utilityBaseUrl + ipayDmrApiPath + "kyc_remitter";
    public static String ipayKycRemitterValidateUrl = utilityBaseUrl + ipayDmrApiPath + "kyc_remitter_validate";

    // KYC messages
    public static String uploadKycMessage = "Upload KYC to increase limit";
    public static String kycPendingMessage = "Your KYC details Pending For Approval.....";
    /**
     * Final and built on ipayDmrApiPath, although it sits among the KYC messages. With the default
     * host, it resolves to the host plus /ws/ipaydmrv2/getbanks.
     */
    public static final String ipayGetBanksUrl = utilityBaseUrl + ipayDmrApiPath + "getbanks";
    /**
     * These keys hold acname, bank, ifsc and acno. The same texts appear again under other field
     * names in the DMT block.
     */
    public static String accountNameKey = "acname";
    public static String bankKey = "bank";
    public static String bankIfscKey = "ifsc";
    public static String accountNumberKey = "acno";
    public static String otpVerificationTitle = "Otp verification...";
    /**
     * Contains a newline, so the label and the amount land on separate lines. For example,
     * appending 5000 shows "Total Limit" on one line and "₹ 5000" on the next. consumedLabel and
     * remainingLabel below work the same way.
     */
    public static String totalLimitLabel = "Total Limit\n₹ ";
    public static String consumedLabel = "Consumed\n₹ ";
    public static String remainingLabel = "Remaining\n₹ ";
    /**
     * Snake-case mobile_number, distinct from mobileKey (mobile) and from mobileNumberParamKey
     * (mobileNumber).
     */
    public static String mobileNumberKey = "mobile_number";
    public static String aadhaarNumberParam = "aadhaar_number";
    public static String aadhaarCardKey = "aadhaar_card";
    public static String accountKey = "account";
    public static String fileNameKey = "filename";
    public static String outletIdKey = "outletid";
    /**
     * Camel-case text referenceKey. It has to be sent with that exact capitalization.
     */
    public static String referenceKeyParam = "referenceKey";
    public static String captureDataKey = "capturedata";
    public static String aadhaarNumberLowerKey = "aadhaarnumber";
    public static String captureTypeKey = "captureType";

    // DMR6 names and URLs
    public static String dmr6Name = "DMR6";
    /**
     * Reads the baseHost property again rather than using baseHost. Assigning baseHost at runtime
     * therefore leaves this field, and every dmr6 URL built from it, unchanged.
     */
    public static String dmr6BaseUrl = System.getProperty("baseHost", "https://api.billhub.example") + "/";
    public static String dmr6ApiPath = "ws/dmr6/";
    /**
     * Final, and frozen at class initialization. With the default host, this is the host plus
     * /ws/dmr6/remitter_details.
     */
    public static final String dmr6RemitterDetailsUrl = dmr6BaseUrl + dmr6ApiPath + "remitter_details";
    public static final String dmr6RemitterUrl = dmr6BaseUrl + dmr6ApiPath + "remitter";
    public static final String dmr6RemitterValidateUrl = dmr6BaseUrl + dmr6ApiPath + "remitter_validate";
    public static final String dmr6BankDetailsUrl = dmr6BaseUrl + dmr6ApiPath + "bank_details";
    public static final String dmr6GetIfscUrl = dmr6BaseUrl + dmr6ApiPath + "getifsc";
    /**
     * The path segment is gethistoryipaydmr, the same name as the ipay history endpoint, but
     * placed under the dmr6 path.
     */
    public static final String dmr6HistoryUrl = dmr6BaseUrl + dmr6ApiPath + "gethistoryipaydmr";
    public static final String dmr6BeneficiaryRegisterUrl = dmr6BaseUrl + dmr6ApiPath + "beneficiary_register";
    public static final String dmr6BeneficiaryResendOtpUrl = dmr6BaseUrl + dmr6ApiPath + "beneficiary_resend_otp";
    public static final String dmr6BeneficiaryRegisterValidateUrl = dmr6BaseUrl + dmr6ApiPath + "beneficiary_register_validate";
    public static final String dmr6BeneficiaryRemoveUrl = dmr6BaseUrl + dmr6ApiPath + "beneficiary_remove";
    public static final String dmr6BeneficiaryRemoveValidateUrl = dmr6BaseUrl + dmr6ApiPath + "beneficiary_remove_validate";
    public static final String dmr6SendRefundOtpUrl = dmr6BaseUrl + dmr6ApiPath + "sendrefundotp";
    public static final String dmr6VerifyRefundOtpUrl = dmr6BaseUrl + dmr6ApiPath + "verifyrefundotp";
    public static final String dmr6RemitterTransferLimitUrl = dmr6BaseUrl + dmr6ApiPath + "/getremitterrransferlimit";
    /**
     * Uses mobileApiPath. Because dmr6BaseUrl and utilityBaseUrl are both the property value
     * followed by a slash, this yields the same text as ipayRechargeUrl.
     */
    public static final String dmr6RechargeUrl = dmr6BaseUrl + mobileApiPath + "Recharge";
    public static final String dmr6RechargeIpayUrl = dmr6BaseUrl + mobileApiPath + "rechargeipay";
    public static String bankCodeKey = "bank_code";
    /**
     * txnIdKey is txnid and tranIdKey below is tranid. Both keys exist side by side, along with
     * txnKey (txn) near the end of the file.
     */
    public static String txnIdKey = "txnid";
    public static String tranIdKey = "tranid";
    public static String uniqueRefIdKey = "uniqueRefId";

    // Utility API
    public static String utilityHost = System.getProperty("baseHost", "https://api.billhub.example");
    /**
     * This slot and planSecondaryListener start null. Plan lookups that report through them need a
     * null check.
     */
    public static PlanListener planListener = null;
    public static PlanListener planSecondaryListener = null;
    public static String inputNumberType = "INPUTNUMBER";
    public static String mobileType = "MOBILE";
    public static String dthType = "DTH";
    /**
     * The MPLAN keys are uppercase and must match in case-sensitive comparisons.
     */
    public static String mplanTokenKey = "MPLAN_TOKEN";
    public static String mplanCircleKey = "MPLAN_CIRCLE";
    public static String mplanOperatorKey = "MPLAN_OP";
    public static String mplanNumberKey = "MPLAN_NO";
    public static String simpleROfferType = "SIMPLE_ROFFER";
    public static String simpleType = "SIMPLE";
    public static String rOfferType = "ROFFER";
    /**
     * Holds type, the same text as typeKey. Both fields name the same key.
     */
    public static String planTypeKey = "type";
    public static String opCodeKey = "OPCODE";
    public static String opIconKey = "OPICON";
    public static String opNameKey = "OPNAME";
    public static String aadhaarNumberFieldKey = "aadhaarnumber";
    public static String panCardFieldKey = "pancard";
    public static String gstinFieldKey = "gstin";
    /**
     * Front and back Aadhaar copies have separate keys here. aadhaarCopyKey, used elsewhere, is a
     * single key.
     */
    public static String aadhaarCopyFrontKey = "aadhaarcopyfront";
    public static String aadhaarCopyBackKey = "aadhaarcopyback";
    public static String profileImageFieldKey = "profileimage";
    public static String shopImageKey = "shopimage";
    public static String panCopyFieldKey = "pancopy";
    public static String gstFileKey = "gstfile";
    public static String passportPhotoKey = "passportphoto";
    public static String bankPassbookKey = "bankpassbook";
    /**
     * Contains a newline, so it shows on two lines. googlePlayLabel below is the one-line form.
     */
    public static String googlePlayLabelMultiline = "Google\nPlay";
    public static String googlePlayLabel = "Google Play";
    public static String appName = "BillHub";
    /**
     * A package name used as an identifier, not a URL.
     */
    public static String ttsPackageName = "com.google.android.tts";
    /**
     * A language tag for English as used in India. ttsHindiLocale below is the three-letter code
     * hin for Hindi rather than a two-letter tag.
     */
    public static String ttsLocale = "en-IN";
    public static String ttsHindiLocale = "hin";
    public static String enableVKey = "enablev";
    public static String vAmountKey = "vamt";
    /**
     * Key names balance and dmrbalance. They are separate keys, and neither is derived from the
     * other.
     */
    public static String balanceKey = "balance";
    public static String dmrBalanceKey = "dmrbalance";
    public static String reloginKey = "relogin";
    /**
     * The same text, title, as titleKey. Either field yields the same key.
     */
    public static String titleFieldKey = "title";
    public static String bodyKey = "body";
    public static String bgImageKey = "bgimage";

    // Update and referral URLs
    public static String updateTxnStatusKey = "updatetxnstatus";
    /**
     * Ends with a slash, so a code appended directly becomes the last path segment.
     */
    public static String referUrl = baseHost + "/refer/";
    /**
     * Built on baseHost under /ws/ipaykycv2, a separate tree from the ipaydmrv2 paths above.
     */
    public static String ipayKycInitiateUrl = baseHost + "/ws/ipaykycv2/initiate";
    public static String ipayKycValidateUrl = baseHost + "/ws/ipaykycv2/validate";
    /**
     * Spelled otpReferenceID. otpReferenceKey (otpreference) and otpRefIdKey (otp_ref_id)
     * elsewhere are different keys.
     */
    public static String otpReferenceIdKey = "otpReferenceID";
    public static String hashKey = "hash";
    public static String whatsappHomeUrl = "https://whatsapp.com";
    /**
     * Ends with a slash, so a name appended directly completes the link.
     */
    public static String telegramUrl = "https://t.me/";

    // DTH customer info
    public static String dthCustomerInfoUrl = utilityHost + "/ws/plansv2/dthcustomerinfowithmobile";
    /**
     * The keys here hold offer, tel and operator. operatorKey elsewhere holds op, so the two
     * operator keys differ.
     */
    public static String offerKey = "offer";
    public static String telKey = "tel";
    public static String operatorNameKey = "operator";
    public static String kycCheckingMessage = "Please wait KYC Checking..";

    // EKO KYC URLs
    public static String ekoKycUrl = baseHost + "/ws/ekokyc";
    /**
     * Chained from ekoKycUrl. With the default host, this is the host plus /ws/ekokyc/RequestOTP.
     */
    public static String ekoKycRequestOtpUrl = ekoKycUrl + "/RequestOTP";
    public static String ekoKycVerifyUserUrl = ekoKycUrl + "/VerifyUser";

    // Invoice URLs
    public static String pdfTypeQuery = "?type=pdf";
    /**
     * Ends with a slash, so an id is appended directly. Adding pdfTypeQuery after the id gives a
     * path ending in the id followed by ?type=pdf. invoiceUrl below works the same way.
     */
    public static String aepsInvoiceUrl = baseHost + "/Public/InvoiceAEPS/";
    public static String invoiceUrl = baseHost + "/Public/Invoice/";
    public static String otpReferenceKey = "otpreference";
    public static String voterIdNumberKey = "voteridnumber";
    public static String acNumberKey = "acnumber";
    public static String ifscQueryKey = "ifsc";

    // KYC verification URLs
    public static String kycMobileSendOtpUrl = apiBaseUrl + "/kycverifymobilenumbersendotp";
    /**
     * The KYC checks for mobile, email and Aadhaar come as send and verify pairs. PAN, GST, bank
     * account and voter id use a single endpoint each.
     */
    public static String kycMobileVerifyOtpUrl = apiBaseUrl + "/kycverifymobilenumberverifyotp";
    public static String kycEmailSendOtpUrl = apiBaseUrl + "/kycverifyemailsendotp";
    public static String kycEmailVerifyOtpUrl = apiBaseUrl + "/kycverifyemailverifyotp";
    public static String kycAadhaarSendOtpUrl = apiBaseUrl + "/kycverifyaadhaarsendotp";
    public static String kycAadhaarVerifyOtpUrl = apiBaseUrl + "/kycverifyaadhaarverifyotp";
    public static String kycPanUrl = apiBaseUrl + "/kycverifypan";
    public static String kycGstUrl = apiBaseUrl + "/kycverifygst";
    public static String kycBankAccountUrl = apiBaseUrl + "/kycverifybankac";
    public static String kycVoterIdUrl = apiBaseUrl + "/kycverifyvoterid";
    public static String aepsTxnsUrl = apiBaseUrl + "/getaeptxns";
    public static String matmTxnsUrl = apiBaseUrl + "/getmatmtxns";
    /**
     * Camel-case keys bankAccountNo and bankIfsc. They differ from the lowercase acno and ifsc
     * keys used by other endpoints.
     */
    public static String bankAccountNoKey = "bankAccountNo";
    public static String bankIfscCamelKey = "bankIfsc";
    /**
     * The KYC and Clare listener slots start null and must be checked before use.
     */
    public static ActionListener2 kycListener = null;
    public static ClareListener clareListener = null;

    // DMT URLs
    public static String dmtBaseUrl = System.getProperty("baseHost", "https://api.billhub.example") + "/ws/dmt";
    /**
     * Built on dmtBaseUrl, which reads the property itself. With the default host, this is the
     * host plus /ws/dmt/getbeneficiaries.
     */
    public static String dmtBeneficiariesUrl = dmtBaseUrl + "/getbeneficiaries";
    public static String dmtAddBeneficiaryUrl = dmtBaseUrl + "/addbeneficiary";
    public static String dmtVerifyBankUrl = dmtBaseUrl + "/verifybankaccount";
    public static String dmtVerifyUpiUrl = dmtBaseUrl + "/verifyupi";
    public static String dmtTransactionsUrl = dmtBaseUrl + "/gettransactions";
    public static String dmtDeleteBeneficiaryUrl = dmtBaseUrl + "/deletebeneficiary";
    public static String dmtInitiateImpsUrl = dmtBaseUrl + "/initiateimps";

    // DMT keys
    public static String transfererKey = "transferer";
    /**
     * Holds bid, as does beneficiaryIdFieldKey below. Either field yields the same key.
     */
    public static String beneficiaryIdKey = "bid";
    public static String beneMobileKey = "benemobile";
    public static String accountNameFieldKey = "acname";
    public static String accountNoFieldKey = "acno";
    public static String ifscFieldKey = "ifsc";
    public static String upiHandleKey = "upihandle";
    public static String latLongKey = "latlong";
    public static String idProofTypeKey = "idprooftype";
    public static String idProofNumberKey = "idproofnumber";
    public static String amountFieldKey = "amount";
    public static String beneficiaryIdFieldKey = "bid";
    public static String idFieldKey = "id";
    public static String beneCodeKey = "bencode";
    public static String bankFieldKey = "bank";
    public static String accountNameParamKey = "acname";
    public static String accountNoParamKey = "acno";
    public static String ifscCodeParamKey = "ifsc";
    /**
     * Snake-case is_imps_scheduled, sent exactly as written.
     */
    public static String isImpsScheduledKey = "is_imps_scheduled";
    public static String mobKey = "mob";
    public static ActionListener2 dmtListener = null;
    /**
     * An EkoEventListener slot. Like the other listener slots, it starts null.
     */
    public static EkoEventListener ekoEventListener = null;
    public static String transferLimitAvailableMessage = "Transfer Limit Available";
    /**
     * The fee amounts are literal text inside the message. Nothing computes them, so a different
     * charge needs this string edited.
     */
    public static String validateBeneficiaryMessage = "This will deduct ₹ 3 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    // EKO DMR URLs
    public static String ekoDmrBaseUrl = System.getProperty("baseHost", "https://api.billhub.example") + "/ws/ekodmr";
    /**
     * Built on ekoDmrBaseUrl, which reads the property directly. With the default host, this is
     * the host plus /ws/ekodmr/GetCustomers, with the capitalization kept as written.
     */
    public static String ekoGetCustomersUrl = ekoDmrBaseUrl + "/GetCustomers";
    public static String ekoCreateCustomerUrl = ekoDmrBaseUrl + "/CreateCustomer";
    public static String ekoResendOtpUrl = ekoDmrBaseUrl + "/resendotp";
    public static String ekoVerificationUrl = ekoDmrBaseUrl + "/Verification";
    public static String ekoAddRecipientUrl = ekoDmrBaseUrl + "/AddReceipent";
    public static String ekoGetRecipientUrl = ekoDmrBaseUrl + "/GetReceipent";
    public static String ekoGetAllRecipientsUrl = ekoDmrBaseUrl + "/GetAllReceipents";
    public static String ekoDeleteRecipientUrl = ekoDmrBaseUrl + "/DeleteReceipent";
    public static String ekoHistoryUrl = ekoDmrBaseUrl + "/gethistory";
    public static String ekoSendMoneyUrl = ekoDmrBaseUrl + "/SendMoney";
    public static String ekoResendRefundOtpUrl = ekoDmrBaseUrl + "/ResendRefundOtp";
    public static String ekoRefundUrl = ekoDmrBaseUrl + "/Refund";
    /**
     * Built on apiBaseUrl, not ekoDmrBaseUrl, so it lives under /ws/mobile/v5 even though it sits
     * in the eko DMR block.
     */
    public static String ekoRechargeUrl = apiBaseUrl + "/rechargeeko";
    public static String ekoGetBankListUrl = ekoDmrBaseUrl + "/GetBankList";
    public static String ekoGetBankUrl = ekoDmrBaseUrl + "/GetBank";

    // EKO DMR keys
    public static String custIdKey = "cust_id";
    /**
     * The eko keys are snake-case (recipient_name and the like). They differ from the camel-case
     * and lowercase forms used by other providers.
     */
    public static String recipientNameKey = "recipient_name";
    public static String recipientMobileKey = "recipient_mobile";
    public static String recipientIdKey = "recipient_id";
    public static String bankIdSnakeKey = "bank_id";
    public static String otpRefIdKey = "otp_ref_id";
    /**
     * There are six residence address keys, running from the address line to the pincode. Each key
     * starts with residence_address_.
     */
    public static String residenceAddressLineKey = "residence_address_line";
    public static String residenceCityKey = "residence_address_city";
    public static String residenceStateKey = "residence_address_state";
    public static String residenceDistrictKey = "residence_address_district";
    public static String residenceAreaKey = "residence_address_area";
    public static String residencePincodeKey = "residence_address_pincode";
    public static String clientRefIdKey = "client_ref_id";
    public static String holdTimeoutKey = "hold_timeout";
    public static String authTypeKey = "auth_type";
    public static String authKey = "auth";
    public static String channelKey = "channel";
    /**
     * Holds t_id, while tidKey below holds tid. The two keys differ only by the underscore.
     */
    public static String tIdKey = "t_id";
    public static String emptyValue = "";
    public static String agentKey = "agent";
    /**
     * Holds amt, the same text as amountKey. amountFieldKey and amountParamKey hold amount
     * instead.
     */
    public static String amtKey = "amt";
    public static String tidKey = "tid";
    public static String txnKey = "txn";
    public static String referralInsightsUrl = apiBaseUrl + "/referralinsights";
    public static String referralInsightsClicksUrl = apiBaseUrl + "/referralinsightsclicks";
    public static String referralInsightsUsersUrl = apiBaseUrl + "/referralinsightsusers";
    public static String otpValueUrl = apiBaseUrl + "/getotpval";
    /**
     * The b2c KYC paths reuse the plain KYC names with a b2c suffix. They are separate endpoints
     * from the ones above.
     */
    public static String kycAadhaarSendOtpB2cUrl = apiBaseUrl + "/kycverifyaadhaarsendotpb2c";
    public static String kycAadhaarVerifyOtpB2cUrl = apiBaseUrl + "/kycverifyaadhaarverifyotpb2c";
    public static String kycPanB2cUrl = apiBaseUrl + "/kycverifypanb2c";
    public static String kycBankAccountB2cUrl = apiBaseUrl + "/kycverifybankacb2c";
    public static String kycVpaB2cUrl = apiBaseUrl + "/kycverifyvpab2c";
    public static String vpaKey = "vpa";
    public static String sliderImagesB2cUrl = apiBaseUrl + "/getsliderimagesb2c";
    public static String sliderImagesB2cNewUrl = apiBaseUrl + "/getsliderimagesb2cnew";
    /**
     * Two self-withdraw paths, plain and upi. Their history is read from walletWithdrawHistoryUrl.
     */
    public static String selfWithdrawUrl = apiBaseUrl + "/selfwithdraw";
    public static String selfWithdrawUpiUrl = apiBaseUrl + "/selfwithdrawupi";
    public static String walletWithdrawHistoryUrl = apiBaseUrl + "/getwalletwithdrawhistory";
    public static String pgSettingsUrl = apiBaseUrl + "/getpgsettings";
    public static String aepsLiteSettingsUrl = apiBaseUrl + "/getsettingsaepsxlite";
    public static String aepsSettingsUrl = apiBaseUrl + "/getsettingsaeps";
    public static String dmtKycDeviceListUrl = apiBaseUrl + "/getdmtkycdevicelist";
    /**
     * The paysprint endpoints cover data, onboarding status and a matm transaction, each as its
     * own path under apiBaseUrl.
     */
    public static String paysprintDataUrl = apiBaseUrl + "/getpaysprintdata";
    public static String paysprintOnboardingStatusUrl = apiBaseUrl + "/checkpaysprintonboardingstatus";
    public static String paysprintMatmTxnUrl = apiBaseUrl + "/initiatepaysprintmatmtxn";
    public static String wapType = "WAP";
    public static String bapType = "BAP";
    /**
     * Lowercase opcode, distinct from opCodeKey (OPCODE). The two keys differ only in case.
     */
    public static String opcodeKey = "opcode";
    public static String pipeKey = "pipe";
    /**
     * These camel-case keys (partnerId through deviceManufacturerId) are sent with their exact
     * capitalization.
     */
    public static String partnerIdKey = "partnerId";
    public static String apiKeyParam = "apiKey";
    public static String merchantCodeKey = "merchantCode";
    public static String transactionTypeKey = "transactionType";
    public static String amountParamKey = "amount";
    public static String remarksKey = "remarks";
    public static String mobileNumberParamKey = "mobileNumber";
    public static String referenceNumberKey = "referenceNumber";
    public static String latitudeKey = "latitude";
    public static String longitudeKey = "longitude";
    public static String subMerchantIdKey = "subMerchantId";
    public static String deviceManufacturerIdKey = "deviceManufacturerId";
    /**
     * Holds ifsc, the same text as bankIfscKey, ifscFieldKey and ifscCodeParamKey.
     * accountNameUploadKey below likewise repeats acname.
     */
    public static String ifscUploadKey = "ifsc";
    public static String accountNameUploadKey = "acname";
    public static String accountTypeKey = "accounttype";
    /**
     * Holds bene_id with an underscore, while beneIdKey holds beneid. The two keys are not
     * interchangeable.
     */
    public static String beneIdSnakeKey = "bene_id";
    public static String passbookImageKey = "passbookimage";
    public static String docTypeKey = "doctype";
    public static String doc1ImageKey = "doc1image";
    public static String doc2ImageKey = "doc2image";
    public static String paysprintType = "paysprint";
    public static String aepsDynamicBanksUrl = apiBaseUrl + "/getbanksaepsdynamic";
    /**
     * The paysprint_ prefixed settlement set, alongside the plain and eko_ sets above. Each set
     * has its own add, get and do paths.
     */
    public static String paysprintAddSettlementUrl = apiBaseUrl + "/paysprint_addsettlementaccount";
    public static String paysprintGetSettlementUrl = apiBaseUrl + "/paysprint_getsettlementaccounts";
    public static String paysprintDoSettlementUrl = apiBaseUrl + "/paysprint_dosettlement";
    public static String paysprintUploadDocumentUrl = apiBaseUrl + "/paysprint_uploaddocument";
    /**
     * The fingpay paths cover a matm transaction and an onboarding check, both built on
     * apiBaseUrl.
     */
    public static String fingpayMatmTxnUrl = apiBaseUrl + "/initiatefingpaymatmtxn";
    public static String fingpayOnboardingUrl = apiBaseUrl + "/fingpay_check_onboarding";
    public static String versionNameKey = "version_name";
    public static String installAppKey = "install_app";
    /**
     * A fixed JSON body whose statuscode value equals statusFailed. Code that reads statuscode
     * with equals treats it like any other failed response.
     */
    public static String loginFailedJson = "{\"statuscode\":\"FAILED\",\"status\":\"LOGIN FAILED.\"}";
}
