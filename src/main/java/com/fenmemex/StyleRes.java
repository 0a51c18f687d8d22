/*
 * Maps style and theme names to integer IDs under the 0x7f13 high part, as static, non-final
 * fields of an abstract class.
 */
package com.fenmemex;

/** Compile-time references to style and theme resources. */
public abstract class StyleRes {
    /**
     * AppTheme and AppTheme_Base are consecutive but separate IDs, 0x000b and 0x000c, and the next
     * field jumps to 0x0129.
     */
    public static int AppTheme = 0x7f13000b;
    public static int AppTheme_Base = 0x7f13000c;
    public static int BottomDialogs = 0x7f130129;
    public static int BottomDialogsAnimation = 0x7f13012a;
    public static int FabStyle = 0x7f130149;
    public static int MyMaterialTheme = 0x7f13016d;
    public static int MyMaterialTheme_AppBarOverlay = 0x7f13016e;
    public static int MyMaterialTheme_Base = 0x7f13016f;
    public static int MyMaterialTheme_PopupOverlay = 0x7f130170;
    public static int PinCheckBox = 0x7f1301b3;
    public static int PinLockScreenButtonStyle = 0x7f1301b4;
    public static int PinLockScreenCodeStyle = 0x7f1301b5;
    public static int PinLockScreenDeleteButtonStyle = 0x7f1301b6;
    public static int PinLockScreenDoneButtonStyle = 0x7f1301b7;
    public static int PinPFLockScreenTitleTextStyle = 0x7f1301b8;
    public static int Tab = 0x7f130219;
}
