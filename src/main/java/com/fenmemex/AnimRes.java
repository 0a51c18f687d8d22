package com.fenmemex;

/**
 * Holds int resource ids for animations, one public static field per id. Debian's aapt v1 always
 * gives type 0x01 to attr, so the anim ids come from R instead of fixed numbers.
 */
public abstract class AnimRes {
    public static int abc_anim = R.anim.abc_anim;
    public static int abc_anim_android_rl = R.anim.abc_anim_android_rl;
    public static int button_animation = R.anim.button_animation;
    public static int sheet_hide = R.anim.sheet_hide;
    public static int sheet_show = R.anim.sheet_show;
    public static int slide_right = R.anim.slide_right;
}
