/*
 * Holds a flat table of named int values: each public static field pairs one name with one large
 * integer, and other code reads a field by name to get its number. There are no methods, no
 * instance state and no required call order. The first read of any field initializes the class,
 * which runs every assignment; since each is a plain literal, their textual order has no effect on
 * the result. The fields are not final, so a value written by any code replaces the old one for
 * all later readers. Values rise strictly from top to bottom and names run in character-code
 * order, so the two orders agree.
 */
package com.fenmemex;

/**
 * Declared abstract with no abstract methods and no instance members, so the only effect is that
 * new StringResourceIds() does not compile. A subclass could still be written, and its name would
 * reach these same static fields, sharing one copy of each rather than getting its own.
 */
public abstract class StringResourceIds {
    /*
    Strings
     */
    public static int ANTI_VIRUS_HOME = 2131951616;
    /**
     * Follows ANTI_VIRUS_HOME even though a case-insensitive sort would put it first: names are
     * ordered by raw character code, and uppercase N (78) comes before lowercase c (99). A new
     * field placed by the same comparison keeps name order and value order matching.
     */
    public static int Accepted = 2131951617;
    public static int Beneficiaries = 2131951618;
    public static int CR = 2131951619;
    /**
     * A name that is a prefix of another sorts first, so CR holds 2131951619 and CR_DR the next
     * number, 2131951620. The same rule puts del ahead of del_notifications further down.
     */
    public static int CR_DR = 2131951620;
    public static int Customer_Info = 2131951621;
    public static int DEALER_LIST = 2131951622;
    /**
     * DONATION_HOME (2131951623), TITLE_DONATION_HOME (2131951644) and donation (2131952078) are
     * three separate fields with three different numbers. A shared word in the name does not make
     * them interchangeable, and using one in place of another compiles silently.
     */
    public static int DONATION_HOME = 2131951623;
    public static int IPAY_OTP_VERIFY = 2131951624;
    public static int MDEALER_LIST = 2131951625;
    public static int NATIONAL_PENSION_HOME = 2131951626;
    public static int NCMC_RECH_HOME = 2131951627;
    public static int O_USER_PAYMENT_REQUEST = 2131951628;
    public static int PREPAID_METER_HOME = 2131951629;
    public static int Premium = 2131951630;
    /**
     * QR_SCAN (2131951632) and qr_scan (2131953049) differ only in letter case, and since Java
     * identifiers are case-sensitive they are two fields. The compiler accepts either in place of
     * the other, and only the number that arrives tells them apart.
     */
    public static int QR_CODE = 2131951631;
    public static int QR_SCAN = 2131951632;
    /**
     * Lands right after QR_SCAN, at 2131951633, because the shorter prefix QR_SCAN sorts first and
     * anything that extends it follows.
     */
    public static int QR_SCAN_title = 2131951633;
    public static int RECURRING_DEPOSIT_HOME = 2131951634;
    public static int RENT_HOME = 2131951635;
    /**
     * Sits after RENT_HOME rather than before it because the second character decides: uppercase E
     * is 69 and underscore is 95, so RENT_HOME (2131951635) precedes this field (2131951636).
     */
    public static int R_DOWNLINE_HISTORY = 2131951636;
    public static int Select_Set_Top_Box = 2131951637;
    public static int Send = 2131951638;
    /**
     * Starts thirty TITLE_ fields through TITLE_WATER_HOME, holding 2131951639 to 2131951668, each
     * one above the last. TITLE_DTH_CONN_HOME precedes TITLE_DTH_HOME because, after the shared
     * TITLE_DTH_ prefix, C (67) ranks below H (72).
     */
    public static int TITLE_BROADBAND_HOME = 2131951639;
    public static int TITLE_CABLETV_HOME = 2131951640;
    public static int TITLE_CLUBSANDASSOCIATIONS_HOME = 2131951641;
    public static int TITLE_CREDITCARD_HOME = 2131951642;
    public static int TITLE_DATACARD_HOME = 2131951643;
    public static int TITLE_DONATION_HOME = 2131951644;
    public static int TITLE_DTH_CONN_HOME = 2131951645;
    public static int TITLE_DTH_HOME = 2131951646;
    public static int TITLE_EDUCATIONFEES_HOME = 2131951647;
    public static int TITLE_ELECTRICITY_HOME = 2131951648;
    public static int TITLE_FASTAG_HOME = 2131951649;
    public static int TITLE_GAS_HOME = 2131951650;
    public static int TITLE_HEALTHINSURANCE_HOME = 2131951651;
    public static int TITLE_HOSPITAL_HOME = 2131951652;
    public static int TITLE_HOUSINGSOCIETY_HOME = 2131951653;
    public static int TITLE_LANDLINE_HOME = 2131951654;
    public static int TITLE_LIFEINSURANCE_HOME = 2131951655;
    public static int TITLE_LOAN_HOME = 2131951656;
    public static int TITLE_LPGGAS_HOME = 2131951657;
    public static int TITLE_MOBILE_HOME = 2131951658;
    public static int TITLE_MUNICIPALSERVICES_HOME = 2131951659;
    public static int TITLE_MUNICIPALTAXES_HOME = 2131951660;
    public static int TITLE_MUTUALFUND_HOME = 2131951661;
    public static int TITLE_POSTPAID_HOME = 2131951662;
    public static int TITLE_PREMIUM_HOME = 2131951663;
    public static int TITLE_SUBSCRIPTIONFEES_HOME = 2131951664;
    public static int TITLE_TRAFFIC_CHALLAN_HOME = 2131951665;
    public static int TITLE_UTILITIES_HOME = 2131951666;
    public static int TITLE_WALLET_HOME = 2131951667;
    public static int TITLE_WATER_HOME = 2131951668;
    /**
     * UPI_ID, UPI_QR and UPI_SCAN hold 2131951669 to 2131951671. Upload follows at 2131951672
     * because uppercase P (80) sorts ahead of lowercase p (112) at the second character.
     */
    public static int UPI_ID = 2131951669;
    public static int UPI_QR = 2131951670;
    public static int UPI_SCAN = 2131951671;
    public static int Upload = 2131951672;
    public static int Utility = 2131951673;
    /**
     * Last field of the consecutive uppercase run, at 2131951674. The next field, about, is
     * 2131951707, 33 higher, so the values are not dense. Code that reaches a field by adding an
     * offset to another, say VENDOR_LIST + 1, gets 2131951675, which no field in this table holds.
     */
    public static int VENDOR_LIST = 2131951674;
    /**
     * First name that begins with a lowercase letter. Every uppercase letter has a lower code than
     * every lowercase one, so all lowercase-initial names follow all uppercase-initial ones. From
     * here on the step between neighbours can exceed one, as accept_share 2131951712 to
     * account_name 2131951714 shows.
     */
    public static int about = 2131951707;
    public static int aboutus = 2131951708;
    public static int accept = 2131951709;
    public static int accept_my = 2131951710;
    public static int accept_payment = 2131951711;
    public static int accept_share = 2131951712;
    public static int account_name = 2131951714;
    public static int account_no = 2131951715;
    public static int acount_balance = 2131951716;
    public static int active = 2131951719;
    public static int add_balance = 2131951720;
    public static int add_ben = 2131951721;
    public static int add_money = 2131951722;
    public static int add_old_refund = 2131951723;
    public static int add_remitter = 2131951724;
    public static int add_settlement_ac = 2131951725;
    public static int add_user = 2131951726;
    public static int add_users = 2131951727;
    public static int addmoney = 2131951728;
    public static int aeps = 2131951729;
    public static int aeps_reports = 2131951730;
    public static int aeps_settlement = 2131951731;
    public static int allsettings = 2131951732;
    public static int antivirus = 2131951736;
    /**
     * The app_intro_ fields sort by the spelled-out word, not by the count it names. The four
     * fields (2131951737, 2131951738) come first, then one and three, and two last (2131951743,
     * 2131951744). Iterating these values in numeric order therefore visits four, one, three, two.
     */
    public static int app_intro_four_body = 2131951737;
    public static int app_intro_four_title = 2131951738;
    public static int app_intro_one_body = 2131951739;
    public static int app_intro_one_title = 2131951740;
    public static int app_intro_three_body = 2131951741;
    public static int app_intro_three_title = 2131951742;
    public static int app_intro_two_body = 2131951743;
    public static int app_intro_two_title = 2131951744;
    public static int app_name = 2131951745;
    public static int app_update = 2131951746;
    public static int app_version = 2131951747;
    /**
     * Placed after app_version because, after the shared app prefix, an underscore (95) sorts
     * below l (108), so every app_ name precedes application_refresh.
     */
    public static int application_refresh = 2131951749;
    public static int are = 2131951750;
    public static int are_yo_sure_you_want_to_delete = 2131951751;
    public static int attention = 2131951754;
    public static int back_text = 2131951755;
    public static int balance = 2131951757;
    public static int balance_transfer = 2131951758;
    public static int bank_details = 2131951759;
    public static int bank_name = 2131951760;
    public static int bank_serv = 2131951763;
    public static int banks = 2131951764;
    public static int bill_note = 2131951768;
    public static int billpay = 2131951769;
    public static int branch_name = 2131951778;
    public static int browseplan = 2131951779;
    public static int btn_forgot = 2131951780;
    public static int call_me = 2131951782;
    public static int camera_des = 2131951790;
    public static int camera_permission = 2131951791;
    public static int cashback = 2131951793;
    /**
     * The value jumps 178 here, from cashback at 2131951793 to 2131951971. The table's order still
     * holds, but the distance between neighbours carries no information.
     */
    public static int change_operator = 2131951971;
    public static int change_password = 2131951972;
    public static int change_pin = 2131951973;
    public static int chat = 2131951977;
    public static int check_balance = 2131951978;
    public static int clear = 2131951981;
    public static int click_to_view = 2131951983;
    public static int closing_bal = 2131951985;
    public static int closing_balance = 2131951986;
    /**
     * Sorts after closing_balance and before commission: after com, the underscore (95) ranks
     * below m (109). Like its neighbours, it holds only an int, 2131951988.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951988;
    public static int commission = 2131952012;
    public static int confirm_password = 2131952034;
    public static int confirmation_required = 2131952035;
    public static int contactus = 2131952036;
    public static int continue_btn = 2131952037;
    public static int credit = 2131952041;
    public static int credit_debit = 2131952042;
    public static int customer_no = 2131952047;
    public static int customer_support_time = 2131952048;
    public static int deduction = 2131952050;
    public static int default_bank = 2131952051;
    public static int default_web_client_id = 2131952053;
    /**
     * del (2131952054), del_notifications, del_settlement and delete (2131952057) run four in a
     * row. delete comes last because underscore (95) sorts below e (101) at the fourth character.
     */
    public static int del = 2131952054;
    public static int del_notifications = 2131952055;
    public static int del_settlement = 2131952056;
    public static int delete = 2131952057;
    public static int delete_ac_msg = 2131952058;
    public static int delete_ac_title = 2131952059;
    public static int delete_account = 2131952060;
    public static int delete_account_menu = 2131952061;
    public static int delete_my = 2131952062;
    public static int delete_policy = 2131952063;
    public static int delete_policy_menu = 2131952064;
    public static int deny = 2131952065;
    public static int details_submit = 2131952067;
    public static int disable_pin = 2131952070;
    public static int disclaimer_bills = 2131952071;
    public static int disclaimer_dth = 2131952072;
    public static int disclaimer_recharge = 2131952073;
    public static int dismiss = 2131952074;
    public static int dmt_reports = 2131952075;
    public static int donation = 2131952078;
    public static int dosettlement = 2131952079;
    public static int downline_trans = 2131952080;
    public static int download_qr_code = 2131952081;
    public static int dth_number = 2131952082;
    public static int dth_plan = 2131952083;
    public static int dth_tollfree = 2131952084;
    public static int dthheavy = 2131952085;
    public static int dthinfo_test = 2131952086;
    public static int e_voucher = 2131952089;
    public static int edit_profile = 2131952091;
    public static int ek_refund = 2131952092;
    public static int emi = 2131952093;
    /**
     * The en_tts_ group has four fields while the hi_tts_ group further down has five, the extra
     * one being hi_tts_sf_middle. Code that pairs the two groups by suffix finds no
     * en_tts_sf_middle in this table.
     */
    public static int en_tts_notification_example = 2131952095;
    public static int en_tts_notification_rs = 2131952096;
    public static int en_tts_sf = 2131952097;
    public static int en_tts_sf_end = 2131952098;
    public static int enable_disable = 2131952099;
    public static int enable_disable_pin = 2131952100;
    public static int enable_pin = 2131952101;
    public static int enter_new_pin = 2131952106;
    public static int enter_trans_search = 2131952108;
    /**
     * From here through err_v_msg_email there are 44 fields holding 2131952109 to 2131952152, also
     * 44 numbers, so this block is consecutive.
     */
    public static int err_msg_aadhaar = 2131952109;
    public static int err_msg_address = 2131952110;
    public static int err_msg_amount = 2131952111;
    public static int err_msg_datedob = 2131952112;
    public static int err_msg_district = 2131952113;
    public static int err_msg_dthaddress = 2131952114;
    public static int err_msg_email = 2131952115;
    public static int err_msg_first_name = 2131952116;
    public static int err_msg_fullname = 2131952117;
    public static int err_msg_ifsc = 2131952118;
    public static int err_msg_info = 2131952119;
    public static int err_msg_kyc_aadhaar = 2131952120;
    public static int err_msg_kyc_aadhaar_back_img = 2131952121;
    public static int err_msg_kyc_aadhaar_front_img = 2131952122;
    public static int err_msg_kyc_pan = 2131952123;
    public static int err_msg_kyc_pancard_img = 2131952124;
    public static int err_msg_kyc_profile_img = 2131952125;
    public static int err_msg_kyc_shop_img = 2131952126;
    public static int err_msg_kyc_valid_aadhaar = 2131952127;
    public static int err_msg_kyc_valid_pan = 2131952128;
    public static int err_msg_last_name = 2131952129;
    public static int err_msg_middle_name = 2131952130;
    public static int err_msg_mobile = 2131952131;
    public static int err_msg_name = 2131952132;
    public static int err_msg_new = 2131952133;
    public static int err_msg_number = 2131952134;
    public static int err_msg_number_contact = 2131952135;
    public static int err_msg_old = 2131952136;
    public static int err_msg_otp = 2131952137;
    public static int err_msg_outlet = 2131952138;
    public static int err_msg_pan = 2131952139;
    public static int err_msg_password = 2131952140;
    public static int err_msg_pin = 2131952141;
    public static int err_msg_pincode = 2131952142;
    public static int err_msg_reason = 2131952143;
    public static int err_msg_state = 2131952144;
    public static int err_msg_taluk = 2131952145;
    public static int err_msg_upi = 2131952146;
    public static int err_msg_userid = 2131952147;
    public static int err_msg_v_aadhaar = 2131952148;
    public static int err_msg_v_pan = 2131952149;
    public static int err_msg_vmobile = 2131952150;
    public static int err_msg_vnumber = 2131952151;
    public static int err_v_msg_email = 2131952152;
    /**
     * Follows err_v_msg_email because, after err, the underscore (95) sorts below o (111). The
     * value then jumps by 8, from 2131952152 to 2131952160.
     */
    public static int error_mobilenumber = 2131952160;
    public static int error_outlet = 2131952161;
    public static int error_shop = 2131952162;
    public static int error_upi = 2131952164;
    public static int exit = 2131952165;
    public static int facebook_app_id = 2131952171;
    public static int facebook_client_token = 2131952172;
    public static int failed = 2131952174;
    public static int fetch_bill = 2131952179;
    public static int firebase_database_url = 2131952190;
    public static int font_fontFamily_light = 2131952191;
    public static int font_fontFamily_medium = 2131952192;
    public static int forgot_pin = 2131952194;
    public static int forgot_send = 2131952195;
    public static int front_text = 2131952196;
    public static int fund_cr_dr = 2131952197;
    public static int fund_receive = 2131952198;
    public static int fund_transfer = 2131952199;
    public static int gcm_defaultSenderId = 2131952200;
    public static int generate_qr_code = 2131952201;
    public static int get_last_transaction = 2131952205;
    public static int get_otp = 2131952206;
    public static int google_api_key = 2131952211;
    public static int google_app_id = 2131952212;
    public static int google_crash_reporting_api_key = 2131952213;
    public static int google_storage_bucket = 2131952214;
    public static int gps_enable = 2131952215;
    public static int gpssetting = 2131952216;
    public static int grant_permission = 2131952217;
    public static int gst_text = 2131952218;
    public static int handshake = 2131952219;
    public static int hello = 2131952221;
    public static int help_and_support = 2131952223;
    public static int hi_tts_notification_example = 2131952224;
    public static int hi_tts_notification_rs = 2131952225;
    public static int hi_tts_sf = 2131952226;
    public static int hi_tts_sf_end = 2131952227;
    public static int hi_tts_sf_middle = 2131952228;
    /**
     * hint_DateOfBirth and hint_LastName come before hint_aadhaar because, after hint_, uppercase
     * D (68) and L (76) rank below lowercase a (97). Letter case inside a name matters only at the
     * character being compared.
     */
    public static int hint_DateOfBirth = 2131952230;
    public static int hint_LastName = 2131952231;
    public static int hint_aadhaar = 2131952232;
    public static int hint_address = 2131952233;
    public static int hint_amt = 2131952234;
    public static int hint_area = 2131952235;
    public static int hint_bal_check = 2131952236;
    public static int hint_bank = 2131952237;
    public static int hint_bank_name = 2131952238;
    public static int hint_bene_ac_no = 2131952239;
    public static int hint_bene_ifsc = 2131952240;
    public static int hint_bene_name = 2131952241;
    public static int hint_cash_with = 2131952246;
    public static int hint_city = 2131952247;
    public static int hint_credit = 2131952248;
    public static int hint_credit_bal = 2131952249;
    public static int hint_date = 2131952250;
    public static int hint_debit = 2131952251;
    public static int hint_debit_bal = 2131952252;
    public static int hint_district = 2131952253;
    public static int hint_email = 2131952254;
    public static int hint_firstname = 2131952255;
    public static int hint_fullname = 2131952256;
    public static int hint_gstin = 2131952257;
    public static int hint_incl_tax = 2131952258;
    public static int hint_installation = 2131952259;
    public static int hint_kyc_aadhaar = 2131952260;
    public static int hint_kyc_bank = 2131952261;
    public static int hint_kyc_gst = 2131952262;
    public static int hint_kyc_pancard = 2131952263;
    public static int hint_kyc_voter = 2131952264;
    public static int hint_meter = 2131952265;
    /**
     * Follows hint_meter because the deciding character is i against e; the capital N later in the
     * name is never reached in that comparison.
     */
    public static int hint_middleName = 2131952266;
    public static int hint_name = 2131952267;
    public static int hint_number = 2131952268;
    public static int hint_otp = 2131952269;
    public static int hint_outletname = 2131952270;
    public static int hint_pancard = 2131952271;
    public static int hint_password = 2131952272;
    public static int hint_payment_info = 2131952273;
    public static int hint_pin = 2131952274;
    public static int hint_pincode = 2131952275;
    public static int hint_price = 2131952276;
    public static int hint_reason = 2131952277;
    public static int hint_referral = 2131952278;
    public static int hint_searchnumber = 2131952279;
    public static int hint_shopname = 2131952280;
    public static int hint_state = 2131952281;
    public static int hint_upi = 2131952282;
    public static int hint_upi_handle = 2131952283;
    public static int hint_upiid = 2131952284;
    public static int hint_userid = 2131952285;
    public static int hint_verify = 2131952286;
    public static int history = 2131952288;
    public static int id_proof = 2131952301;
    public static int ifsc = 2131952302;
    public static int ifsc_code = 2131952303;
    public static int imps_msg = 2131952305;
    public static int imps_note = 2131952306;
    public static int imps_trans = 2131952307;
    public static int internet = 2131952309;
    public static int isper_commision = 2131952312;
    public static int kyc_otp = 2131952320;
    public static int kyc_title = 2131952321;
    public static int kyc_update = 2131952322;
    public static int kyc_verification = 2131952323;
    public static int lang_eng = 2131952324;
    public static int lang_hi = 2131952325;
    public static int last_login = 2131952326;
    public static int location_des = 2131952330;
    public static int location_permission = 2131952331;
    public static int lock_screen_title_pin = 2131952332;
    public static int log_view = 2131952334;
    public static int login = 2131952335;
    public static int login_desc = 2131952336;
    public static int login_reg = 2131952338;
    public static int login_signup = 2131952339;
    public static int login_wel = 2131952340;
    public static int logout = 2131952341;
    public static int logout_menu = 2131952342;
    public static int logoutall = 2131952343;
    public static int logoutall_menu = 2131952344;
    public static int logoutapp = 2131952345;
    public static int low_balance = 2131952346;
    /**
     * m_atm_report (2131952363) and matm_report (2131952386) are distinct fields 23 apart.
     * micro_atm and microatm below are a further distinct pair at 2131952389 and 2131952390, so
     * each spelling reaches its own number.
     */
    public static int m_atm_report = 2131952363;
    public static int matm_report = 2131952386;
    public static int menu = 2131952387;
    public static int micro_atm = 2131952389;
    public static int microatm = 2131952390;
    public static int money_transfer = 2131952391;
    public static int more = 2131952392;
    public static int msg_line1 = 2131952396;
    public static int msg_line2 = 2131952397;
    /**
     * my_qrcode at 2131952460 is 63 above msg_line2 at 2131952397.
     */
    public static int my_qrcode = 2131952460;
    public static int namaste = 2131952461;
    public static int national_pension = 2131952462;
    public static int navigation_drawer_close = 2131952465;
    public static int navigation_drawer_open = 2131952466;
    public static int ncmc_rech = 2131952467;
    public static int negative = 2131952468;
    public static int new_password = 2131952469;
    public static int no = 2131952477;
    public static int not_found = 2131952480;
    public static int note_otp_sent_to_your_aadhaar_registered_mobile_number = 2131952481;
    public static int notifications = 2131952482;
    /**
     * Like every field here, this one is static but not final, so it is not a compile-time
     * constant. It cannot serve as a case label in a switch, and other classes read its current
     * value at run time rather than a copy fixed when they were compiled. Dispatching on these
     * numbers therefore needs if chains or a map.
     */
    public static int ok = 2131952484;
    public static int old_password = 2131952485;
    public static int oops = 2131952486;
    public static int opening_balance = 2131952487;
    public static int otp = 2131952492;
    public static int otp_send = 2131952493;
    public static int otp_verify = 2131952495;
    public static int pack_type = 2131952496;
    public static int pancard_text = 2131952497;
    public static int passbook_text = 2131952498;
    public static int passport_text = 2131952499;
    public static int pay = 2131952506;
    public static int pay_confirm = 2131952507;
    public static int pay_scan = 2131952514;
    public static int pay_to = 2131952515;
    public static int pay_using = 2131952516;
    public static int payment_request = 2131952524;
    public static int payment_voice_settings = 2131952527;
    public static int payment_voice_settings_desc = 2131952528;
    public static int payment_voice_settings_lang = 2131952529;
    public static int payment_voice_settings_on_off = 2131952530;
    public static int payment_voice_settings_on_off_desc = 2131952531;
    /**
     * At 2131952995, this is 464 above payment_voice_settings_on_off_desc at 2131952531, the
     * widest step between neighbours anywhere in the table.
     */
    public static int permission = 2131952995;
    public static int permission_denied_explanation = 2131952997;
    public static int permission_rationale = 2131952998;
    public static int picture_back = 2131952999;
    public static int picture_front = 2131953000;
    public static int picture_gst = 2131953001;
    public static int picture_pan = 2131953002;
    public static int picture_passbook = 2131953003;
    public static int picture_passport = 2131953004;
    public static int picture_profile = 2131953005;
    public static int picture_shop = 2131953006;
    public static int pin_disable = 2131953007;
    public static int pin_note = 2131953008;
    public static int plan_dth = 2131953009;
    public static int plan_roffer = 2131953010;
    public static int plan_simple = 2131953011;
    public static int please_type_the_verification_code_sent_to = 2131953017;
    public static int please_wait = 2131953018;
    public static int pls_enable_gateway = 2131953019;
    public static int positive = 2131953020;
    public static int powered_by = 2131953021;
    public static int prepaid_meter = 2131953023;
    public static int privacy_policy = 2131953024;
    public static int privacy_policy_menu = 2131953025;
    public static int proceed = 2131953026;
    public static int processing = 2131953029;
    public static int processing_msg = 2131953030;
    public static int processing_note = 2131953031;
    public static int profile_text = 2131953032;
    public static int project_id = 2131953033;
    public static int provider_commision = 2131953034;
    /**
     * The three qc_code_ fields (2131953035 to 2131953037) sort before the qr_code_ fields because
     * c (99) ranks below r (114). The two prefixes differ by one letter and name separate fields.
     */
    public static int qc_code_close = 2131953035;
    public static int qc_code_error = 2131953036;
    public static int qc_code_scan_error = 2131953037;
    public static int qr_code_auto_scan_notification = 2131953038;
    public static int qr_code_camera_not_found = 2131953039;
    public static int qr_code_camera_not_open = 2131953040;
    public static int qr_code_close_flash_light = 2131953041;
    public static int qr_code_could_not_read_qr_code_from_picture = 2131953042;
    public static int qr_code_could_not_read_qr_code_from_scanner = 2131953043;
    public static int qr_code_notification = 2131953044;
    public static int qr_code_open_flash_light = 2131953045;
    public static int qr_code_positive_button_confirm = 2131953046;
    public static int qr_code_positive_button_know = 2131953047;
    public static int qr_code_select_picture = 2131953048;
    /**
     * qr_scan, qrcode_pay and qrcode_pay_using follow one another at 2131953049 to 2131953051.
     * qr_scan leads because, after qr, the underscore (95) sorts below c (99).
     */
    public static int qr_scan = 2131953049;
    public static int qrcode_pay = 2131953050;
    public static int qrcode_pay_using = 2131953051;
    public static int rate_our_app = 2131953052;
    public static int rech_bbps = 2131953056;
    public static int rech_note = 2131953057;
    public static int rech_pay = 2131953058;
    public static int recharge_commision = 2131953059;
    public static int recharge_service = 2131953060;
    public static int recharge_service_and = 2131953061;
    public static int recharges = 2131953062;
    public static int recurring_deposit = 2131953064;
    public static int refer_friend = 2131953066;
    public static int refer_friends = 2131953067;
    public static int referral_click = 2131953068;
    public static int referral_code = 2131953069;
    public static int referral_count = 2131953070;
    public static int referral_notes = 2131953071;
    public static int referral_rewards = 2131953072;
    public static int referral_steps = 2131953073;
    public static int referral_total_rewards = 2131953074;
    public static int refresh = 2131953075;
    public static int refund = 2131953076;
    public static int refund_policy = 2131953077;
    public static int refund_policy_menu = 2131953078;
    public static int reject = 2131953079;
    public static int reject_my = 2131953080;
    public static int reject_reason = 2131953081;
    public static int rental = 2131953083;
    public static int report = 2131953084;
    public static int reports = 2131953085;
    public static int req_not = 2131953086;
    public static int resend_otp = 2131953087;
    public static int roffers = 2131953092;
    public static int ruppe_sign = 2131953093;
    public static int scan_normal = 2131953097;
    public static int search = 2131953100;
    public static int search_in_report = 2131953101;
    public static int search_op = 2131953103;
    public static int search_plan = 2131953104;
    public static int search_trans = 2131953105;
    public static int select_ac_type = 2131953109;
    public static int select_bank = 2131953110;
    public static int select_bank_id = 2131953111;
    public static int select_banks = 2131953112;
    public static int select_box = 2131953113;
    public static int select_circle = 2131953114;
    public static int select_date = 2131953115;
    public static int select_doc_type = 2131953116;
    public static int select_fosuser = 2131953117;
    public static int select_idprooftype = 2131953118;
    public static int select_log_type = 2131953119;
    public static int select_op_again = 2131953120;
    public static int select_package = 2131953121;
    public static int select_payment = 2131953122;
    public static int select_payment_id = 2131953123;
    public static int select_paymentmode = 2131953124;
    public static int select_slab = 2131953125;
    public static int select_status = 2131953126;
    public static int select_user = 2131953128;
    /**
     * select_user (2131953128), select_user_type and select_users (2131953130) show the prefix
     * rule twice. The bare name comes first, then _type before s, since underscore (95) ranks
     * below s (115).
     */
    public static int select_user_type = 2131953129;
    public static int select_users = 2131953130;
    public static int set_bank = 2131953132;
    public static int settings = 2131953134;
    public static int settlement = 2131953135;
    public static int share_transaction = 2131953138;
    public static int share_transaction_title = 2131953139;
    public static int shop_text = 2131953140;
    public static int since = 2131953143;
    public static int slab = 2131953144;
    public static int slip_upload = 2131953145;
    public static int social_media = 2131953146;
    public static int some_error_occurred = 2131953147;
    public static int something = 2131953148;
    public static int something_try = 2131953149;
    public static int status = 2131953152;
    public static int step_1 = 2131953155;
    public static int success = 2131953160;
    public static int super_role = 2131953161;
    public static int support = 2131953162;
    public static int support_time = 2131953163;
    public static int surcharge = 2131953164;
    public static int tap_to_copy = 2131953166;
    public static int telegram = 2131953167;
    public static int terms = 2131953168;
    public static int terms_menu = 2131953169;
    public static int title_nav_delete_policy = 2131953175;
    public static int title_nav_kyc = 2131953176;
    public static int title_nav_privacy_policy = 2131953177;
    public static int title_nav_refund_policy = 2131953178;
    public static int title_nav_term = 2131953179;
    public static int to_pay = 2131953180;
    public static int today_report = 2131953181;
    public static int total_recharge = 2131953184;
    public static int trans_pin = 2131953185;
    public static int trans_report = 2131953186;
    public static int trans_search = 2131953187;
    public static int transaction_cancelled_by_user = 2131953188;
    public static int transaction_status = 2131953189;
    public static int transfer = 2131953190;
    /**
     * The four user_list_ fields end in D, MD, S and V and hold 2131953210 to 2131953213 in that
     * letter order. user_payment_req takes 2131953214 because l sorts before p.
     */
    public static int user_list_D = 2131953210;
    public static int user_list_MD = 2131953211;
    public static int user_list_S = 2131953212;
    public static int user_list_V = 2131953213;
    public static int user_payment_req = 2131953214;
    public static int user_unlock = 2131953215;
    public static int username_name = 2131953216;
    public static int using_mobile_number = 2131953218;
    public static int validate = 2131953219;
    public static int verification_code = 2131953220;
    public static int verify = 2131953222;
    public static int verify_account = 2131953223;
    public static int verify_otp = 2131953224;
    public static int verify_pancard = 2131953225;
    public static int verify_upi = 2131953226;
    public static int view_pdf = 2131953229;
    public static int view_reports = 2131953230;
    public static int waiting = 2131953232;
    public static int wallet_to_wallet = 2131953234;
    public static int wallet_type = 2131953235;
    public static int welcome = 2131953236;
    public static int whatsapp = 2131953237;
    public static int whatsapp_channel = 2131953238;
    public static int withdraw = 2131953239;
    public static int withdraw_msg = 2131953240;
    public static int withdraw_msg_upi = 2131953241;
    public static int withdraw_report = 2131953242;
    /**
     * yes is 2131953243 and you_agree is 2131953245, a skip of two, so being adjacent in this list
     * does not mean the values differ by one.
     */
    public static int yes = 2131953243;
    public static int you_agree = 2131953245;
    /**
     * youe_kyc_pending and youe_kyc_text precede your_kyc because e (101) ranks below r (114) at
     * the fourth character.
     */
    public static int youe_kyc_pending = 2131953247;
    public static int youe_kyc_text = 2131953248;
    public static int your_kyc = 2131953250;
    /**
     * The largest value, 2131953253, closes the table. A name does not set its value, so zero
     * cannot stand in for the integer 0. Each literal must stay at or below Integer.MAX_VALUE,
     * 2147483647, or it fails to compile as an int; 2147483647 minus 2131953253 leaves 15530394 of
     * room.
     */
    public static int zero = 2131953253;
}
