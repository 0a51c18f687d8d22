/*
 * Maps each raw resource name to an integer ID through static, non-final fields of an abstract
 * class, all sharing the 0x7f12 high part, with low halves that rise in name order but leave gaps,
 * such as 0x0003 between businessman and ch_password.
 */
package com.fenmemex;

/** Compile-time references to Android raw resources. */
public abstract class RawRes {
    public static int authentication = 0x7f120000;
    public static int beep = 0x7f120001;
    public static int businessman = 0x7f120002;
    public static int ch_password = 0x7f120004;
    public static int cont_building = 0x7f120005;
    public static int cont_female_customer = 0x7f120006;
    public static int cont_india_flag = 0x7f120007;
    public static int cont_mailid = 0x7f120008;
    public static int failed = 0x7f120009;
    public static int home = 0x7f12000c;
    public static int man_checking = 0x7f120011;
    public static int menu_security = 0x7f120012;
    public static int menu_settings = 0x7f120013;
    public static int password = 0x7f120014;
    public static int phone = 0x7f120015;
    public static int qr_code = 0x7f120016;
    public static int qr_code_scan = 0x7f120017;
    /**
     * qr_code, qr_code_scan and qrcode are three distinct IDs, 0x16 to 0x18 in the low half, and
     * beep and sound_design_beep are likewise separate.
     */
    public static int qrcode = 0x7f120018;
    public static int rupee_note = 0x7f120019;
    public static int scan_qr_code_hand = 0x7f12001a;
    public static int sound_design_beep = 0x7f12001b;
    public static int success = 0x7f12001d;
    public static int warning = 0x7f12001e;
    public static int whatsapp = 0x7f12001f;
}
