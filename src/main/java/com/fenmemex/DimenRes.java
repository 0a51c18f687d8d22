/*
 * Gives fixed int values under size and spacing names, one public static, non-final field each,
 * written as literal numbers rather than read from R.
 */
package com.fenmemex;

public abstract class DimenRes {
    public static int alert_width = 2131165265;
    public static int button_lock_screen_fp_size = 2131165269;
    public static int code_fp_margin = 2131165307;
    public static int default_dash_indicator_width = 2131165335;
    public static int default_indicator_margins = 2131165337;
    public static int default_indicator_size = 2131165338;
    /**
     * The number in a dimen_ name does not set its value's place: dimen_10 holds 2131165388 while
     * dimen_2 holds 2131165396, because values follow the text order of the names, not their
     * numeric size.
     */
    public static int dimen_10 = 2131165388;
    public static int dimen_15 = 2131165391;
    public static int dimen_16 = 2131165392;
    public static int dimen_2 = 2131165396;
    public static int dimen_20 = 2131165397;
    public static int dimen_3 = 2131165399;
    public static int dimen_30 = 2131165400;
    public static int dimen_4 = 2131165403;
    public static int dimen_40 = 2131165404;
    public static int dimen_5 = 2131165405;
    public static int dimen_6 = 2131165407;
    public static int dimen_60 = 2131165408;
    public static int dimen_7 = 2131165409;
    public static int dimen_8 = 2131165410;
    public static int margin_large = 2131165819;
    public static int margin_normal = 2131165820;
    public static int margin_small = 2131165821;
    public static int round_square_indicator_radius = 2131166183;
    /**
     * The sp_ and spacing_ fields run one apart, from 2131166185 to 2131166190.
     */
    public static int sp_12 = 2131166185;
    public static int sp_18 = 2131166186;
    public static int sp_20 = 2131166187;
    public static int sp_25 = 2131166188;
    public static int spacing_2 = 2131166189;
    public static int spacing_6 = 2131166190;
    public static int text_size_13sp = 2131166202;
    public static int title_bar_height = 2131166203;
}
