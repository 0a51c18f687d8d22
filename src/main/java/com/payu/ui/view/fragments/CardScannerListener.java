/*
 * Ties an AddCardFragment to the PayUCardListener type; it only keeps the fragment reference.
 */
package com.payu.ui.view.fragments;

import com.payu.cardscanner.callbacks.PayUCardListener;

public final class CardScannerListener implements PayUCardListener {

    public final AddCardFragment fragment;

    public CardScannerListener(AddCardFragment fragment) {
        this.fragment = fragment;
    }
}
