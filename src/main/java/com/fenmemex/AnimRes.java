package com.fenmemex;

/**
 * Holds int resource ids for animations, one public static field per id.
 */
public abstract class AnimRes {
    public static int abc_anim = 2130771968;
    public static int abc_anim_android_rl = 2130771969;
    public static int button_animation = 2130771994;
    public static int sheet_hide = 2130772027;
    public static int sheet_show = 2130772028;
    public static int slide_right = 2130772033;
}
