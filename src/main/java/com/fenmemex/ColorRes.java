/*
 * Gives fixed int values under colour names, one public static field each, written as literal
 * numbers rather than read from R as AnimRes does; a caller gets whatever number a field holds at
 * the moment it is read.
 */
package com.fenmemex;

/**
 * Abstract with no other members, so it only holds static fields; none is final, so any code can
 * reassign one, and none is a compile-time constant that could serve as a switch case label.
 */
public abstract class ColorRes {
    /**
     * Blue and colorBlue below hold different numbers, as do black and colorBlack, so trading one
     * name for the other changes the value a caller gets.
     */
    public static int Blue = 2131099648;
    public static int black = 2131099684;
    public static int black_semi_transparent_10 = 2131099685;
    public static int black_semi_transparent_20 = 2131099686;
    public static int black_semi_transparent_30 = 2131099687;
    public static int black_semi_transparent_40 = 2131099688;
    public static int black_semi_transparent_50 = 2131099689;
    public static int black_semi_transparent_60 = 2131099690;
    public static int black_semi_transparent_80 = 2131099691;
    public static int black_semi_transparent_90 = 2131099692;
    public static int colorAccent = 2131099748;
    public static int colorBlack = 2131099750;
    public static int colorBlue = 2131099751;
    public static int colorDarkGrey = 2131099752;
    public static int colorGrey = 2131099753;
    public static int colorLightGrey = 2131099754;
    public static int colorPrimary = 2131099755;
    public static int colorPrimaryDark = 2131099757;
    public static int colorRed = 2131099759;
    public static int colorWhite = 2131099760;
    public static int colorYellow = 2131099761;
    public static int colorgreen = 2131099769;
    /**
     * The six default*Color fields run one apart in the order Console, Debug, Error, Info,
     * Verbose, Warning, from 2131099799 to 2131099804.
     */
    public static int defaultConsoleColor = 2131099799;
    public static int defaultDebugColor = 2131099800;
    public static int defaultErrorColor = 2131099801;
    public static int defaultInfoColor = 2131099802;
    public static int defaultVerboseColor = 2131099803;
    public static int defaultWarningColor = 2131099804;
    public static int default_indicator_color_selected = 2131099807;
    public static int default_indicator_color_unselected = 2131099808;
    public static int gray = 2131099860;
    public static int gray_btn_bg = 2131099861;
    public static int green = 2131099862;
    public static int green2 = 2131099863;
    public static int green_dark = 2131099864;
    public static int ic_launcher_background = 2131099868;
    public static int intro_title_color = 2131099869;
    public static int md_green_600 = 2131100469;
    public static int md_red_100 = 2131100470;
    public static int md_red_300 = 2131100471;
    public static int md_red_500 = 2131100472;
    public static int md_red_600 = 2131100473;
    public static int md_red_700 = 2131100474;
    public static int qr_code_finder_frame = 2131100636;
    public static int qr_code_finder_laser = 2131100637;
    public static int qr_code_finder_mask = 2131100638;
    public static int qr_code_flash_light_text_color = 2131100639;
    public static int qr_code_flashlight_bg = 2131100640;
    public static int qr_code_white = 2131100641;
    public static int static_white = 2131100656;
    public static int swipe_blue = 2131100657;
    public static int swipe_green = 2131100658;
    public static int swipe_orange = 2131100659;
    public static int tab_indicator_gray = 2131100666;
    public static int transparent = 2131100669;
    /**
     * Values rise strictly from Blue to white_dull, so every field is distinct, but the steps vary
     * (colorPrimary to colorPrimaryDark jumps by two), so no value can be found by counting from a
     * neighbour.
     */
    public static int white = 2131100695;
    public static int white_30_percent = 2131100696;
    public static int white_90_percent = 2131100697;
    public static int white_dull = 2131100698;
}
