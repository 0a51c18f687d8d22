package com.fenmemex;

/** Compile-time references to Android mipmap resources. */
public abstract class MipmapRes {
    /**
     * Launcher icons are referenced from the manifest as well as from code, so the id and the
     * manifest entry must name the same mipmap.
     */
    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
    public static int ic_launcher_round = 0x7f100002;
}
