/*
 * Returns the Boolean argument unchanged; the fragment and both strings are ignored.
 */
package com.payu.ui.view.fragments;

public abstract class BooleanPassthrough {

    public static boolean returnFlag(
            AddCardFragment fragment, String item, Boolean aBoolean, String type) {
        return aBoolean;
    }
}
