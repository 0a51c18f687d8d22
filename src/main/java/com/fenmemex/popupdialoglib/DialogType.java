package com.fenmemex.popupdialoglib;

/**
 * The kinds of PopupDialog. STANDARD and IOS ask a question with a positive and a negative
 * button; SUCCESS, FAILED and ALERT show a message with one button that closes the dialog;
 * PROGRESS shows a spinner until the caller dismisses it.
 */
public enum DialogType {
    ALERT,
    PROGRESS,
    SUCCESS,
    STANDARD,
    FAILED,
    IOS
}
