/*
 * Declares an empty marker interface for input handlers, with no methods.
 */
package com.payu.ui.view.fragments.handlers;

public interface InputHandler {
}
