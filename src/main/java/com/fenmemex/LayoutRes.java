/*
 * Maps each layout name to the integer ID that Android resource lookups take, as static fields of
 * an abstract class that cannot be instantiated directly and has no methods. Every value shares
 * the high part 0x7f0d and differs only in its low 16 bits, which rise in the same order as the
 * field names sort. Nothing links one field to another, so code should name the field it needs
 * rather than derive an ID from a neighbour.
 */
package com.fenmemex;

/** Compile-time references to XML layout resources. */
public abstract class LayoutRes {
    /**
     * The low halves are not contiguous: abc_dialog ends in 0x000d but abc_unit in 0x001e, a step
     * of 17, so adding an offset to one ID does not give the next layout.
     */
    public static int abc_circle = 0x7f0d000c;
    public static int abc_dialog = 0x7f0d000d;
    public static int abc_unit = 0x7f0d001e;
    /**
     * The fields are static but not final, so they are not constant expressions. They cannot serve
     * as switch case labels, each read takes the field's current value at run time, and an
     * assignment to one would change the ID that every reader sees.
     */
    public static int activity_aboutcompany = 0x7f0d0020;
    public static int activity_acceptpayment = 0x7f0d0021;
    public static int activity_acceptpaymentpayu = 0x7f0d0022;
    public static int activity_acceptpayments = 0x7f0d0023;
    public static int activity_addsettlementac = 0x7f0d0024;
    public static int activity_aepsreport = 0x7f0d0025;
    public static int activity_allreport = 0x7f0d0026;
    public static int activity_bank = 0x7f0d0027;
    public static int activity_bankadd = 0x7f0d0028;
    public static int activity_card = 0x7f0d0029;
    /**
     * activity_card is 0x7f0d0029 and activity_cashfreepg is 0x7f0d002b, so 0x7f0d002a matches no
     * field here, and a reverse lookup by value can come back empty.
     */
    public static int activity_cashfreepg = 0x7f0d002b;
    public static int activity_cashfreeupi = 0x7f0d002c;
    public static int activity_circleselect = 0x7f0d0033;
    public static int activity_clare = 0x7f0d0034;
    /**
     * activity_clare and activity_clare_icon_text_tabs are separate IDs, 0x0034 and 0x0035 in the
     * low half; a shared name prefix does not make one an alias of the other.
     */
    public static int activity_clare_icon_text_tabs = 0x7f0d0035;
    public static int activity_cltransfer = 0x7f0d0036;
    public static int activity_contactus = 0x7f0d0037;
    public static int activity_createusers = 0x7f0d0038;
    public static int activity_creditdebit = 0x7f0d0039;
    public static int activity_custom_main_home = 0x7f0d003a;
    public static int activity_dmr_history = 0x7f0d003b;
    public static int activity_down = 0x7f0d003c;
    public static int activity_dth = 0x7f0d003d;
    public static int activity_dthcons = 0x7f0d003e;
    public static int activity_dthhelpline = 0x7f0d003f;
    public static int activity_dyanmicbills = 0x7f0d0040;
    public static int activity_eko = 0x7f0d0041;
    public static int activity_eko_addben_benlist_tabs = 0x7f0d0042;
    public static int activity_eko_otc = 0x7f0d0043;
    public static int activity_eko_reotp = 0x7f0d0044;
    public static int activity_ekocreatecustomer = 0x7f0d0045;
    public static int activity_ekosettlement = 0x7f0d0046;
    public static int activity_ekotransfer = 0x7f0d0047;
    public static int activity_expandable_list_view_social = 0x7f0d0048;
    public static int activity_fundtransfer = 0x7f0d0049;
    public static int activity_hdfcpg = 0x7f0d004a;
    public static int activity_hdfcpglite = 0x7f0d004b;
    public static int activity_history = 0x7f0d004c;
    /**
     * activity_history_mem has its own ID, 0x7f0d004d against 0x7f0d004c for activity_history, and
     * list_history and list_history_mem further down are split the same way.
     */
    public static int activity_history_mem = 0x7f0d004d;
    public static int activity_iciciupi = 0x7f0d004e;
    public static int activity_intro = 0x7f0d004f;
    public static int activity_ipay_money = 0x7f0d0050;
    public static int activity_ipay_otp = 0x7f0d0051;
    public static int activity_ipay_remitter = 0x7f0d0052;
    /**
     * An underscore sorts before lowercase letters, which is why activity_ipay_tabs (0x0053) comes
     * before activity_ipaytransfer (0x0054) in both name and value.
     */
    public static int activity_ipay_tabs = 0x7f0d0053;
    public static int activity_ipaytransfer = 0x7f0d0054;
    /**
     * activity_ipaytransfer ends in 0x0054 and activity_kyc in 0x0058, so the three values between
     * them match no field in this class.
     */
    public static int activity_kyc = 0x7f0d0058;
    public static int activity_kycipay = 0x7f0d0059;
    public static int activity_kycipayotp = 0x7f0d005a;
    public static int activity_kycpage = 0x7f0d005b;
    public static int activity_login = 0x7f0d005c;
    public static int activity_logindevicehistory = 0x7f0d005d;
    public static int activity_main = 0x7f0d005e;
    public static int activity_menuprofile = 0x7f0d005f;
    public static int activity_mobrobqr = 0x7f0d0060;
    public static int activity_mobrobupi = 0x7f0d0061;
    public static int activity_moreservice = 0x7f0d0062;
    public static int activity_nativeupi = 0x7f0d0063;
    public static int activity_normalscan = 0x7f0d0065;
    public static int activity_notifications = 0x7f0d0066;
    public static int activity_notificationsettings = 0x7f0d0067;
    public static int activity_operatorselect = 0x7f0d0068;
    public static int activity_otp = 0x7f0d0069;
    public static int activity_paymentmanager = 0x7f0d006c;
    public static int activity_paysprintmatm = 0x7f0d006d;
    public static int activity_paytmupi = 0x7f0d006e;
    public static int activity_payu = 0x7f0d006f;
    public static int activity_payuupi = 0x7f0d0070;
    public static int activity_phonepepg = 0x7f0d0071;
    public static int activity_pinenabledis = 0x7f0d0072;
    public static int activity_plan = 0x7f0d0073;
    public static int activity_ploadmoney = 0x7f0d0074;
    public static int activity_policy = 0x7f0d0075;
    public static int activity_prepaidrech = 0x7f0d0076;
    public static int activity_profile = 0x7f0d0077;
    public static int activity_qr_code = 0x7f0d0078;
    public static int activity_qrcodenormal = 0x7f0d0079;
    public static int activity_qrscannernormal = 0x7f0d007a;
    public static int activity_refer = 0x7f0d007b;
    public static int activity_register = 0x7f0d007c;
    public static int activity_report = 0x7f0d007d;
    public static int activity_request_and_list_tabs = 0x7f0d007e;
    public static int activity_scancode = 0x7f0d0080;
    public static int activity_settings = 0x7f0d0081;
    public static int activity_settlement = 0x7f0d0082;
    public static int activity_splash = 0x7f0d0083;
    public static int activity_sprintsettlement = 0x7f0d0084;
    public static int activity_transaction = 0x7f0d0087;
    public static int activity_updatepassword = 0x7f0d0088;
    public static int activity_upiqrscan = 0x7f0d0089;
    public static int activity_upiscan = 0x7f0d008a;
    public static int activity_user = 0x7f0d008b;
    public static int activity_user_requestlist = 0x7f0d008c;
    public static int activity_withdraw = 0x7f0d008d;
    public static int activity_withdraw_reports = 0x7f0d008e;
    /**
     * Every activity_ field lies between 0x7f0d0020 and 0x7f0d008e, and complain, the next field,
     * jumps to 0x7f0d00d5, which is 71 further on.
     */
    public static int complain = 0x7f0d00d5;
    public static int custom_cookie = 0x7f0d00d6;
    public static int custom_profile = 0x7f0d00d9;
    /**
     * The five dialog_ layouts run without a break from 0x00ec to 0x00f0, after a step of 19 from
     * custom_profile.
     */
    public static int dialog_ios = 0x7f0d00ec;
    public static int dialog_lottie = 0x7f0d00ed;
    public static int dialog_progress = 0x7f0d00ee;
    public static int dialog_standard = 0x7f0d00ef;
    public static int dialog_success_failed_alert = 0x7f0d00f0;
    public static int fragment_clbenelist = 0x7f0d00fa;
    public static int fragment_clcreatebenef = 0x7f0d00fb;
    public static int fragment_cltranslist = 0x7f0d00fc;
    public static int fragment_ekoaddbenef = 0x7f0d00fd;
    public static int fragment_ekoallbeneficiaries = 0x7f0d00fe;
    public static int fragment_ekoalltran = 0x7f0d00ff;
    /**
     * fragment_home sits at 0x7f0d0100, where the low half carries past 0xff while the 0x7f0d high
     * part stays the same, so comparisons must use the full int rather than a single byte.
     */
    public static int fragment_home = 0x7f0d0100;
    public static int fragment_homepage = 0x7f0d0101;
    public static int fragment_ipay_createbene = 0x7f0d0102;
    public static int fragment_ipaybeneficiarieslist = 0x7f0d0103;
    public static int fragment_menu = 0x7f0d0104;
    public static int fragment_payment_request = 0x7f0d0108;
    public static int fragment_paymentrequest_my = 0x7f0d0109;
    public static int fragment_plan = 0x7f0d010a;
    public static int fragment_plandth = 0x7f0d010b;
    public static int fragment_planroffers = 0x7f0d010c;
    public static int fragment_plansimple = 0x7f0d010d;
    public static int gateway_adapter = 0x7f0d0111;
    public static int gridview_layout_apis = 0x7f0d0117;
    public static int gridview_layout_home = 0x7f0d0118;
    public static int gridview_layout_list = 0x7f0d0119;
    public static int gridview_layout_menu = 0x7f0d011a;
    public static int gridview_layout_op = 0x7f0d011b;
    public static int gridview_layout_referclick = 0x7f0d011c;
    public static int hori_view_last = 0x7f0d011d;
    public static int image_view = 0x7f0d011f;
    public static int item_msg = 0x7f0d0123;
    public static int kycotp = 0x7f0d0124;
    /**
     * From kycotp (0x0124) to layout_qr_code_scanner (0x0147) is a step of 35, and
     * activity_qr_code, activity_qrcodenormal and this field are three distinct layouts despite
     * their similar names.
     */
    public static int layout_qr_code_scanner = 0x7f0d0147;
    public static int layout_screen = 0x7f0d0151;
    public static int library_bottom_dialog = 0x7f0d015a;
    /**
     * The list_ entries form an unbroken run of 23 values, 0x015b through 0x0171, with none
     * skipped.
     */
    public static int list_aeps_matm_report = 0x7f0d015b;
    public static int list_bank = 0x7f0d015c;
    public static int list_clare_trans = 0x7f0d015d;
    public static int list_clbene = 0x7f0d015e;
    public static int list_down = 0x7f0d015f;
    public static int list_dthplan = 0x7f0d0160;
    public static int list_ekobene = 0x7f0d0161;
    public static int list_ekotransactions = 0x7f0d0162;
    public static int list_fundtransfer = 0x7f0d0163;
    public static int list_history = 0x7f0d0164;
    public static int list_history_mem = 0x7f0d0165;
    public static int list_ipaybenef = 0x7f0d0166;
    public static int list_ipayhistory = 0x7f0d0167;
    public static int list_item_expandable_social = 0x7f0d0168;
    public static int list_item_expandable_social_child = 0x7f0d0169;
    public static int list_logindevhist = 0x7f0d016a;
    public static int list_myreq = 0x7f0d016b;
    public static int list_plan = 0x7f0d016c;
    public static int list_request = 0x7f0d016d;
    public static int list_step = 0x7f0d016e;
    public static int list_transaction = 0x7f0d016f;
    public static int list_user = 0x7f0d0170;
    public static int list_withdrawreport = 0x7f0d0171;
    /**
     * move_wallet is 29 above list_withdrawreport, and offers is a further 54 above move_wallet.
     */
    public static int move_wallet = 0x7f0d018e;
    public static int offers = 0x7f0d01c4;
    public static int offersbox = 0x7f0d01c5;
    public static int pay_alert = 0x7f0d01cb;
    public static int pay_alert_gate = 0x7f0d01cc;
    /**
     * The four pin_ layouts take 0x01eb to 0x01ee in a row, and pin_activity is 31 above
     * pay_alert_gate.
     */
    public static int pin_activity = 0x7f0d01eb;
    public static int pin_dialog = 0x7f0d01ec;
    public static int pin_lock_activity = 0x7f0d01ed;
    public static int pin_mpinforgot = 0x7f0d01ee;
    /**
     * The eight settlement_ layouts are consecutive from 0x01f7 to 0x01fe, and the _eko and
     * _sprint variants each carry their own ID rather than sharing the value of settlement_add or
     * settlement_list.
     */
    public static int settlement_add = 0x7f0d01f7;
    public static int settlement_add_eko = 0x7f0d01f8;
    public static int settlement_eko_list = 0x7f0d01f9;
    public static int settlement_eko_transfer = 0x7f0d01fa;
    public static int settlement_list = 0x7f0d01fb;
    public static int settlement_sprint_list = 0x7f0d01fc;
    public static int settlement_sprint_transfer = 0x7f0d01fd;
    public static int settlement_transfer = 0x7f0d01fe;
    public static int spinner_custom = 0x7f0d0203;
    public static int tab2_fragment = 0x7f0d0206;
    public static int tab3_fragment = 0x7f0d0207;
    public static int view_code_pin_lockscreen = 0x7f0d0213;
    public static int view_pin_code_checkbox = 0x7f0d0214;
    /**
     * withdraw_dialog, 0x7f0d0215, is both the largest value in the class and the last name in
     * sort order.
     */
    public static int withdraw_dialog = 0x7f0d0215;
}
