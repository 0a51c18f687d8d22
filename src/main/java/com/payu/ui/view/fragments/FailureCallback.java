/*
 * Callback contract reporting a failure as an integer id and a message.
 */
package com.payu.ui.view.fragments;

public interface FailureCallback {

    void onFailure(int id, String message);
}
