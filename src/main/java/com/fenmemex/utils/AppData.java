package com.fenmemex.utils;

import com.fenmemex.clare.claremodel.ClareBankDetails;
import com.fenmemex.clare.claremodel.ClareUserDetails;
import com.fenmemex.ekodmr.ekomodel.BankModel;
import com.fenmemex.ekodmr.ekomodel.EkoAccountModel;
import com.fenmemex.ekodmr.ekomodel.EkoBeneficiary;
import com.fenmemex.ekodmr.ekomodel.EkoTransaction;
import com.fenmemex.ekosettlement.model.BeneficiaryModel;
import com.fenmemex.model.AddInfo;
import com.fenmemex.model.AmtInfo;
import com.fenmemex.model.BankBean;
import com.fenmemex.model.Banner2Model;
import com.fenmemex.model.BannerModel;
import com.fenmemex.model.Commission;
import com.fenmemex.model.DMRHistoryBean;
import com.fenmemex.model.DownLineBean;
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
import com.fenmemex.model.FundReceivedBean;
import com.fenmemex.model.FundTransferBean;
import com.fenmemex.model.GetOperatorBean;
import com.fenmemex.model.HistoryBean;
import com.fenmemex.model.LastLogin;
import com.fenmemex.model.LastTenBean;
import com.fenmemex.model.MyRequestsListBean;
import com.fenmemex.model.PackageBean;
import com.fenmemex.model.PackageModel;
import com.fenmemex.model.PaymentMode;
import com.fenmemex.model.ProviderTypes;
import com.fenmemex.model.ReferClick;
import com.fenmemex.model.ReportDmrBean;
import com.fenmemex.model.ReportMainBean;
import com.fenmemex.model.RequestsListBean;
import com.fenmemex.model.RoleTypeBean;
import com.fenmemex.model.TransactionBean;
import com.fenmemex.model.UserListBean;
import com.fenmemex.model.ViewBillBean;
import com.fenmemex.notificationModel.NotificationItem;
import com.fenmemex.payment.WithdrawRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists and records shared between the request classes that fill them and the screens that show
 * them. Each request replaces its list wholesale after a parse; a screen reads whatever was last
 * stored. Every list starts empty, never null.
 */
public abstract class AppData {

    // Users, reports and statements
    public static List<UserListBean> userList = new ArrayList<>();
    /**
     * The fields are plain statics with no locking. A request assigns a new list rather than
     * editing the old one, so a screen holding the old reference keeps the old rows.
     */
    public static List<HistoryBean> historyList = new ArrayList<>();
    public static List<DMRHistoryBean> dmrHistoryList = new ArrayList<>();
    public static List<TransactionBean> transactionList = new ArrayList<>();
    public static List<LastTenBean> lastTenList = new ArrayList<>();
    public static List<LastLogin> lastLoginList = new ArrayList<>();
    public static List<FundTransferBean> fundTransferList = new ArrayList<>();
    public static List<FundReceivedBean> fundReceivedList = new ArrayList<>();
    public static List<DownLineBean> downLineTransactions = new ArrayList<>();
    public static List<DownLineUserBean> downLineUsers = new ArrayList<>();
    public static List<Commission> commissions = new ArrayList<>();
    /**
     * The reports are single records, created here so that a screen opened before the first report
     * request reads an object, not null.
     */
    public static ReportMainBean mainReport = new ReportMainBean();
    public static ReportDmrBean dmrReport = new ReportDmrBean();
    public static List<NotificationItem> notifications = new ArrayList<>();
    public static List<ReferClick> referClickList = new ArrayList<>();
    public static List<WithdrawRecord> withdrawRecords = new ArrayList<>();

    // Account creation, banks and payment requests
    public static List<RoleTypeBean> roleList = new ArrayList<>();
    public static List<PackageBean> packageList = new ArrayList<>();
    /**
     * Banks for payment requests, kept apart from ekoBankList and bankList, which hold Eko
     * BankModel items.
     */
    public static List<BankBean> banks = new ArrayList<>();
    public static List<PaymentMode> paymentModes = new ArrayList<>();
    public static List<MyRequestsListBean> myRequestsList = new ArrayList<>();
    public static List<RequestsListBean> paymentRequests = new ArrayList<>();

    // Home screen banners
    public static List<BannerModel> bannerList = new ArrayList<>();
    public static List<Banner2Model> secondBannerList = new ArrayList<>();

    // Operators, recharge and bill payment
    public static List<GetOperatorBean> operatorList = new ArrayList<>();
    public static List<ProviderTypes> providerTypesList = new ArrayList<>();
    /**
     * PackageModel items for operators, not the PackageBean packageList used in account creation.
     */
    public static List<PackageModel> packages = new ArrayList<>();
    public static List<ViewBillBean> viewBillList = new ArrayList<>();
    public static List<AddInfo> addInfoList = new ArrayList<>();
    public static List<AmtInfo> amountInfoList = new ArrayList<>();
    public static List<FieldOneContent> fieldOneContents = new ArrayList<>();
    public static List<FieldTwoContent> fieldTwoContents = new ArrayList<>();
    public static List<FieldThreeContent> fieldThreeContents = new ArrayList<>();
    public static List<FieldFourContent> fieldFourContents = new ArrayList<>();
    public static List<FieldFiveContent> fieldFiveContents = new ArrayList<>();
    public static List<FieldSixContent> fieldSixContents = new ArrayList<>();
    public static List<FieldSevenContent> fieldSevenContents = new ArrayList<>();
    /**
     * Named fieldEightList and fieldNineList, unlike the other field lists, but filled the same
     * way.
     */
    public static List<FieldEightContent> fieldEightList = new ArrayList<>();
    public static List<FieldNineContent> fieldNineList = new ArrayList<>();
    public static List<FieldTenContent> fieldTenContents = new ArrayList<>();

    // Money transfer (Clare)
    public static List<ClareUserDetails> beneficiaryList = new ArrayList<>();
    /**
     * This list holds ClareBankDetails records, next to the ClareUserDetails beneficiaries.
     */
    public static List<ClareBankDetails> transactions = new ArrayList<>();

    // Money transfer (Eko)
    public static List<EkoBeneficiary> recipients = new ArrayList<>();
    /**
     * Holds EkoAccountModel records; ekoLimits below holds EkoTransaction records.
     */
    public static List<EkoAccountModel> ekoTransactions = new ArrayList<>();
    public static List<EkoTransaction> ekoLimits = new ArrayList<>();
    /** Eko banks for adding a beneficiary. */
    public static List<BankModel> ekoBankList = new ArrayList<>();

    // Settlement accounts
    /** Eko settlement banks. */
    public static List<BankModel> bankList = new ArrayList<>();
    /** Eko settlement accounts. */
    public static List<BeneficiaryModel> settlementAccounts = new ArrayList<>();
    /** iPay settlement accounts (ipaysettlement.model.SettlementAccount). */
    public static List settlementList = new ArrayList<>();

    // AEPS and micro ATM report rows
    public static List reportItems = new ArrayList<>();
}
